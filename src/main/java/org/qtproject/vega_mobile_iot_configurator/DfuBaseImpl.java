package org.qtproject.vega_mobile_iot_configurator;

import android.app.Activity;

import androidx.core.app.NotificationCompat;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * DFU service implementation class
 *  - Callback method to provide notification builder instance on which the customized
 *  changes can be applied.
 *  - Callback method to provide the Activity Class (Target Activity) that clicking on the
 *  notification will be redirected.
 */

public class DfuBaseImpl extends DfuBaseService {
    /**
     * The DFU library opens this activity when the user taps its progress notification.
     */
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return MainActivity.class;
    }

    /**
     * Delegates unchanged to the library; apply custom builder changes after the super call.
     */
    @Override
    protected void updateForegroundNotification(NotificationCompat.Builder builder) {
        super.updateForegroundNotification(builder);
    }
}

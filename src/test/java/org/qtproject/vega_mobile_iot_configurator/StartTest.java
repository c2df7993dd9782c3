/*
 * Checks that the activity launched through the manifest's launcher intent answers native
 * requests: with storage write already granted, the request reports true at once.
 */
package org.qtproject.vega_mobile_iot_configurator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.util.List;

import org.junit.Test;

public class StartTest extends LaunchedApp {
    @Test
    public void launcherActivityBuildsThePermissionHelper() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        activity.requestFileSystemWritePermissionFromNative();

        assertEquals(List.of("notifyFilesystemPermission true"), QtNativeSide.CALLS);
    }
}

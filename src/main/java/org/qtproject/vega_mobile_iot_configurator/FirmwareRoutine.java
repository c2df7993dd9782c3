/*
 * Starts a DFU firmware update of one Bluetooth device from a zip package. The work runs in the
 * DfuBaseImpl service, and its events go to a new DfuProgressListener.
 */
package org.qtproject.vega_mobile_iot_configurator;

import android.content.Context;
import android.net.Uri;

import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class FirmwareRoutine
{
    /**
     * Both fields are replaced on every updateFirmware call.
     */
    private DfuProgressListener Listener;
    private DfuServiceInitiator Starter;
    private String address;

    public void updateFirmware(Context UsingContext, Uri Zip, String DeviceAddress, String DeviceName)
    {
        System.out.println("Compose " + Zip + Zip.getPath() + " " + DeviceAddress + " " + DeviceName);
        Listener = new DfuProgressListener();

        Starter = new DfuServiceInitiator(DeviceAddress)
                .setDeviceName(DeviceName)
                .setKeepBond(false)
                .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                .setPrepareDataObjectDelay(600)
                .setZip(Zip);
        // The listener is registered before start so that events from the very beginning of the
        // update reach it.
        DfuServiceListenerHelper.registerProgressListener(UsingContext, Listener);
        // The channel must exist before the service posts its foreground notification on Android 8
        // and later.
        DfuServiceInitiator.createDfuNotificationChannel(UsingContext);
        Starter.start(UsingContext, DfuBaseImpl.class);
        System.out.println("Firmware started");
    }
}

/*
 * Forwards the DFU library's progress, completion, abort and error events to native code through
 * four native methods, and prints each event to standard output. The library calls these overrides
 * only once the listener is registered. The native implementations must already be loaded at that
 * point, or the first event fails with UnsatisfiedLinkError.
 */
package org.qtproject.vega_mobile_iot_configurator;

import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;

class DfuProgressListener extends DfuProgressListenerAdapter
{
    /**
     * Only percent is passed on; the speed values and part counters are dropped.
     */
    @Override
    public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal)
    {
        // Update Progress Bar here
        updateProgressNotify(percent);
        System.out.println("Progress - " + percent + "%");
    }

    @Override
    public void onDfuCompleted(String deviceAddress)
    {
        // Firmware installation complete.
        firmwareCompletedNotify(deviceAddress);
        System.out.println("Firmware completed!");
    }

    @Override
    public void onDfuAborted(String deviceAddress)
    {
        // Firmware installation was aborted
        firmwareAbortedNotify(deviceAddress);
        System.out.println("Firmware aborted!");
    }

    @Override
    public void onError(String deviceAddress, int error, int errorType, String message)
    {
        // A message with error details is provided
        firmwareErrorNotify(deviceAddress, message, error);
        System.out.println("ERROR " + message);
    }

    /**
     * The body is native code; percent is passed through unchanged.
     */
    public native void updateProgressNotify(int Progress);
    public native void firmwareCompletedNotify(String DeviceAddress);
    public native void firmwareAbortedNotify(String DeviceAddress);
    /**
     * The argument order differs from onError: the message comes before the numeric code, and
     * errorType is not passed on.
     */
    public native void firmwareErrorNotify(String DeviceAddress, String Error, int ErrorCode);
}

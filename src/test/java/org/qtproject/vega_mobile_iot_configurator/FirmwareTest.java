/*
 * Checks the firmware path. runFirmwareProcedure is expected to start DfuBaseImpl with the zip's
 * URI, the device and fixed DFU options. Each outcome of the Nordic DFU library, whether it comes
 * from running the service or from progress broadcasts, is expected to reach the native side as
 * calls recorded in order.
 */
package org.qtproject.vega_mobile_iot_configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FirmwareTest extends LaunchedApp {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";

    /** A zip in the storage with these entries, and its document URI. */
    private String zip(String name, String... entries) throws Exception {
        // TemporaryFolder.newFile fails if the name already exists, so zips within one test need
        // different names.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(storage.newFile(name)))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(new byte[64]);
            }
        }
        // A plain document URI, not under a tree; the provider maps the id after primary: back to
        // a file in the folder.
        return "content://" + StorageProvider.AUTHORITY + "/document/primary%3A" + name;
    }

    private Intent startedService() {
        // Gives null once no started service remains.
        return shadowOf(activity.getApplication()).getNextStartedService();
    }

    @Test
    public void startsTheDfuServiceWithZipDeviceAndOptions() throws Exception {
        String zip = zip("fw.zip", "application.bin", "application.dat");
        activity.runFirmwareProcedure(zip, ADDRESS, "Sensor");

        Intent service = startedService();
        assertEquals(DfuBaseImpl.class.getName(), service.getComponent().getClassName());
        assertEquals(ADDRESS, service.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals("Sensor", service.getStringExtra(DfuBaseService.EXTRA_DEVICE_NAME));
        assertEquals(Uri.parse(zip), service.getParcelableExtra(DfuBaseService.EXTRA_FILE_URI));
        // Expected options are: the bond is not kept, the experimental buttonless DFU flag is set,
        // and there is a 600 ms data object delay.
        assertFalse(service.getBooleanExtra(DfuBaseService.EXTRA_KEEP_BOND, true));
        assertTrue(service.getBooleanExtra(DfuBaseService.EXTRA_UNSAFE_EXPERIMENTAL_BUTTONLESS_DFU, false));
        assertEquals(600, service.getLongExtra(DfuBaseService.EXTRA_DATA_OBJECT_DELAY, 0));
        assertEquals(MainActivity.class, new DfuBaseImpl().getNotificationTarget());
    }

    @Test
    public void libraryOutcomesReachTheNativeSide() throws Exception {
        // The first zip holds no application files and is expected to end in a file error. The
        // second gets past that check and ends with the adapter error listed below.
        activity.runFirmwareProcedure(zip("other.zip", "readme.txt"), ADDRESS, "Sensor");
        // runService waits for the service to stop itself, so each outcome is recorded before the
        // next procedure starts.
        Start.runService(startedService());
        activity.runFirmwareProcedure(zip("fw.zip", "application.bin", "application.dat"), ADDRESS, "Sensor");
        Start.runService(startedService());

        assertEquals(List.of(
                "firmwareErrorNotify " + ADDRESS + " DFU FILE ERROR " + DfuBaseService.ERROR_FILE_ERROR,
                "firmwareErrorNotify " + ADDRESS + " BLUETOOTH ADAPTER DISABLED 4106"), QtNativeSide.CALLS);
    }

    @Test
    public void progressCompletionAndAbortAsBroadcastReachTheNativeSide() throws Exception {
        activity.runFirmwareProcedure(zip("fw.zip", "application.bin", "application.dat"), ADDRESS, "Sensor");
        // 42 is a plain percentage. The completed and aborted constants are special progress
        // values, each expected to become its own call carrying the address.
        for (int progress : new int[]{42, DfuBaseService.PROGRESS_COMPLETED, DfuBaseService.PROGRESS_ABORTED}) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
                    .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, ADDRESS).putExtra(DfuBaseService.EXTRA_DATA, progress));
        }
        // LocalBroadcastManager delivers on the main looper, so nothing is recorded until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("updateProgressNotify 42", "firmwareCompletedNotify " + ADDRESS,
                "firmwareAbortedNotify " + ADDRESS), QtNativeSide.CALLS);
    }

    @Test
    public void nativeNotifyShowsAToast() {
        activity.showNativeNotify("Hello from Qt");
        // Idling the main looper lets a toast posted there be shown before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello from Qt", ShadowToast.getTextOfLatestToast());
    }
}

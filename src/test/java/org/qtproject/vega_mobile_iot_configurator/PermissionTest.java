/*
 * Checks how each permission request from the native side turns into Android permission requests
 * and into one recorded native callback per outcome. Start.answer plays the user's reply to the
 * last request and updates the shadow application, so later checks see the new state. From Android
 * 12, Bluetooth needs scan and then connect; below that it needs fine location. A due rationale
 * shows a toast and reports denial instead of asking.
 */
package org.qtproject.vega_mobile_iot_configurator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Build;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class PermissionTest extends LaunchedApp {

    private void assertLastRequest(String permission) {
        // Each request is expected to carry exactly one permission, so the whole array is
        // compared.
        assertArrayEquals(new String[]{permission}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void bluetoothAsksScanThenConnectAndReportsTheConnectResult() {
        activity.requestLocationPermissionFromNative();
        assertLastRequest(Manifest.permission.BLUETOOTH_SCAN);
        Start.answer(activity, true);
        // Connect is asked only after scan is granted, so a Bluetooth request takes two answers.
        assertLastRequest(Manifest.permission.BLUETOOTH_CONNECT);
        Start.answer(activity, true);
        assertEquals(List.of("notifyLocationPermission true"), QtNativeSide.CALLS);

        QtNativeSide.CALLS.clear();
        // Both permissions are now held, so no dialog is expected.
        activity.requestLocationPermissionFromNative();
        assertEquals("already granted: reported at once", List.of("notifyLocationPermission true"), QtNativeSide.CALLS);
    }

    @Test
    public void bluetoothDenied() {
        activity.requestLocationPermissionFromNative();
        // Denying scan ends the request with false and connect is never asked, so the last request
        // is still the scan one.
        Start.answer(activity, false);
        assertLastRequest(Manifest.permission.BLUETOOTH_SCAN);
        activity.requestLocationPermissionFromNative();
        Start.answer(activity, true);
        // Scan granted but connect denied still reports false, and only once.
        Start.answer(activity, false);
        assertEquals(List.of("notifyLocationPermission false", "notifyLocationPermission false"), QtNativeSide.CALLS);
    }

    @Test
    public void bluetoothRationaleShowsToastAndReportsDenial() {
        // With a rationale due for scan, a toast is expected instead of a request, and denial is
        // reported.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN, true);
        activity.requestLocationPermissionFromNative();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Для работы необходимо разрешение Bluetooth.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("notifyLocationPermission false"), QtNativeSide.CALLS);
    }

    @Test
    public void belowAndroid12AsksFineLocation() {
        int sdk = Build.VERSION.SDK_INT;
        // Android 11 is forced only around the request and restored in finally, so later checks
        // and tests run at the runner's level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            activity.requestLocationPermissionFromNative();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertLastRequest(Manifest.permission.ACCESS_FINE_LOCATION);
        Start.answer(activity, true);
        assertEquals(List.of("notifyLocationPermission true"), QtNativeSide.CALLS);
    }

    @Test
    public void cameraGrantedThenDenied() {
        activity.requestCameraPermissionFromNative();
        assertLastRequest(Manifest.permission.CAMERA);
        Start.answer(activity, true);
        // Permissions granted earlier stay granted in the shadow application. Camera is revoked
        // here, or the second request would report true at once.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        activity.requestCameraPermissionFromNative();
        Start.answer(activity, false);
        assertEquals(List.of("notifyCameraPermission true", "notifyCameraPermission false"), QtNativeSide.CALLS);
    }

    @Test
    public void storageReadAndWriteReportFilesystemResults() {
        activity.requestFileSystemReadPermissionFromNative();
        Start.answer(activity, false);
        activity.requestFileSystemWritePermissionFromNative();
        Start.answer(activity, true);
        // Read and write both report through notifyFilesystemPermission.
        assertEquals(List.of("notifyFilesystemPermission false", "notifyFilesystemPermission true"), QtNativeSide.CALLS);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        activity.requestFileSystemReadPermissionFromNative();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Для работы необходимо разрешение \"Файлы и Медиаконтент\".", ShadowToast.getTextOfLatestToast());
    }
}

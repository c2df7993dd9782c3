/*
 * Wraps Android runtime permission checks for Bluetooth scan and connect, fine location, camera,
 * and external storage read and write. Results go to native code through three notify methods: one
 * for location, one for camera and one for the file system. Bluetooth is a chain. A granted scan
 * leads to a connect request, and only a granted connect reports success on the location channel.
 * Each request either reports at once, when the permission is already held, or waits for the
 * system dialog. In that case the activity must forward its onRequestPermissionsResult here so
 * that the request code can be matched.
 */
package org.qtproject.vega_mobile_iot_configurator;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Обработка и запрос разрешений.
 * Запрос выполняется, если разрешение не было получено.
 В остальном управление остается за приложением, необходимо самостоятельно вызывать
 методы request...Permission и onRequestPermissionsResult
 */
public class GetPermission
{
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 2;
    /**
     * Read and write requests share this code, so the result handler cannot tell them apart; both
     * report through notifyFilesystemPermission.
     */
    private static final int FILESYSTEM_PERMISSION_REQUEST_CODE = 3;
    private static final int BLUETOOTH_SCAN_PERMISSION_REQUEST_CODE = 4;
    private static final int BLUETOOTH_CONNECT_PERMISSION_REQUEST_CODE = 5;
    /**
     * Used for permission checks, dialogs and toasts, so the methods need a live activity.
     */
    private final Activity activity;

    public GetPermission(Activity activity)
    {
        System.out.println("Call GetPermission(). Name activity is "+ activity.getClass().getName());
        this.activity = activity;
    }

    /**
     * If scan is already held, the call goes straight on to the connect check. Success is reported
     * only at the end of that chain.
     */
    public void requestBluetoothScanPermission()
    {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
        {
            // shouldShowRequestPermissionRationale is true after an earlier denial. In that case
            // no dialog is shown; the method shows a toast and reports denial at once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.BLUETOOTH_SCAN))
            {
                // Posting to the main looper lets the toast be shown even when this method is
                // called from a thread without a looper.
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(activity, "Для работы необходимо разрешение Bluetooth.", Toast.LENGTH_LONG).show();
                });
                // Bluetooth denials are reported on the location channel, the same one the
                // location request uses.
                onLocationPermissionDenied();
            }
            else
            {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_SCAN}, BLUETOOTH_SCAN_PERMISSION_REQUEST_CODE);
                System.out.println("BLE Scan permission is not exist. Request");
            }
        }
        else
        {
            requestBluetoothConnectPermission();
            System.out.println("BLE Scan permission is exist");
        }
    }

        /**
         * Called either directly, when scan is already held, or from the scan result handler. A
         * grant here finishes the Bluetooth chain.
         */
        public void requestBluetoothConnectPermission()
        {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.BLUETOOTH_CONNECT))
                {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        Toast.makeText(activity, "Для работы необходимо разрешение Bluetooth.", Toast.LENGTH_LONG).show();
                    });
                    onLocationPermissionDenied();
                }
                else
                {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, BLUETOOTH_CONNECT_PERMISSION_REQUEST_CODE);
                    System.out.println("BLE connect permission is not exist. Request");
                }
            }
            else
            {
                onLocationPermissionGranted();
                System.out.println("BLE connect permission is exist");
            }
    }

    /**
     * Follows the same pattern as the Bluetooth requests and reports through the same location
     * channel, so native code sees one outcome for either route.
     */
    public void requestLocationPermission()
    {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION))
            {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(activity, "Для работы необходимо разрешение Bluetooth.", Toast.LENGTH_LONG).show();
                });
                onLocationPermissionDenied();
            }
            else
            {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
                System.out.println("Permission is not exist. Request");
            }
        }
        else
        {
            onLocationPermissionGranted();
            System.out.println("Permission is exist");
        }
    }

    public void requestCameraPermission()
    {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            // Unlike the Bluetooth and location requests, this branch only shows a toast and calls
            // no notify method. Native code gets no result for this attempt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA))
            {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(activity, "Для работы необходимо разрешение \"Камера\".", Toast.LENGTH_LONG).show();
                });
            }
            else
            {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
            }
        }
        else
        {
            onCameraPermissionGranted();
        }
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE. The rationale branch shows only a toast and reports nothing.
     */
    public void requestFilesystemWritePermission()
    {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(activity, "Для работы необходимо разрешение \"Файлы и Медиаконтент\".", Toast.LENGTH_LONG).show();
                });
            }
            else
            {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, FILESYSTEM_PERMISSION_REQUEST_CODE);
            }
        }
        else
        {
            onFilesystemPermissionGranted();
        }
    }

    /**
     * The read check uses the same request code and the same native callback as the write check.
     */
    public void requestFilesystemReadPermission()
    {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(activity, "Для работы необходимо разрешение \"Файлы и Медиаконтент\".", Toast.LENGTH_LONG).show();
                });
            }
            else
            {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, FILESYSTEM_PERMISSION_REQUEST_CODE);
            }
        }
        else
        {
            onFilesystemPermissionGranted();
        }
    }

    /**
     * Only the first grant result is checked, because each request asks for exactly one
     * permission. An empty array, as when the dialog is cancelled, counts as denied. A request
     * code that matches no case produces no callback.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        System.out.println("Permission request code - " +requestCode+ " grant result - "+ grantResults);
        switch (requestCode)
        {
            // Connect is requested only once scan is granted. A denied scan ends the chain.
            case BLUETOOTH_SCAN_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    requestBluetoothConnectPermission();
                }
                else
                {
                    onLocationPermissionDenied();
                }
                break;

            case BLUETOOTH_CONNECT_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    onLocationPermissionGranted();
                }
                else
                {
                    onLocationPermissionDenied();
                }
                break;

            case LOCATION_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    onLocationPermissionGranted();
                }
                else
                {
                    onLocationPermissionDenied();
                }
                break;
            case CAMERA_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    onCameraPermissionGranted();
                }
                else
                {
                    onCameraPermissionDenied();
                }
                break;
            case FILESYSTEM_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    onFilesystemPermissionGranted();
                }
                else
                {
                    onFilesystemPermissionDenied();
                }
                break;
        }
    }

    public void onLocationPermissionGranted()
    {
        notifyLocationPermission(true);
        System.out.println("Permission is granted");
    }

    public void onLocationPermissionDenied()
    {
        notifyLocationPermission(false);
        System.out.println("Permission is not granted");
    }

    public void onCameraPermissionGranted()
    {
        notifyCameraPermission(true);
    }

    public void onCameraPermissionDenied()
    {
        notifyCameraPermission(false);
    }

    public void onFilesystemPermissionGranted()
    {
        notifyFilesystemPermission(true);
    }

    public void onFilesystemPermissionDenied()
    {
        notifyFilesystemPermission(false);
    }

    public native void notifyLocationPermission(boolean IsGranted);
    public native void notifyCameraPermission(boolean IsGranted);
    public native void notifyFilesystemPermission(boolean IsGranted);
}

/*
 * Serves as the Qt Android activity and exposes public methods that native code calls for
 * permission requests, file access through content URIs, firmware updates and toasts. The
 * permission helper is created in onCreate, and every request method does nothing while it is
 * still null. Each file method parses its string argument into a Uri and hands it, with this
 * activity as context, to a new FileSystemHandler.
 */
package org.qtproject.vega_mobile_iot_configurator;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.Toast;

import org.qtproject.qt.android.bindings.QtActivity;

public class MainActivity extends QtActivity {

    /**
     * Stays null until onCreate runs, so every use is guarded by a null check.
     */
    private GetPermission getPermission;
    /**
     * Replaced by a new instance on every file call, so no handler state carries over between
     * calls.
     */
    private FileSystemHandler FileHandler;
    private static final int PICK_FILE_REQUEST_CODE = 1; // Request code for file picker
    private FirmwareRoutine Firmware;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("MainActivity created!");

        // Initialize GetPermission after super.onCreate
        getPermission = new GetPermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Lets the Qt base class handle the result first, then passes the same arguments on to the
        // permission helper.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward permission result handling to GetPermission
        if (getPermission != null) {
            getPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The path must be a URI string, since it goes through Uri.parse and not through a file path;
     * the CSV is written as filename under it.
     */
    public boolean saveJouranl(String path, String filename, String[] data){
        Uri uri = Uri.parse(path);
        FileHandler = new FileSystemHandler();
        return FileHandler.writeDataIntoCSVFile(this,uri, filename, data);
    }

    public boolean saveSettings(String path, byte[] data){
        Uri uri = Uri.parse(path);
        FileHandler = new FileSystemHandler();
        return FileHandler.writeDataIntoFile(this,uri, data);
    }
    public byte[] loadSettings(String path){
        Uri uri = Uri.parse(path);
        FileHandler = new FileSystemHandler();
        return FileHandler.readDataFromFile(this,uri);
    }

    public boolean saveFile(String folderPath,String fileName,byte[] data){
        Uri folderUri = Uri.parse(folderPath);
        FileHandler = new FileSystemHandler();
        return FileHandler.writeDataIntoFile(this,folderUri,fileName,data);
    }

    /**
     * Searches only the direct children of the tree, not subfolders, and returns "" when nothing
     * matches or the query yields no cursor.
     */
    public String getFilePath(String uriString, String filename) {
        String builtUri = "";
        Uri treeUri = Uri.parse(uriString);
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(
                treeUri, DocumentsContract.getTreeDocumentId(treeUri));
        Cursor cursor = getContentResolver().query(childrenUri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The document ID is needed with the tree URI to build a child URI that keeps the
                // tree's access grant.
                String docId = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID));
                String displayName = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
                // Matches the exact display name, so "log.csv" does not match "Log.csv", and the
                // first match ends the scan.
                if (filename.equals(displayName)) {
                    builtUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, docId).toString();
                    break;
                }
            }
            cursor.close();
        }
        System.out.println(builtUri);
        return builtUri;
    }

    public void runFirmwareProcedure(String zipPath, String deviceAddress, String socName){
        Uri uri = Uri.parse(zipPath);
        // Each call starts a fresh routine and drops the reference to any earlier one.
        Firmware = new FirmwareRoutine();
        Firmware.updateFirmware(this,uri,deviceAddress,socName);
    }

    // Method to request location permission from native code
    public void requestLocationPermissionFromNative() {
        if (getPermission != null) {
            // On Android 12 (API 31) and later, the Bluetooth scan permission is requested instead
            // of location.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                getPermission.requestBluetoothScanPermission();
            }else{
                getPermission.requestLocationPermission();
            }
        }
    }
    // Method to request file system read permission from native code
    public void requestFileSystemReadPermissionFromNative() {
        if(getPermission != null) {
            getPermission.requestFilesystemReadPermission();
        }
    }
    // Method to request file system write permission from native code
    public void requestFileSystemWritePermissionFromNative(){
        if(getPermission != null) {
            getPermission.requestFilesystemWritePermission();
        }
    }
    // Method to request camera permission from native code
    public void requestCameraPermissionFromNative(){
        if(getPermission != null) {
            getPermission.requestCameraPermission();
        }
    }

    // Display native toast from native code
    public void showNativeNotify(String nativeToastMessage){
        // Posts to the main Looper so the toast is created and shown on the UI thread, whichever
        // thread makes the call.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(MainActivity.this, nativeToastMessage, Toast.LENGTH_LONG).show());
    }
}

// Stand-in for Android's external storage documents provider (authority
// com.android.externalstorage.documents) over a folder on disk. Document ids are "primary:" and a
// path under that folder, as the folder picker hands them to Qt's side. A plain ContentProvider:
// Robolectric's ContentResolver calls the five-argument query(), which DocumentsProvider makes final.
package org.qtproject.vega_mobile_iot_configurator;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

public class StorageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String[] COLUMNS = {
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_SIZE, Document.COLUMN_MIME_TYPE};
    private static File root;
    private final Map<String, String> mimeTypes = new HashMap<>();

    /** Serves the folder under the authority, with the permission Android requires of a documents provider. */
    public static void install(File folder) {
        root = folder;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(StorageProvider.class).create(info);
    }

    private static File file(String documentId) {
        return new File(root, documentId.substring(documentId.indexOf(':') + 1));
    }

    private static String child(String parentId, String name) {
        return parentId.endsWith(":") ? parentId + name : parentId + "/" + name;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String id = DocumentsContract.getDocumentId(uri);
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        File file = file(id);
        if ("children".equals(uri.getLastPathSegment())) {
            File[] children = file.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                addRow(cursor, child(id, children[i].getName()), children[i]);
            }
        } else if (file.exists()) {
            addRow(cursor, id, file);
        }
        return cursor;
    }

    private void addRow(MatrixCursor cursor, String id, File file) {
        // In this stub, a file not created through call() is typed application/octet-stream, and
        // types live only in this instance's memory. Android's external storage provider derives a
        // file's type from its extension.
        cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, id)
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_MIME_TYPE, file.isDirectory()
                        ? Document.MIME_TYPE_DIR : mimeTypes.getOrDefault(id, "application/octet-stream"));
    }

    /** android:createDocument: a new empty file in the parent folder, named uniquely as Android does. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"android:createDocument".equals(method)) {
            return null;
        }
        Uri parent = extras.getParcelable("uri");
        String parentId = DocumentsContract.getDocumentId(parent);
        String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
        File file = new File(file(parentId), name);
        int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
        for (int n = 1; file.exists(); n++) {
            file = new File(file(parentId), name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
        }
        try {
            if (!file.createNewFile()) {
                throw new IOException("Cannot create " + file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String id = child(parentId, file.getName());
        mimeTypes.put(id, extras.getString(Document.COLUMN_MIME_TYPE));
        Bundle out = new Bundle();
        out.putParcelable("uri", DocumentsContract.isTreeUri(parent)
                ? DocumentsContract.buildDocumentUriUsingTree(parent, id) : DocumentsContract.buildDocumentUri(AUTHORITY, id));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = file(DocumentsContract.getDocumentId(uri));
        if (!file.isFile()) {
            throw new FileNotFoundException("No document " + uri);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Gives null in this stub, unlike DocumentsProvider, whose getType returns the document's
        // MIME type for a document URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert, delete and update return null or 0 in this stub, whereas DocumentsProvider makes
        // them final and throws UnsupportedOperationException.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

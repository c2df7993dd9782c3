/*
 * Reads and writes files through the content resolver, using document or tree URIs that the system
 * hands out, so the code needs no direct file-system paths. Every method catches its own
 * exceptions, prints the stack trace and reports failure through its return value: null for reads
 * and false for writes. The two folder-based writers share the same steps. Each resolves the tree
 * URI to a DocumentFile, creates a new child with a chosen MIME type, then writes through an
 * output stream opened on the child's URI.
 */
package org.qtproject.vega_mobile_iot_configurator;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class FileSystemHandler
{
    /**
     * Returns the whole content as bytes, or null if the stream cannot be opened or a read fails.
     */
    public byte[] readDataFromFile(Context UsingContext, Uri FileUri)
    {
        // The stream is kept outside the try block so that finally can close it whether the read
        // succeeds or throws.
        InputStream inputStream = null;

        byte[] readedData = null;
        try {
            inputStream = UsingContext.getContentResolver().openInputStream(FileUri);
            if (inputStream != null)
            {
                // available() counts only bytes readable without blocking, so the stream is read
                // to its end.
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int bytesRead;
                // Reads in 8 KiB chunks until read returns -1. For example, a 20000-byte file
                // takes reads of 8192, 8192 and 3616 bytes.
                while ((bytesRead = inputStream.read(buffer)) != -1)
                {
                    content.write(buffer, 0, bytesRead);
                }
                readedData = content.toByteArray();
            }
            else
            {
                // The catch below catches this throw, so a resolver that returns no stream makes
                // the method return null.
                throw new IOException("Failed to open the settings file.");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return readedData;
    }

    /**
     * Overwrites an existing document. The result is true only if a stream was opened and the
     * whole array was written without an exception.
     */
    public boolean writeDataIntoFile(Context UsingContext, Uri FileUri, byte[] Data)
    {
        boolean isWriteSucceeded = false;

        // "wt" truncates: since Android 10 a plain "w" leaves the tail of a longer old file.
        try (OutputStream outputStream = UsingContext.getContentResolver().openOutputStream(FileUri, "wt"))
        {
            if (outputStream != null)
            {
                outputStream.write(Data);
                isWriteSucceeded = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return isWriteSucceeded;
    }

    public boolean writeDataIntoFile(Context UsingContext, Uri FolderUri, String FileName, byte[] Data)
    {
        boolean isWriteSucceeded = false;

        try {
            // fromTreeUri expects a folder URI granted as a tree, not a single-document URI. A
            // null or missing folder goes to the throw below and ends as false.
            DocumentFile documentFile = DocumentFile.fromTreeUri(UsingContext, FolderUri);
            if (documentFile != null && documentFile.exists()) {
                String MimeType = "application/octet-stream";

                // The check finds ".zip" anywhere in the name, so "fw.zip.bak" also gets
                // application/zip.
                if (FileName.contains(".zip"))
                {
                    MimeType = "application/zip";
                }
                // A new child is always created rather than an existing file being reused. What
                // the provider does with a duplicate name is up to the provider.
                DocumentFile File = documentFile.createFile(MimeType, FileName);
                if (File != null)
                {
                    Uri FilePathUri = File.getUri();
                    try (OutputStream outputStream = UsingContext.getContentResolver().openOutputStream(FilePathUri))
                    {
                        if (outputStream != null)
                        {
                            outputStream.write(Data);
                            isWriteSucceeded = true;
                        }
                    }
                }
                else
                {
                    // Thrown only to reach the shared catch, so the caller gets false.
                    throw new IllegalArgumentException("Failed to create file.");
                }
            }
            else
            {
                throw new IllegalArgumentException("Invalid tree URI or directory does not exist.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWriteSucceeded;
    }

    /**
     * Each array element is written as raw UTF-8 with nothing added, so separators and line
     * endings must already be in the strings. An empty array yields a file that holds only the
     * BOM.
     */
    public boolean writeDataIntoCSVFile(Context UsingContext, Uri FolderUri, String Prefix, String[] Data)
    {
        boolean isWriteSucceeded = false;

        try {
            String fileName = generateFileNameWithDate(Prefix);
            DocumentFile documentFile = DocumentFile.fromTreeUri(UsingContext, FolderUri);
            if (documentFile != null && documentFile.exists()) {
                DocumentFile File = documentFile.createFile("text/csv", fileName);
                if (File != null) {
                    Uri FilePathUri = File.getUri();
                    try (OutputStream outputStream = UsingContext.getContentResolver().openOutputStream(FilePathUri)) {
                        if (outputStream != null) {
                            // Write UTF-8 BOM (Byte Order Mark)
                            byte[] bom = new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
                            // Without the BOM, spreadsheet programs may read non-ASCII text as a
                            // legacy encoding.
                            outputStream.write(bom);

                            for (String item : Data) {
                                outputStream.write(item.getBytes("UTF-8"));
                            }
                                isWriteSucceeded = true;
                        }
                    }
                } else {
                    throw new IllegalArgumentException("Failed to create file.");
                }
            } else {
                throw new IllegalArgumentException("Invalid tree URI or directory does not exist.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWriteSucceeded;
    }

    /**
     * The name has the form log_<Prefix>_yyyy-MM-dd_HH-mm-ss.csv in device local time. Two calls
     * within the same second with the same prefix produce the same name.
     */
    private String generateFileNameWithDate(String Prefix) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
        String formattedDate = LocalDateTime.now().format(formatter);
        return "log_" + Prefix + "_" + formattedDate + ".csv";
    }
}

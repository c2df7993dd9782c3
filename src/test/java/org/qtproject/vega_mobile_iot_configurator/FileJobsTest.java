/*
 * Checks MainActivity's document jobs against a documents tree served over the test's temporary
 * folder: saving and loading settings by document URI, creating a file with a MIME type, writing a
 * dated CSV journal, and finding a child document by name. Each test reads or writes the folder
 * directly, then compares what is on disk with what the activity returns.
 */
package org.qtproject.vega_mobile_iot_configurator;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;

import org.junit.Test;

public class FileJobsTest extends LaunchedApp {
    /**
     * Tree URI of the folder's root. A document below it adds /document/ and its percent-encoded
     * id, so primary:a.bin becomes primary%3Aa.bin.
     */
    private final String tree = DocumentsContract.buildTreeDocumentUri(StorageProvider.AUTHORITY, "primary:").toString();

    private byte[] read(String name) throws Exception {
        // Reads the file straight from disk, past the provider, to see exactly the bytes that were
        // saved.
        return Files.readAllBytes(new File(storage.getRoot(), name).toPath());
    }

    @Test
    public void settingsAreSavedWhole() throws Exception {
        // The old content is longer than the new. A save that overwrote without truncating would
        // leave the tail of the old text after "new".
        Files.write(new File(storage.getRoot(), "settings.bin").toPath(), "longer old settings".getBytes(UTF_8));
        String document = tree + "/document/primary%3Asettings.bin";

        assertTrue(activity.saveSettings(document, "new".getBytes(UTF_8)));
        assertEquals("new", new String(read("settings.bin"), UTF_8));
        assertArrayEquals("new".getBytes(UTF_8), activity.loadSettings(document));

        String missing = tree + "/document/primary%3Amissing.bin";
        // For a document that doesn't exist, load is expected to give null and save to give false,
        // without creating the document.
        assertNull(activity.loadSettings(missing));
        assertFalse(activity.saveSettings(missing, "x".getBytes(UTF_8)));
    }

    @Test
    public void settingsAreReadToTheEndOrNotAtAll() {
        String parts = tree + "/document/primary%3Aparts.bin";
        InputStream lost = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("connection lost");
            }
        };
        // The content comes as two streams in sequence, so a load that kept only its first read
        // would return "mode=" alone.
        shadowOf(activity.getContentResolver()).registerInputStream(Uri.parse(parts), new SequenceInputStream(
                new ByteArrayInputStream("mode=".getBytes(UTF_8)), new ByteArrayInputStream("2".getBytes(UTF_8))));
        assertArrayEquals("mode=2".getBytes(UTF_8), activity.loadSettings(parts));

        // This time the read fails after "mode=" was delivered, and no partial result may be
        // returned.
        shadowOf(activity.getContentResolver()).registerInputStream(Uri.parse(parts), new SequenceInputStream(
                new ByteArrayInputStream("mode=".getBytes(UTF_8)), lost));
        assertNull(activity.loadSettings(parts));
    }

    @Test
    public void saveFileCreatesTheFileWithItsMimeType() throws Exception {
        assertTrue(activity.saveFile(tree, "fw.zip.part", new byte[]{1, 2}));
        assertTrue(activity.saveFile(tree, "notes.txt", new byte[]{3}));

        // The type is read back from the provider, which keeps the MIME type passed when the
        // document was created.
        assertArrayEquals(new byte[]{1, 2}, read("fw.zip.part"));
        assertEquals("application/zip", type("fw.zip.part"));
        assertEquals("application/octet-stream", type("notes.txt"));
        // primary:none names a folder that doesn't exist, so creation is expected to fail with
        // false.
        assertFalse(activity.saveFile(DocumentsContract.buildTreeDocumentUri(StorageProvider.AUTHORITY, "primary:none").toString(), "a.bin", new byte[]{1}));
    }

    private String type(String name) {
        return DocumentFile.fromSingleUri(activity, Uri.parse(activity.getFilePath(tree, name))).getType();
    }

    @Test
    public void journalIsNamedByDateAndStartsWithBom() throws Exception {
        assertTrue(activity.saveJouranl(tree, "temp", new String[]{"t;v\n", "1;2\n"}));

        String[] names = storage.getRoot().list();
        assertEquals(1, names.length);
        assertTrue(names[0], names[0].matches("log_temp_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.csv"));
        // The expected content is a UTF-8 byte order mark followed by the lines joined exactly as
        // given.
        assertEquals("\uFEFFt;v\n1;2\n", new String(read(names[0]), UTF_8));
    }

    @Test
    public void filePathFindsAChildByName() throws Exception {
        Files.write(new File(storage.getRoot(), "a.bin").toPath(), new byte[]{7});

        String uri = activity.getFilePath(tree, "a.bin");
        assertEquals(tree + "/document/primary%3Aa.bin", uri);
        assertArrayEquals(new byte[]{7}, activity.loadSettings(uri));
        // A name with no matching child gives an empty string rather than null.
        assertEquals("", activity.getFilePath(tree, "b.bin"));
    }
}

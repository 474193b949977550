/*
 * Round-trips a course package: zip builds an archive in memory, encrypted writes it through
 * EncryptionUtils into a temporary file, and Decompress.decryptandunzip unpacks it into a folder
 * and reports success. The first test checks that the stored file differs from the plain archive
 * and that unpacking moves the SCORM API script. The second checks the failure cases.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.drametro.mobile.mobius_enterprise.app_lms.utils.EncryptionUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A course package is stored encrypted, as DownloadContent writes it, and unpacked as UnzipCourseService does. */
@RunWith(RobolectricTestRunner.class)
public class DecompressTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Arguments alternate entry name and text, so an odd count throws on the missing last text;
     * each text is stored as UTF-8.
     */
    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    private File encrypted(String key, byte[] archive) throws Exception {
        // TemporaryFolder.newFile fails if the file exists, so this can be called once per test;
        // the folder is removed after each test.
        File file = folder.newFile("101.zip");
        // The empty lambda ignores progress reports.
        EncryptionUtils.encrypt(key, new ByteArrayInputStream(archive), new FileOutputStream(file), progress -> { });
        return file;
    }

    @Test
    public void encryptedPackageIsDecryptedAndUnpackedWithItsScormApi() throws Exception {
        String key = EncryptionUtils.generateKey();
        byte[] archive = zip("index.html", "<html>course</html>", "lms/android/scormAPI.js", "window.API = {};");
        File stored = encrypted(key, archive);
        // ISO-8859-1 maps each byte to one character, so the two strings compare the files byte
        // for byte.
        assertNotEquals(new String(archive, StandardCharsets.ISO_8859_1),
                new String(Files.readAllBytes(stored.toPath()), StandardCharsets.ISO_8859_1));

        File course = folder.newFolder("101");
        assertTrue(new Decompress(stored.getPath(), course.getPath()).decryptandunzip(true, key));
        assertEquals("<html>course</html>", new String(Files.readAllBytes(new File(course, "index.html").toPath()), StandardCharsets.UTF_8));
        // The script stored under lms/android/ is found unpacked at lms/scormAPI.js.
        assertEquals("window.API = {};", new String(Files.readAllBytes(new File(course, "lms/scormAPI.js").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void packageWithoutScormApiOrWithAnotherKeyFails() throws Exception {
        String key = EncryptionUtils.generateKey();
        File stored = encrypted(key, zip("index.html", "<html>course</html>"));

        // With true passed, an archive without the SCORM API script fails; with false, a key other
        // than the one used to encrypt fails.
        assertFalse(new Decompress(stored.getPath(), folder.newFolder("a").getPath()).decryptandunzip(true, key));
        assertFalse(new Decompress(stored.getPath(), folder.newFolder("b").getPath())
                .decryptandunzip(false, EncryptionUtils.generateKey()));
    }
}

/*
 * Stand-in for the mzip library (ir.mahdi.mzip), which no registry serves: unzips an archive into
 * a folder with java.util.zip. The app only unzips archives without a password.
 */
package ir.mahdi.mzip.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipArchive {

    /**
     * The password is ignored here, so an encrypted archive fails, whereas mzip passes it to zip4j
     * to decrypt.
     */
    public static void unzip(String zipFile, String destination, String password) {
        File root = new File(destination);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File target = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(zip, out);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}

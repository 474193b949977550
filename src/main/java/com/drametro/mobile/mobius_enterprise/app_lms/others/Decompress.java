/*
 * Extracts a course archive into a target folder. It can decrypt the archive first, and it can
 * then copy scormAPI.js from lms/android up into lms. decryptandunzip writes the decrypted bytes
 * to a file with a random decrypt_ name inside the location and unzips that file. unzip extracts
 * the archive directly. Both return false on any exception during extraction and, when moveJs is
 * set, when the script move fails.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.others;

import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.utils.EncryptionUtils;

import ir.mahdi.mzip.zip.ZipArchive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class Decompress {
    private String _zipFile;
    private String _location;

    /**
     * Size in bytes of the copy buffer used by moveJavascript.
     */
    public static final int BUFFER_SIZE = 1024;

    public Decompress(String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;
    }

    public boolean decryptandunzip(boolean moveJs, String encryptionKey) {

        try {

            // The random suffix varies the temporary file name. It can be negative, which gives
            // names such as decrypt_-42.
            int fileId = new Random().nextInt();

            FileInputStream fis = new FileInputStream(_zipFile);

            //decryption of this zip file
            EncryptionUtils.decrypt(encryptionKey, fis, new FileOutputStream(_location + "/decrypt_" + fileId));
            fis.close();

            //unzip the file
            new ZipArchive();
            // Extracts the decrypted copy, not the original archive, into the same location.
            ZipArchive.unzip(_location + "/decrypt_" + fileId, _location, "");

            Log.d(FileManager.LMSAPP, "Unzipping complete. path :  " + _location);
        } catch (Exception e) {
            Log.d(FileManager.LMSAPP, "Unzipping failed: " + e);
            e.printStackTrace();
            return false;
        }

        // The script move runs only after extraction succeeded, because it looks for a file that
        // the archive supplies.
        if (moveJs && !moveJavascript()) return false;

        return true;
    }

    /**
     * Same as decryptandunzip but without the decryption step, so _zipFile must already be a plain
     * zip.
     */
    public boolean unzip(boolean moveJs) {

        try {
            //unzip the file
            new ZipArchive();
            ZipArchive.unzip(_zipFile, _location, "");
            Log.d("UnzippingFile",_zipFile);
            Log.d("UnzippingFile::dest",_location);

        } catch (Exception e) {
            Log.d(FileManager.LMSAPP, "Unzipping failed: " + e);
            e.printStackTrace();
            return false;
        }

        if (moveJs && !moveJavascript()) return false;

        return true;
    }

    private void _dirChecker(String dir) {

        Log.d("Unzip",_location + dir);
        File f = new File(_location + dir);

        if (!f.isDirectory()) {
            if (!f.mkdirs())
                Log.d(FileManager.LMSAPP, "could not create unzipping directory");
        }
    }

    /**
     * Returns false only when lms/android/scormAPI.js is missing. An existing lms/scormAPI.js is
     * left as it is and counts as success.
     */
    private boolean moveJavascript() {
        File source = new File(_location + "/lms/android/scormAPI.js");

        if (!source.exists()) {
            Log.d(FileManager.LMSAPP, "javascript does not exist at " + _location + "/lms/android/scormAPI.js");
            return false;
        }

        File dest = new File(_location + "/lms/scormAPI.js");

        if (dest.exists()) {
            Log.d(FileManager.LMSAPP, "javascript already present");
            return true;
        }

        try {
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(dest);

            // Transfer bytes from in to out
            byte[] buf = new byte[BUFFER_SIZE];
            int len;

            try {
                // read returns -1 at end of stream, which ends the loop. Each chunk of up to
                // BUFFER_SIZE bytes is written as soon as it is read.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Log.d(FileManager.LMSAPP, "javascript copied");
        return true;
    }

}

/*
 * AES and MD5 helpers for content stored on the device. Keys travel as Base64 strings: generateKey
 * makes one, and every encrypt and decrypt method decodes it into an AES key spec. The byte-array
 * and stream versions all use the same "AES" transformation, so data must be decrypted with the
 * same key and transformation it was encrypted with. The stream encryptor reports progress through
 * onDownloadProgressListner and stops early when LMP's stopDownloading flag is set.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.util.Base64;
import android.util.Log;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {
    private static KeyStore mKeyStore;

    private static final String AndroidKeyStore = "AndroidKeyStore";
    private static final String RSA_MODE = "RSA/ECB/PKCS1Padding";
    private static final String KEY_ALIAS = "MobiusAppKey";

    /**
     * Holds a listener given through the setter below; the static methods in this class take their
     * listener as an argument instead.
     */
    private onDownloadProgressListner mOnDownloadProgressListner ;

    public void setOnDownloadProgressListner(onDownloadProgressListner  callback){
        this.mOnDownloadProgressListner = callback;
    }

    public interface  onDownloadProgressListner {
        void sendProgress(String s);
    }

    /**
     * Makes a random 256-bit AES key and returns its bytes as Base64 text, the format that the
     * other methods decode.
     */
    public static String generateKey() throws Exception {
        SecureRandom secureRandom = new SecureRandom();
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256, secureRandom);
        SecretKey key = keyGenerator.generateKey();
        return Base64.encodeToString(key.getEncoded(), Base64.DEFAULT);
    }

    /**
     * Encrypts the whole array in one doFinal call, so both the input and the output sit in memory
     * at once. The returned array is ciphertext, whatever the local variable's name says.
     */
    public static byte[] encodeFile(String strKey, byte[] fileData) throws Exception {
        byte[] data = Base64.decode(strKey, Base64.DEFAULT);
        SecretKeySpec secretKey = new SecretKeySpec(data, "AES");

        // "AES" with no mode or padding lets the provider choose them, and decodeFile uses the
        // same string so that it reverses this call.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] decryptedFileData = cipher.doFinal(fileData);
        return decryptedFileData;
    }

    public static byte[] decodeFile(String strKey, byte[] fileData) throws Exception {
        byte[] data = Base64.decode(strKey, Base64.DEFAULT);
        SecretKeySpec secretKey = new SecretKeySpec(data, "AES");

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        byte[] decryptedFileData = cipher.doFinal(fileData);
        return decryptedFileData;
    }

    /**
     * Hashes the US-ASCII bytes of s and returns 32 lowercase hex characters, or an empty string
     * if MD5 is unavailable.
     */
    public static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // Passing s.length() as the byte count works because US-ASCII encodes each char as a
            // single byte.
            digest.update(s.getBytes(Charset.forName("US-ASCII")), 0, s.length());
            byte[] magnitude = digest.digest();
            BigInteger bi = new BigInteger(1, magnitude);
            // The width is 16 bytes << 1 = 32, and zero padding keeps the leading zeros that
            // BigInteger drops; the signum of 1 keeps the number positive.
            String hash = String.format("%0" + (magnitude.length << 1) + "x", bi);
            return hash;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @param filepath you have to provide only file's absolute path
     * @return digest The Message Digest(in hex format)
     * @throws IOException
     */
    public static String md5_from_filepath(String filepath) throws IOException {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        FileInputStream fis = null;
        try {
            // A missing file is logged and then thrown again to the caller.
            fis = new FileInputStream(filepath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
        byte[] dataBytes = new byte[1024];

        int nread = 0;
        // Reads the file in 1024-byte chunks and adds only the bytes actually read to the digest.
        while ((nread = fis.read(dataBytes)) != -1) {
            md.update(dataBytes, 0, nread);
        }
        byte[] mdbytes = md.digest();

        //convert the byte to hex format
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mdbytes.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading one. Byte
            // 0x0a gives 10 + 256 = 266, which is "10a" and becomes "0a".
            sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
        }
        String digest = sb.toString();
        Log.d("Digest(in hex format)::", digest);
        return digest;
    }

    /**
     * Streams plaintext from is through AES into fos, 1024 bytes at a time, and reports the total
     * number of kilobytes read after each chunk. The listener must not be null.
     */
    public static void encrypt(String strKey, InputStream is, FileOutputStream fos,onDownloadProgressListner onDownloadProgressListner)
            throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        byte[] data = Base64.decode(strKey, Base64.DEFAULT);
        SecretKeySpec secretKey = new SecretKeySpec(data, "AES");

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        CipherOutputStream cipherOutputStream = new CipherOutputStream(fos, cipher);
        byte[] buffer = new byte[1024];
        int len;
        int total=0;

        while ((len = is.read(buffer)) != -1) {
            // Checked before each chunk; when the flag is set, the method returns at once and
            // skips the flush and close calls below.
            if(LMP.getInstance().stopDownloading)
                return;
            total+=len;
            // Progress is sent before the chunk is written and uses integer division. Three full
            // reads plus one of 500 bytes give 3572 bytes, reported as "3".
            onDownloadProgressListner.sendProgress(String.valueOf(total/1024));
            cipherOutputStream.write(buffer, 0, len);
        }
        // Closing the cipher stream writes the final padded block and closes fos, then the input
        // stream is closed.
        cipherOutputStream.flush();
        cipherOutputStream.close();
        is.close();
    }

    /**
     * Reverses encrypt: the cipher stream decrypts from fis, and the plaintext is written to fos
     * in chunks of up to 1024 bytes.
     */
    public static void decrypt(String strKey, FileInputStream fis, FileOutputStream fos)
            throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        byte[] data = Base64.decode(strKey, Base64.DEFAULT);
        SecretKeySpec secretKey = new SecretKeySpec(data, "AES");

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        CipherInputStream cipherInputStream = new CipherInputStream(fis, cipher);
        byte[] buffer = new byte[1024];
        int len;
        while ((len = cipherInputStream.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
        }
        // Both streams are closed here; closing the cipher stream also closes fis.
        fos.flush();
        fos.close();
        cipherInputStream.close();
    }
}

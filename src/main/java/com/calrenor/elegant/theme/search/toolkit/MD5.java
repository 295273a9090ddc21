/*
 * Hashes a file with MessageDigest, reading it in 8 KB chunks so a large file is never held whole
 * in memory, then renders the digest as hex.
 */
package com.calrenor.elegant.theme.search.toolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file, to check a downloaded hot-word file against the hash the server gave.
 */
public class MD5 {

    /** Lower-case hex MD5 of the file's bytes, null when it cannot be read. */
    public static String md5sum(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            // Masking with 0xff reads the byte as unsigned, so -1 prints as ff; each of the 16
            // digest bytes gives two digits, 32 characters in all.
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } finally {
            FileUtil.closeStream(in);
        }
    }
}

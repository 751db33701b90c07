/*
 * Hashes a byte array with MD5 and writes the 16-byte digest as 32 lower-case hex characters.
 */
package com.snail.statics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    /**
     * Lower-case hex MD5 of the bytes.
     */
    public static String md5DigestAsHex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // Masking with 0xff turns a negative byte such as -1 into 255, written ff, and
                // %02x pads 10 to 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so the checked exception is wrapped as
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}

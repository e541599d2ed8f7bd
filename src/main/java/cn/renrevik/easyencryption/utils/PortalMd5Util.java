/*
 * Hashes a string with MD5 and writes the 16-byte digest out as hex text.
 */
package cn.renrevik.easyencryption.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PortalMd5Util {

    /**
     * The MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff gives each byte as 0 to 255, so each turns into exactly two digits: 16
                // bytes give 32.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Java platforms must provide MD5 and UTF-8, so this is not expected; null text throws
            // NullPointerException before this.
            throw new IllegalStateException(e);
        }
    }
}

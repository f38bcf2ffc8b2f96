/*
 * Offers a null-or-empty check and an MD5 digest of a string's UTF-8 bytes, written as lowercase
 * hex.
 */
package com.welnoto.ischool.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串工具
 */
public class StringHelper {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * 小写十六进制 MD5
     */
    public static String getMD5String(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // Masking with 0xff stops negative bytes from sign-extending, and %02x pads to two
                // digits. So byte 0x0a becomes "0a", and the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

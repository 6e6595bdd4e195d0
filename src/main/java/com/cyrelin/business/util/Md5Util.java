package com.cyrelin.business.util;

import java.security.MessageDigest;

public class Md5Util {

    /**
     * MD5 of the UTF-8 text as 32 lowercase hex digits.
     */
    public static String md5s(String plainText) {
        return hexDigest("MD5", plainText);
    }

    /**
     * The digest of the UTF-8 text under the given algorithm, as lowercase hex digits.
     */
    static String hexDigest(String algorithm, String plainText) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(plainText.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}

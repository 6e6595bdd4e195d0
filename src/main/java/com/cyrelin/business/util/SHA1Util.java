package com.cyrelin.business.util;

import java.security.MessageDigest;

public class SHA1Util {

    /**
     * SHA-1 of the UTF-8 text as 40 lowercase hex digits.
     */
    public static String SHA1(String plainText) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(plainText.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

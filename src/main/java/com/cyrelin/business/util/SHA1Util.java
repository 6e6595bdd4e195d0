package com.cyrelin.business.util;

public class SHA1Util {

    /**
     * SHA-1 of the UTF-8 text as 40 lowercase hex digits.
     */
    public static String SHA1(String plainText) {
        return Md5Util.hexDigest("SHA-1", plainText);
    }
}

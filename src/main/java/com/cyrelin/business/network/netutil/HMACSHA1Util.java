package com.cyrelin.business.network.netutil;

import com.cyrelin.business.util.Md5Util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Output is the HMAC-SHA1 of the UTF-8 data under the UTF-8 key, as 40 lowercase hex digits.
 * Both methods sign the same way; Networker gives them the sorted "k=v&k=v" of the request's fields.
 */
public class HMACSHA1Util {

    private static final String MAC_NAME = "HmacSHA1";
    private static final String ENCODING = "UTF-8";

    /**
     * Signs the fields of a GET query or a POST form.
     */
    public static String HmacSHA1Encrypt(String encryptText, String encryptKey) throws Exception {
        SecretKeySpec secretKey = new SecretKeySpec(encryptKey.getBytes(ENCODING), MAC_NAME);
        Mac mac = Mac.getInstance(MAC_NAME);
        mac.init(secretKey);
        return Md5Util.hex(mac.doFinal(encryptText.getBytes(ENCODING)));
    }

    /**
     * Signs the form fields of a multipart upload; the file itself is not signed.
     */
    public static String HmacSHA1EncryptMultipart(String encryptText, String encryptKey) throws Exception {
        return HmacSHA1Encrypt(encryptText, encryptKey);
    }
}

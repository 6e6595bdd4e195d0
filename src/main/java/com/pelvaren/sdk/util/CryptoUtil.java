/*
 * Wraps JDK crypto for the SDK. It provides MD5 hex digests and RSA with a Base64 X.509 public
 * key, both for encrypting a string and for decrypting a Base64 ciphertext. Both RSA paths first
 * call OrderTrans.checkDataType(); when it returns false, they pass the data through unchanged.
 * Failures are caught and reported as an empty digest or a null result rather than thrown.
 */
package com.pelvaren.sdk.util;

import com.pelvaren.sdk.api.tools.Base64Util;
import com.pelvaren.sdk.natives.OrderTrans;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 加解密相关工具类
 */
@SuppressWarnings("all")
public final class CryptoUtil {
	/**
	 * md5摘要
	 * 
	 * @param data
	 * @return 32字节长的16进制字符串
	 */
	private static String md5Hex(byte[] data) {
		// Returned as is if no MD5 digest can be set up.
		String md5 = "";
		MessageDigest mgd;
		try {
			mgd = MessageDigest.getInstance("MD5");
			mgd.reset();
			mgd.update(data);
		} catch (Exception e1) {
			return md5;
		}
		byte[] hashCode = mgd.digest();
		StringBuffer sb = new StringBuffer();
		String temp = null;
		// Each byte is masked to 0..255 and zero-padded to two hex digits; for example, 0x0A gives
		// "0A" after upper-casing, so 16 bytes make 32 characters.
		for (int i = 0; i < hashCode.length; i++) {
			temp = Integer.toHexString(hashCode[i] & 0x000000FF);
			if (temp.length() == 1) {
				sb.append("0").append(temp);
			} else {
				sb.append(temp);
			}
		}
		return sb.toString().toUpperCase();
	}
	
	/**
	 * key is the Base64 form (flags 0) of the DER SubjectPublicKeyInfo that X509EncodedKeySpec
	 * expects; an unusable key makes KeyFactory throw to the caller.
	 */
	private static java.security.PublicKey loadPublicKey(String algorithm, String key)
			throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] encodedValue = Base64Util.decode(key, 0);
		X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encodedValue);
		KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
		return keyFactory.generatePublic(pubKeySpec);
	}
	
    /**
     * @param key 公钥
     * @param data 待加密的字符串
     * @return 加密后，并进行一次Base64转码再返回的字符串；未启用加密时原样返回。
     */
    public static String encryptRsa( String key, String data ) {
    	String encodedData;
    	try {
    		// The result is null when encryption fails in any way, including a plaintext too long
    		// for one RSA block.
    		if( !OrderTrans.checkDataType() ) {
    			encodedData = data;
    		}
    		else {
				byte[] result = rsaEncryptBytes(key, data);
				if (result != null) {
					encodedData = Base64Util.encodeStr(result, 0);
				}
				else {
					encodedData = null;
				}
			}
        } 
    	catch( Exception e ) {
            encodedData = null;
        }
        return encodedData;
    }
    
    /**
     * Encrypts the UTF-8 bytes as a single PKCS#1 v1.5 block, so the input can be at most the key
     * size in bytes minus 11. Anything longer, and any key or cipher error, yields null.
     */
    private static byte[] rsaEncryptBytes(String key, String data) {
    	try {
			java.security.PublicKey publicKey = loadPublicKey("RSA", key);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
	        return cipher.doFinal(data.getBytes("UTF-8"));
		} catch (Exception e) {
		}
        return null;
    }

    /**
     * 数据字节长度大于128字节时需要分段处理
     * 
     * @param key 公钥
     * @param data 待解密字符串
     * @return 解密后的字符串；未启用加密时原样返回，出错时返回null
     */
    public static String decryptRsa( String key, String data ) {
    	String decodeData = data;
		try {
			if (OrderTrans.checkDataType()) {
				// Decryption uses the public key, so it recovers data that was encrypted with the
				// matching private key.
				java.security.PublicKey publicKey = loadPublicKey("RSA", key);
		        byte[] bytes = null;
		        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		        cipher.init(Cipher.DECRYPT_MODE, publicKey);
		        InputStream ins = new ByteArrayInputStream(Base64Util.decode(data, 0)); 
		        ByteArrayOutputStream writer = new ByteArrayOutputStream();
		        // 128 bytes is one RSA block for a 1024-bit key. Each block is decrypted on its
		        // own and the plaintexts are concatenated; for example, 256 decoded bytes take two
		        // doFinal calls.
		        byte[] buffer = new byte[128];
		        int len;
		        while ((len = ins.read(buffer)) != -1) {
		        	byte[] arr;
		        	// A short final read is copied into an array of exact size, because doFinal
		        	// takes the whole array.
		        	if( 128 == len ) {
		        		arr = buffer;
		        	}
		        	else {
		        		arr = new byte[len];
		        		for (int i = 0; i < len; i++) {
        				    arr[i]=buffer[i];
        				}
		        	}
		            // doFinal resets the cipher, so the same instance serves the next block.
		            writer.write(cipher.doFinal(arr));
		        }
		        bytes = writer.toByteArray();
		        decodeData = new String(bytes, "UTF-8");
			}
		} catch (Exception e) {
			// Any failure, including a block that is not a validly padded ciphertext, yields null.
			decodeData = null;
		}
        return decodeData;
    }

    /**
     * MD5摘要
     * 
     * @param str 待摘要的字符串
     * @return 32字节长的16进制字符串
     */
    public static String md5String( String str ) {
        String md5 = "";
        try {
        	// A null string gives the empty string rather than a digest.
        	md5 = (str != null ? md5Hex(str.getBytes("UTF-8")) : "");
        } 
        catch( UnsupportedEncodingException e ) {
        }
        catch( Exception e ) {
        }
        return md5;
    }
}

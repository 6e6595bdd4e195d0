package com.pelvaren.sdk.api.tools;

import android.util.Base64;

/**
 * Base64 on the platform's android.util.Base64; flags are its flags.
 */
public final class Base64Util {

	/** For a header value (Authorization), so no line breaks. */
	public static String encodeStr(String str) {
		return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
	}

	public static String encodeStr(byte[] data, int flags) {
		return Base64.encodeToString(data, flags);
	}

	public static byte[] decode(String str, int flags) {
		return Base64.decode(str, flags);
	}
}

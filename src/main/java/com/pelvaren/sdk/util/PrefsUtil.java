/*
 * Reads and writes single values in private SharedPreferences files obtained from
 * ULSService.getContext(). Each writer commits synchronously and returns the result of commit. Any
 * exception, such as a missing context, is caught, so writers report false and readers return
 * their default.
 */
package com.pelvaren.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvaren.sdk.api.ULSService;

/**
 * preference file tool 偏好设置文件工具类
 */
public abstract class PrefsUtil {
	/**
	 * commit blocks the calling thread until the value is written to disk.
	 */
	public static boolean putBoolean(String file, String key, boolean val) {
		boolean success = false;
		try {
			SharedPreferences sp = ULSService.getContext().getSharedPreferences(
					file, Context.MODE_PRIVATE);
			if (null != sp) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean(key, val);
				success = editor.commit();
			}
		} catch (Exception e) {
		}
		return success;
	}

	public static boolean putInt(String file, String key, int val) {
		boolean success = false;
		try {
			SharedPreferences sp = ULSService.getContext().getSharedPreferences(
					file, Context.MODE_PRIVATE);
			if (null != sp) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(key, val);
				success = editor.commit();
			}
		} catch (Exception e) {
		}
		return success;
	}

	public static boolean getBoolean(String file, String key) {
		boolean val = false;
		try {
			SharedPreferences sp = ULSService.getContext().getSharedPreferences(
					file, Context.MODE_PRIVATE);
			if (null != sp) {
				// An absent key gives false, the same as a stored false.
				val = sp.getBoolean(key, false);
			}
		} catch (Exception e) {
		}
		return val;
	}

	public static int getInt(String file, String key) {
		int val = 0;
		try {
			SharedPreferences sp = ULSService.getContext().getSharedPreferences(
					file, Context.MODE_PRIVATE);
			if (null != sp) {
				// An absent key gives 0, so a stored 0 cannot be told apart from a missing key.
				val = sp.getInt(key, 0);
			}
		} catch (Exception e) {
		}
		return val;
	}

	public static boolean putString(String file, String key, String val) {
		boolean success = false;
		try {
			SharedPreferences sp = ULSService.getContext().getSharedPreferences(
					file, Context.MODE_PRIVATE);
			if (null != sp) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(key, val);
				success = editor.commit();
			}
		} catch (Exception e) {
		}
		return success;
	}

	public static String getString(String file, String key, String def) {
		String val = def;
		try {
			SharedPreferences sp = ULSService.getContext().getSharedPreferences(
					file, Context.MODE_PRIVATE);
			if (null != sp) {
				// def is returned both for an absent key and when the lookup fails.
				val = sp.getString(key, def);
			}
		} catch (Exception e) {
		}
		return val;
	}
}

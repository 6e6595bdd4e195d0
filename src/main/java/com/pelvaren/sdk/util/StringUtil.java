/*
 * Null-tolerant string helpers that return a default or null rather than throwing.
 */
package com.pelvaren.sdk.util;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 包含字符串类相关常用方法
 *
 */
@SuppressWarnings("all")
public final class StringUtil {
    static final char[] WHITESPACE_CHARS = {0x20, 0x3000};
	/**
	 * True for null or a zero-length string; a string of only whitespace is not empty.
	 */
	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}
	
	/** 解析整数（去除首尾空白），无法解析时返回默认值 */
	public static Integer parseIntOrDefault(String key, Integer def) {
		Integer result = def;
		if (key != null && key.trim().length() != 0) {
			boolean isNum = false;
			String tempKey = key.trim();
			if (tempKey != null && !"".equals(tempKey)) {
				// matches tests the whole string, so only an optional minus sign followed by ASCII
				// digits passes; "+5" or "4.2" gives def.
				isNum = tempKey.matches("-?\\d+$");
			}
			if (isNum) {
				try {
					// A digit string outside int range still fails here and yields def.
					result = Integer.parseInt(tempKey);
				} catch (Exception e) {
				}
			}
		}
		return result;
	}
	
	public static String[] splitSafe(String string, String regex) {
		String[] result = null;
		try {
			if (!TextUtils.isEmpty( string )) {
				// split drops trailing empty strings, so ",,," gives a zero-length array and the
				// method returns null; an invalid regex also gives null.
				String[] tmpResult = string.split(regex);
				if (tmpResult != null && tmpResult.length > 0) {
					result = tmpResult;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	
	/**
	 * 转换int数组为ArrayList<Integer>
	 */
	public static ArrayList<Integer> toIntList(int[] originalValues) {
		// Null or empty input gives null, not an empty list.
		if (null != originalValues && originalValues.length > 0) {
			ArrayList<Integer> tmpList = new ArrayList<Integer>(originalValues.length);
			for (int i : originalValues) {
				tmpList.add(i);
			}
			return tmpList;
		}
		return null;
	}
	
}

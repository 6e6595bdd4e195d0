/*
 * Writes messages to the Android log at a level chosen by number, with an optional gate on
 * ULSService.checkLog().
 */
package com.pelvaren.sdk.util;

import android.util.Log;

import com.pelvaren.sdk.api.ULSService;

/**
 * less dependency log tool
 * 
 */
public final class LogUtil2 {
	public static void log(int level, String tag, String logContent) {
		// Null content is dropped; levels other than the five Log constants fall back to warn.
		if (logContent != null) {
			switch (level) {
			case Log.VERBOSE:
				Log.v(tag, logContent, null);
				break;

			case Log.DEBUG:
				Log.d(tag, logContent, null);
				break;

			case Log.INFO:
				Log.i(tag, logContent, null);
				break;

			case Log.WARN:
				Log.w(tag, logContent, null);
				break;

			case Log.ERROR:
				Log.e(tag, logContent, null);
				break;
			default:
				Log.w(tag, logContent, null);
				break;
			}
		}
	}

	/**
	 * 日志开关打开时输出到控制台
	 */
	public static void logIfEnabled(int level, String log) {

		// Nothing is logged while the SDK log switch is off; enabled messages use the tag
		// "ULinkLog".
		if (!ULSService.checkLog()) {
			return;
		}

		if (null != log) {
			log(level, "ULinkLog", log);
		}
	}
}

package com.pelvaren.sdk.api.tools;

import android.util.Log;

import com.pelvaren.sdk.util.LogUtil2;

/**
 * Log helpers for SDK users, at LogUtil2's levels.
 */
public final class SdkLogs {

	public static void info(String tag, String msg) {
		LogUtil2.log(Log.INFO, tag, msg);
	}

	public static void error(String tag, String msg) {
		LogUtil2.log(Log.ERROR, tag, msg);
	}

	public static void verbose(String tag, String msg) {
		LogUtil2.log(Log.VERBOSE, tag, msg);
	}
}

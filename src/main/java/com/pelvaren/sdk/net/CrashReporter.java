/*
 * Reports an exception asynchronously by starting a new CrashReportThread for each call.
 */
package com.pelvaren.sdk.net;

public final class CrashReporter {

	public static void reportException(Exception e) {
		new CrashReportThread(e).start();
	}
}

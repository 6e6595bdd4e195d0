/*
 * Off the caller's thread, formats an exception as index, message (empty when null) and stack
 * trace, and posts it with device details through CallApi.sendBugInfo; failures while reporting
 * are dropped.
 */
package com.pelvaren.sdk.net;

import android.util.Log;

import com.pelvaren.sdk.device.DeviceInfo;

final class CrashReportThread extends Thread {
	
	private final Exception error;
	private final int index = 9;

	CrashReportThread(Exception e) {
		error = e;
	}
	
	@Override
	public final void run() {
		final int idx = index;
		final Exception e = error;
		final String msg = e.getMessage();
		
		StringBuilder buf = new StringBuilder();
		buf.append("索引:").append(idx).append("\n");
		buf.append("信息:").append(msg == null ? "" : msg).append("\n");
		buf.append("椎栈:").append(Log.getStackTraceString(e));
		
		try {
			StringBuilder devInfo = DeviceInfo.buildDeviceInfo(true);
			
			devInfo.insert(0, "Info：");
			
			// The device details go in the ua field and the formatted report goes in bugInfo.
			CallApi.sendBugInfo(devInfo.toString(), buf.toString());
			
		} catch(Exception e2) {
		}
	}
}

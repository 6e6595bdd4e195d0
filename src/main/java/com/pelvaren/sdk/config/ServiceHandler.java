package com.pelvaren.sdk.config;

import android.os.Handler;
import android.os.Message;

import com.pelvaren.sdk.api.sub.StateCode;
import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.device.DebugLog;
import com.pelvaren.sdk.device.SessionManager;
import com.pelvaren.sdk.net.NetworkUtils;
import com.pelvaren.sdk.queue.ConnectionManager;

final class ServiceHandler extends Handler {

	final SdkService service;

	ServiceHandler(SdkService service) {
		super();
		this.service = service;
	}

	/**
	 * Overrides dispatchMessage, so Runnables posted to this handler never run. Only what is
	 * handled.
	 */
	@Override
	public final void dispatchMessage(Message msg) {
		switch (msg.what) {
		// Login request, skipped when already logged in or busy.
		case 2:
			if ((SessionManager.isLoggedIn()) || (SessionManager.isBusy()))
				return;
			SessionManager.startLogin();
			break;
		case 3:
			DebugLog.logEvent(6, 14, null);
			NetworkUtils.refreshNetworkType();
			// Cleared first so a later connectivity change can schedule another reconnect.
			service.reconnectPending = false;
			if (SessionManager.isActive()) {
				// Without network the connection is dropped and 710 reported. Otherwise a
				// reconnect is forced.
				if (NetworkUtils.networkType == 0) {
					DebugLog.logEvent(5, 13, null);
					ConnectionManager.getInstance().disconnect(true, 1);
					SdkService.connectNofication(false, new ULSReason(StateCode.NETWORK_ERROR));
				} else {
					ConnectionManager.getInstance().reconnect(true);
				}
			}
		default:
			break;
		}
	}
}

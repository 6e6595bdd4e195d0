package com.pelvaren.sdk.config;

import android.content.Context;
import android.content.Intent;

import com.pelvaren.sdk.device.AlarmScheduler;
import com.pelvaren.sdk.device.DebugLog;
import com.pelvaren.sdk.device.SessionManager;
import com.pelvaren.sdk.device.WakeLockManager;
import com.pelvaren.sdk.net.NetworkUtils;

final class EventReceiver extends EventIntents {
	final SdkService service;

	EventReceiver(SdkService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		int actionKind = 0;
		// Every broadcast is ignored until init has succeeded.
		if (SdkService.m_initStatus == 0)
			return;
		// SDK events 1000 to 1003 must pass the attest check. Anything else gets -1 and is matched
		// by action below.
		switch (EventIntents.getEventCode(intent)) {
		case 1003:
			SessionManager.startRefresh();
			return;
		case 1002:
			if ((SessionManager.isLoggedIn())
					|| (SessionManager.isBusy()))
				return;
			SessionManager.setClientInfo(
					intent.getStringExtra("cid"),
					intent.getStringExtra("cpwd"));
			SessionManager.startLogin();
			return;
		// 1001 reconnects only when needed, while 1000 always reconnects.
		case 1001:
			this.service.reconnect(false);
			return;
		case 1000:
			this.service.reconnect(true);
			return;
		default:
			if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()))
				actionKind = 1;
			else if ("android.intent.action.SCREEN_ON".equals(intent.getAction()))
				actionKind = 2;
			else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction()))
				actionKind = 3;
			switch (actionKind) {
			case 1:
				try {
					int previousType = NetworkUtils.networkType;
					NetworkUtils.refreshNetworkType();
					// A reconnect is only considered when the network is up and the session is
					// active.
					if ((NetworkUtils.networkType != 0) && (SessionManager.isActive())) {
						DebugLog.logEvent(6, 1);
						if ((this.service.handler != null)
								&& (this.service.reconnectPending != null)) {
							synchronized (this.service.reconnectPending) {
								if ((Boolean) this.service.reconnectPending)
									break;
								this.service.reconnectPending = true;
								// 网络类型未变化时不重连
								if (previousType == NetworkUtils.networkType) {
									this.service.reconnectPending = false;
									break;
								}
							}
							// Delayed by 1.5 s. reconnectPending blocks further requests until
							// ServiceHandler clears it.
							this.service.handler.sendEmptyMessageDelayed(3,
									1500L);
						}
					}
				} catch (Exception e) {
				}
				break;
			case 2:
				// Screen on selects the short keep-alive interval and screen off the long one.
				// Both reschedule at once.
				WakeLockManager.getInstance().screenOn = true;
				AlarmScheduler.scheduleKeepAlive();
				break;
			case 3:
				WakeLockManager.getInstance().screenOn = false;
				AlarmScheduler.scheduleKeepAlive();
				break;
			}
			return;
		}
	}
}

package com.pelvaren.sdk.config;

import android.content.Intent;
import android.content.IntentFilter;

import com.pelvaren.sdk.api.ControllerService;
import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.util.AttestBroadcaster;

public class EventIntents extends AttestBroadcaster {

	private static final String ACTION = ControllerService.class.getName();

	/**
	 * Returns eventCode only for this SDK's action with an attest extra equal to hashSignCode(),
	 * otherwise -1. A missing attest reads as 0.
	 */
	public static int getEventCode(Intent intent) {
		int ret = -1;
		if (intent != null
				&& intent.getIntExtra("attest", 0) == ULSService.hashSignCode()) {
			if (ACTION.equals(intent.getAction())) {
				ret = intent.getIntExtra("eventCode", -1);
			}
		}
		return ret;
	}

	/**
	 * The attest extra is not added here. Without it, getEventCode() returns -1 for this intent.
	 */
	public static Intent createIntent(int eventCode) {
		Intent intent = new Intent(ACTION);
		intent.putExtra("eventCode", eventCode);
		return intent;
	}

	public static IntentFilter createFilter() {
		IntentFilter filter = new IntentFilter();
		// The highest priority.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction(ACTION);
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("android.intent.action.SCREEN_OFF");
		filter.addAction("android.intent.action.SCREEN_ON");
		return filter;
	}
}

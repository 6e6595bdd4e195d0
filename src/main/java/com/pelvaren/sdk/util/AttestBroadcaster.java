/*
 * Sends a broadcast carrying an "attest" extra taken from ULSService.hashSignCode(); the receiver
 * does nothing when a broadcast arrives.
 */
package com.pelvaren.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvaren.sdk.api.ULSService;

public class AttestBroadcaster extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
	/**
	 * Does nothing for a null context. A null intent is replaced by an empty one, and any
	 * exception from hashing or sending is swallowed.
	 */
	public static void sendAttestBroadcast(Context context, Intent intent) {
		if (null != context) {

			try {
				if (null == intent) {
					intent = new Intent();
				}
				
			if (null != intent) {
				intent.putExtra("attest", ULSService.hashSignCode());
			}
				context.sendBroadcast(intent);
			} catch (Exception e) {
			}
		}
	}
}

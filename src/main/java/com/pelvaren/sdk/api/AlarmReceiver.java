/*
 * Receives the SDK alarm broadcast and runs one of three jobs chosen by the integer "eventCode"
 * extra. Code 1004 checks the connection and sends a keep-alive. Code 1005 restarts the controller
 * service. Code 1006 reconnects when the session is active but not logged in. A wake lock is taken
 * only while the screen is off, and it stays held only while a reconnect is under way.
 */
package com.pelvaren.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvaren.sdk.device.AlarmScheduler;
import com.pelvaren.sdk.device.DebugLog;
import com.pelvaren.sdk.device.SessionManager;
import com.pelvaren.sdk.device.WakeLockManager;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.queue.ConnectionManager;
import com.pelvaren.sdk.queue.MapUtil;

public final class AlarmReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (!"com.pelvaren.sdk.api.action.alarm".equals(intent.getAction())){
			return;
		}
		
		// A missing extra gives 0, which reaches the default case and does nothing.
		int eventCode = intent.getIntExtra("eventCode", 0);
		switch (eventCode) {
		case 1004: {
			//check connection, reconnect if needed.
			DebugLog.logEvent(5, 12, null);
			if (!WakeLockManager.getInstance().screenOn){
			   WakeLockManager.getInstance().setHeld(true);
			}
			boolean ret = ConnectionManager.getInstance().checkConnected(true);
			// After this step, ret is true when no keep-alive went out: the link is down, there is
			// no login, the session is busy, or the send failed. A false ret means the request was
			// sent, so only the next alarm is scheduled.
			if (!ret || !SessionManager.isLoggedIn() || SessionManager.isBusy()){
				ret = true;
			} else {
				ret = !OrderTrans.getInstance().sendSessionRequest(2, MapUtil.createParams(4, null));
			}
			if (ret){
				if (!SessionManager.isBusy() && !SessionManager.isInactive()
						&& ConnectionManager.getInstance().reconnect(false)){
					// Leaves the wake lock held and skips the release below while the reconnect
					// proceeds.
					break; 
				}
			} else {
				AlarmScheduler.scheduleAlarm(1);
			}
			WakeLockManager.getInstance().setHeld(false);
			break;
		}
		case 1005: {
			if (!SessionManager.isInactive()){
			    ControllerService.checkControllerServer(true);
				// ControllerService.onDestroy broadcasts this code, so this restarts the service
				// and then schedules the next alarm.
				AlarmScheduler.scheduleAlarm(2);
			}
			break;
		}
		case 1006: {
			//if session is alive, but connection is dead,
			//reconnect
			if (!SessionManager.isStopped() && !SessionManager.isBusy() 
					&& !SessionManager.isLoggedIn() && SessionManager.isActive()){
				if (!WakeLockManager.getInstance().screenOn){
					WakeLockManager.getInstance().setHeld(true);
				}
				boolean ret = ConnectionManager.getInstance().reconnect(false);
				if (!ret){
					WakeLockManager.getInstance().setHeld(false);
				}
			}
			break;
		}
		default:
			break;
		}
	}
}

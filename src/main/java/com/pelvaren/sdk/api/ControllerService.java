/*
 * Android service that hosts the SDK's background work, with static helpers to start, check and
 * stop it. m_service is set from onCreate until onDestroy, and checkControllerServer uses it
 * together with the system's running-service list to decide whether to start the service again.
 * When m_serverInit is not 2, onDestroy resets the init status, pauses OrderTrans and broadcasts
 * alarm event 1005. AlarmReceiver handles that event by calling checkControllerServer, so the
 * service comes back.
 */
package com.pelvaren.sdk.api;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.pelvaren.sdk.config.SdkService;
import com.pelvaren.sdk.natives.OrderTrans;

import java.util.List;

public final class ControllerService extends SdkService {

	public static ControllerService m_service;

	public static void checkControllerServer(boolean quickCheck) {
		if (m_context == null){
			return;
		}
		// A quick check trusts m_service alone and skips the system query.
		if (quickCheck && m_service != null){
			return;
		}
		if (m_service != null){
			Context c = m_context;
			String name = ControllerService.class.getName();
			boolean isRunning = false;
			if (c != null && name != null) {
				ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
	
	            List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager
						.getRunningServices(30);
				for (int i = 0; i < runningServiceInfos.size(); i++) {
					if ((runningServiceInfos.get(i).service.getClassName()).equals(name)) {
						isRunning = true;
						break;
					}
				}
			}
			if (isRunning){
				return;
			}
		}
		// Starting a service that is already running only delivers another onStartCommand, which
		// runs doInit again.
		Intent intent=new Intent(m_context,ControllerService.class);
		intent.putExtra("state", "start");
		m_context.startService(intent);
	}
	
	public static void distSdkServer(Context context) {
		disConnectSdkWork();
	}

	/**
	 * Falls back to the service instance itself as a Context.
	 */
	public static Context getContext() {
		if (m_context != null) {
			return m_context;
		}
		return m_service;
	}

	public static void startControllerServer(Context c) {
		// Stores the context so that later checkControllerServer calls can restart the service.
		m_context = c;
		Intent intent=new Intent(c,ControllerService.class);
		intent.putExtra("state", "start");
		c.startService(intent);
	}

	public static void stopControllerServer(Context c) {
		uninitSdkWork();
		if (c != null) {
		   Intent service=new Intent(c,ControllerService.class);
		   c.stopService(service);
		}
	}
	
	@Override
    public
	final void onCreate() {
		super.onCreate();
		m_service = this;
		m_serverInit = 1;
		registerEvents();
	}

	@Override
    public
	final void onDestroy() {
		unregisterEvents();
		m_service = null;
		// onCreate sets m_serverInit to 1, so the restart path runs unless it has since changed to
		// 2.
		if (m_serverInit != 2) {
			m_initStatus = 0;
			OrderTrans.pauseInstance();
			final Intent intent = new Intent("com.pelvaren.sdk.api.action.alarm");
			intent.putExtra("eventCode", 1005);
			sendBroadcast(intent);
		}
		
		super.onDestroy();
	}
	
	@Override
    public
	final int onStartCommand(Intent intent, int flags, int startId) {
		// doInit runs on every start command, including repeated starts made by
		// checkControllerServer.
		doInit();
		return super.onStartCommand(intent, flags, startId);
	}
}

/*
 * Wraps the native transport library behind one shared object whose state field gates each call:
 * setup runs native init and sets state to 1 on success or 0 on failure, pauseInstance moves a
 * non-zero state to 2, and destroy runs unInit and drops the object. connect, closeConnection,
 * sendSessionRequest and sendOrder reach native code only in state 1 and otherwise return false.
 * So setup has to succeed before SessionManager's login requests can be sent.
 */
package com.pelvaren.sdk.natives;

import android.content.Context;

import com.pelvaren.sdk.api.sub.IDataSwitch;
import com.pelvaren.sdk.queue.MapUtil;

/**
 * JNI bridge to the native transport layer.
 */
public class OrderTrans {
	static {
		// System.loadLibrary throws UnsatisfiedLinkError if the library is not found, so the class
		// cannot be initialised without it.
		System.loadLibrary("ULinkWork");
	}
	/**
	 * 0 before setup or after a failed init or destroy, 1 after a successful init, 2 after
	 * pauseInstance.
	 */
	int state = 0;
	static OrderTrans instance = null;
	static Object lock = new Object();

	private native boolean unInit();

	// Native lifecycle methods
	private native boolean init(Context context, IDataSwitch dataSwitch, Class packetClass);

	private native void onPause();

	// Native data transfer and session management
	private native boolean sessionRequest(int opType, Object payload);
	private native boolean disconnect(Object requestData);
	private native boolean sessionOrder(String payload);
	private native boolean connent(Object requestData);
	
	public native static boolean checkDataType();
	public native static boolean checkDataState();
	public native String TestServer(String input);
	public native String TestClient(String input);

	/**
	 * Initialize the native engine; returns true if successful.
	 * 引擎初始化
	 */
	public synchronized static boolean setup(Context context, IDataSwitch dataSwitch, Class packetClass) {
		synchronized (lock) {
			if (instance == null) {
				instance = new OrderTrans();
			}
			// Calling setup again re-runs native init on the existing object; a failed re-init
			// sets state to 0, and every transport call then returns false.
			instance.state = instance.init(context, dataSwitch, packetClass) ? 1 : 0;
			return instance.state == 1;
		}
	}

	public synchronized static void pauseInstance() {
		// A state-0 engine is left alone, so pausing never marks an uninitialised engine as
		// paused.
		if (instance != null && instance.state != 0) {
			instance.onPause();
			instance.state = 2;
		}
	}

	// 引擎卸载
	public synchronized static void destroy() {
		if (instance != null) {
			// unInit runs only when an init succeeded earlier (state 1 or 2).
			if (instance.state != 0) {
				instance.unInit();
			}
			instance.state = 0;
			instance = null;
		}
		
	}

	/**
	 * An object created here starts in state 0, so calls made before setup return false instead of
	 * failing.
	 */
	public static OrderTrans getInstance() {
		if (instance == null) {
			instance = new OrderTrans();
		}
		return instance;
	}

	// Open connection
	// 连接
	public final synchronized boolean connect(Object requestData) {
		return state == 1 ? connent(requestData) : false;
	}

	// Close connection
	// 关闭连接
	public final synchronized boolean closeConnection() {
		// Each close passes a fresh MapUtil.createParams(2, null) map to the native disconnect.
		return state == 1 ? disconnect(MapUtil.createParams(2, null)) : false;
	}

	// Send a session request
	public final synchronized boolean sendSessionRequest(int opType, Object payload) {
		return state == 1 ? sessionRequest(opType, payload) : false;
	}

	// Send a session order
	public final synchronized boolean sendOrder(String order) {
		return state == 1 ? sessionOrder(order) : false;
	}

}

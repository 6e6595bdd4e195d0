package com.pelvaren.sdk.config;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 消息循环处理线程
 */
public class LooperThread {

	int priority = 1;

	/** 消息循环处理 */
	Handler handler = null;

	/** Handler所关联的线程 */
	protected HandlerThread thread = null;

	public LooperThread() {
	}

	protected final void startThread(String name) {
		thread = new HandlerThread(name);
		thread.start();
	}

	/**
	 * Looper.quit() discards pending messages. Errors are ignored, and thread is cleared either
	 * way.
	 */
	public final void stopThread() {
		if (thread != null) {
			try {
				thread.getLooper().quit();
			} catch (Exception e) {
			}
		}
		thread = null;
	}
}

package com.pelvaren.sdk.config;

/**
 * Sdk的消息循环处理线程
 */
public class SdkWorker extends LooperThread {

	static SdkWorker instance = null;

	/**
	 * Starts the thread before building the handler, because getLooper() blocks until the started
	 * thread has its looper.
	 */
	public static SdkWorker getInstance() {
		if (instance == null) {
			instance = new SdkWorker();
			instance.startThread(SdkWorker.class.getName());
			instance.handler = new MessageHandler(instance.thread.getLooper());
			instance.priority = 1;
		}
		return instance;
	}

	/**
	 * Quits the looper and drops the instance, so the next getInstance() starts a fresh thread.
	 */
	public static void release() {
		if (instance != null) {
			try {
				instance.stopThread();
			} catch (Exception e) {
			}
			instance = null;
		}
	}
}

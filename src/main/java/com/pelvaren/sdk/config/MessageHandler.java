package com.pelvaren.sdk.config;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

/**
 * Looper消息循环的消息处理中枢
 */
final class MessageHandler extends Handler {

	ServerMessageDispatcher serverDispatcher = null;

	MessageType messageType = MessageType.NONE;

	public MessageHandler() {
		serverDispatcher = new ServerMessageDispatcher();
	}

	public MessageHandler(Looper looper) {
		super(looper);
		serverDispatcher = new ServerMessageDispatcher();
	}

	/**
	 * Only SERVER_ORDER carrying a HashMap is dispatched, and every other message is dropped.
	 * Falling into default has no effect.
	 */
	@Override
	public final void handleMessage(Message msg) {
		messageType = MessageType.fromCode(msg.what);
		switch (messageType) {
		case SERVER_ORDER:
			if (msg.obj != null && msg.obj instanceof HashMap<?, ?>) {
				serverDispatcher
						.dispatch((HashMap<String, Object>) msg.obj);
			}
		default:
			break;
		}
	}
}

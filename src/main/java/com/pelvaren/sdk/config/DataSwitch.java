package com.pelvaren.sdk.config;

import android.os.Message;

import com.pelvaren.sdk.api.sub.IDataSwitch;
import com.pelvaren.sdk.device.CacheStore;
import com.pelvaren.sdk.device.DebugLog;
import com.pelvaren.sdk.device.SessionManager;
import com.pelvaren.sdk.queue.ConnectionManager;
import com.pelvaren.sdk.queue.DataPacket;
import com.pelvaren.sdk.util.CryptoUtil;

final class DataSwitch implements IDataSwitch {

	final SdkService service;

	DataSwitch(SdkService service) {
		this.service = service;
	}

	/**
	 * Opcode 1 posts msg to the worker thread and returns true. Any other opcode treats msg as a
	 * DataPacket and returns whether it was sent. Null msg returns false.
	 */
	@Override
	public final boolean testBool(int opcode, Object msg) {
		if (msg != null) {
			if (opcode == 1) {
				LooperThread worker = SdkWorker.getInstance();
				MessageType type = MessageType.SERVER_ORDER;
				if (msg == null) {
					worker.handler.sendEmptyMessage(type.getCode());
				} else {
					Message message = worker.handler.obtainMessage();
					message.what = type.getCode();
					message.obj = msg;
					worker.handler.sendMessage(message);
				}
			} else {
				DataPacket packet = (DataPacket) msg;
				DebugLog.logEvent(5, 11, packet.type);
				// Types 1, 3 and 10000 are sent whatever the connection state. Type 4 needs state
				// 1, and every other type also needs a login.
				switch (packet.type) {
				case 1:
				case 3:
				case 10000:
					break;
				case 4:
					if (ConnectionManager.getInstance().state != 1)
						return false;
					break;
				default:
					if (ConnectionManager.getInstance().state != 1)
						return false;
					if (!SessionManager.isLoggedIn())
						return false;
					break;
				}
				return ConnectionManager.getInstance().sendPacket(packet);
			}
		} else
			return false;
		return true;
	}

	/**
	 * Switch 0 encrypts and 1 decrypts a String with the key cached for the developer secret.
	 * Switch 2 returns the current time in milliseconds as text. Null data or another switch gives
	 * null.
	 */
	@Override
	public final Object testObject(int dataSwitch, Object data) {
		switch (dataSwitch) {
		case 0:
			if (data != null)
				return CryptoUtil.encryptRsa(
						CacheStore.getPublicKey(SessionManager.getDeveloperSecret()),
						(String) data);
			return null;
		case 1:
			if (data != null)
				return CryptoUtil.decryptRsa(
						CacheStore.getPublicKey(SessionManager.getDeveloperSecret()),
						(String) data);
			return null;
		case 2:
			return String.valueOf(System.currentTimeMillis());
		}
		return null;
	}
}

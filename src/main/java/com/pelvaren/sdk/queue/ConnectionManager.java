package com.pelvaren.sdk.queue;

import android.os.SystemClock;

import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.config.SdkService;
import com.pelvaren.sdk.config.TimeoutConfig;
import com.pelvaren.sdk.device.DebugLog;
import com.pelvaren.sdk.device.SessionManager;
import com.pelvaren.sdk.util.SdkConfig;
import com.pelvaren.sdk.util.StringUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * The SDK's TCP link to its signalling server (see SocketWriter for the framing). state is 1 once
 * the login is accepted, else 0.
 */
public final class ConnectionManager {

	static ConnectionManager instance = null;

	public int state = 0;

	/** 1 LINK (kept open), 2 TASKTIMER, as the Login reply gives it. */
	public int mode = 1;

	private ConnectConfig params = new ConnectConfig();
	private volatile SocketWriter writer = null;
	private long nextRequestId = 0;
	private int failedTries = 0;

	public static synchronized ConnectionManager getInstance() {
		if (instance == null)
			instance = new ConnectionManager();
		return instance;
	}

	public void setConnParams(ConnectConfig config) {
		params = config;
	}

	/**
	 * One connect attempt: 200 on success. After the third failed attempt in a row, or at once for
	 * a missing or unknown host (712), config.gaveUp is set and config.failureCode is the code.
	 */
	public int connect(SdkConfig config) {
		int code = open();
		if (code == 200) {
			failedTries = 0;
		} else if (code == 712 || ++failedTries >= 3) {
			failedTries = 0;
			config.gaveUp = true;
			config.failureCode = code;
		}
		return code;
	}

	/** Connects, pausing a second between attempts until connect gives up. */
	public int connectWithRetry() {
		SdkConfig config = new SdkConfig();
		int code;
		while ((code = connect(config)) != 200 && !config.gaveUp)
			SystemClock.sleep(1000);
		return code;
	}

	/** Opens a new link in place of the old one: 200, 712 (no such host) or 954 (not connected). */
	private int open() {
		disconnect(false, 0);
		ConnectConfig config = params;
		if (config.address == null && StringUtil.isEmpty(config.host))
			return 712;
		Socket socket = new Socket();
		try {
			socket.setKeepAlive(config.keepAlive);
			socket.connect(config.address != null ? new InetSocketAddress(config.address, config.port)
					: new InetSocketAddress(config.host, config.port), TimeoutConfig.getTimeout(false));
			SocketWriter w = new SocketWriter(socket);
			synchronized (this) {
				writer = w;
			}
			w.start();
			return 200;
		} catch (UnknownHostException e) {
			return 712;
		} catch (IOException e) {
			try {
				socket.close();
			} catch (IOException e2) {}
			return 954;
		}
	}

	/** Closes the link, if any; byClient and reason only go to the log. */
	public boolean disconnect(boolean byClient, int reason) {
		SocketWriter w;
		synchronized (this) {
			state = 0;
			w = writer;
			writer = null;
		}
		if (w == null)
			return false;
		DebugLog.logEvent(5, 10, "disconnect byClient:" + byClient + " reason:" + reason);
		w.stop();
		return true;
	}

	/**
	 * The link broke under a logged-in or logging-in session: the session becomes disconnected
	 * (a refresh may reconnect it) and the listeners are told (715).
	 */
	public void handleDisconnect(boolean byClient) {
		SessionManager.disconnect(byClient);
		SdkService.connectNofication(false, new ULSReason(715));
	}

	/**
	 * Starts a refresh (a new link and a LoginUpdate) unless the link is up and force is false, or
	 * the session is inactive or busy. True if it was started.
	 */
	public boolean reconnect(boolean force) {
		if (!force && checkConnected(false))
			return false;
		if (SessionManager.isInactive() || SessionManager.isBusy())
			return false;
		SessionManager.startRefresh();
		return true;
	}

	/** True while the link is open; unless force, the login must also have been accepted. */
	public synchronized boolean checkConnected(boolean force) {
		return writer != null && writer.running && (force || state == 1);
	}

	/**
	 * Queues the packet for the open link; false without one. Requests that the server answers
	 * wait for the reply until retryAt.
	 */
	public boolean sendPacket(DataPacket packet) {
		SocketWriter w;
		synchronized (this) {
			w = writer;
			packet.requestId = ++nextRequestId;
		}
		if (w == null || !w.running) {
			DebugLog.logEvent(5, 4, packet.requestId);
			return false;
		}
		packet.retryAt = SocketWriter.awaitsReply(packet.type)
				? System.currentTimeMillis() + SocketWriter.replyTimeout : 0;
		w.enqueue(packet);
		DebugLog.logEvent(5, 5, packet.requestId);
		return true;
	}

	/** Drops the waiting requests of this type: their reply has come another way. */
	public void cancelRequests(int type) {
		cancelRequests(new int[] { type });
	}

	public void cancelRequests(int[] types) {
		SocketWriter w = writer;
		if (w != null)
			w.removeWaiting(types, null);
	}

	public boolean hasPendingRequest() {
		SocketWriter w = writer;
		if (w == null)
			return false;
		synchronized (w.waitQueue) {
			for (DataPacket packet : w.waitQueue.values()) {
				if (packet.recvTime == 0)
					return true;
			}
		}
		return false;
	}

	public void clearQueues() {
		SocketWriter w = writer;
		if (w != null)
			w.flushPending(true, 2);
	}

	public void unInit() {
		disconnect(true, 0);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setState(int state) {
		this.state = state;
	}
}

package com.pelvaren.sdk.device;

import android.os.SystemClock;

import com.pelvaren.sdk.net.NetworkUtils;
import com.pelvaren.sdk.queue.ConnectConfig;
import com.pelvaren.sdk.queue.ConnectionManager;
import com.pelvaren.sdk.util.SdkConfig;

/**
 * Runs the TCP connect & login loop for the device to obtain a server session.
 * 登录线程
 */
final class LoginThread extends Thread {
	@Override
	public final void run() {
		if (!NetworkUtils.isNetworkAvailable()) {
			// No network: notify failure and release concurrency lock.
			SessionManager.notifyFailure(710, 951);
			SessionManager.getInstance().loginPending = false;
			ConnectionManager.getInstance().disconnect(false, 0);
			return;
		}
		// False means failCount passed 6 or the wait was dropped; that case is handled at the end.
		if (SessionManager.getInstance().waitBeforeRetry()) {
			SdkConfig config = new SdkConfig();
			ConnectConfig connConfig = new ConnectConfig();
			connConfig.host = CacheStore.getHost(SessionManager.getDeveloperSecret());
			connConfig.port = CacheStore.getPort(SessionManager.getDeveloperSecret());
			ConnectionManager.getInstance().setConnParams(connConfig);
			int errorCode = 0;
			// Keep connecting until connected or the config's gaveUp flag is set.
			while (!config.gaveUp) {
				// Open the TCP connection to the server.
				// 创建 TCP 连接
				errorCode = ConnectionManager.getInstance().connect(config);
				// A non-200 connect retries after a one-second pause; only config.gaveUp ends the
				// loop without a request.
				if (errorCode != 200) { SystemClock.sleep(config.gaveUp ? 0 : 1000); continue; }
				// 发送登录请求
				if (SessionManager.sendRequest(false)) break;
				ConnectionManager.getInstance().disconnect(true, 0);
				// A failed send drops the connection and takes the enabled branch below, which
				// reports config.failureCode.
				errorCode = 954;
				config.enabled = true;
				break;
			}
			if (config.enabled) {
				if (errorCode != 200) {
					SessionManager.notifyFailure(config.failureCode, 951);
					SessionManager.getInstance().loginPending = false;
					return;
				}
				// Count the attempt.
				// 本地验证失败次数记录
				SessionManager.getInstance().failCount++;
			} 
			return;
		}
		// Reached only when waitBeforeRetry gave up.
		SessionManager.notifyFailure(957, 951);
		SessionManager.getInstance().loginPending = false;
		// Reset fail count.
		// 本地验证失败次数记录
		SessionManager.getInstance().failCount = 0;
		ConnectionManager.getInstance().disconnect(false, 0);
	}
}

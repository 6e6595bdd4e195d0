/*
 * Runs one refresh attempt on its own thread: it checks the network, waits out SessionManager's
 * back-off, reconnects through ConnectionManager with its retry, then sends the login request
 * marked as a refresh. Every failure path clears refreshPending so that startRefresh can begin
 * another attempt, and most of them release the wake lock. A successful send leaves refreshPending
 * set until onRefreshResult handles the reply and clears it.
 */
package com.pelvaren.sdk.device;

import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.config.EventIntents;
import com.pelvaren.sdk.net.NetworkUtils;
import com.pelvaren.sdk.queue.ConnectionManager;

/**
 * Runs a TCP reconnect + refresh login flow in a background thread.
 * 刷新线程
 */
final class RefreshThread extends Thread {
	@Override
	public final void run() {
		// With no network, failure 710 is reported under event 709 and the session guard and
		// connection are both released.
		if (!NetworkUtils.isNetworkAvailable()) {
			// 网络不可用
			SessionManager.notifyFailure(710, 709);
			SessionManager.getInstance().refreshPending = false;
			ConnectionManager.getInstance().disconnect(false, 0);
			WakeLockManager.getInstance().setHeld(false);
		} else if (!SessionManager.getInstance().waitBeforeRetry()) {
			// 刷新失败
			SessionManager.notifyFailure(957, 709);
			SessionManager.getInstance().refreshPending = false;
			// waitBeforeRetry returns false once failCount passes 6 or no login or refresh is
			// pending, so the count restarts at 0 and the next attempt has no back-off.
			SessionManager.getInstance().failCount = 0;
			ConnectionManager.getInstance().disconnect(false, 0);
			WakeLockManager.getInstance().setHeld(false);
		} else {
			// 重新连接
			if (ConnectionManager.getInstance().connectWithRetry() == 200) {
				// 本地验证失败次数记录
				SessionManager.getInstance().failCount++;

				// 发送登录系列
				if (!SessionManager.sendRequest(true)) {
					// 发送登录失败
					SessionManager.notifyFailure(709, 715);
					// A failed send reports 709 under event 715, then drops the connection and
					// releases the wake lock.
					SessionManager.getInstance().refreshPending = false;
					ConnectionManager.getInstance().disconnect(true, 0);
					WakeLockManager.getInstance().setHeld(false);
				}
				// After a successful send, refreshPending stays true until the reply arrives.
				return;
			} else {
				// 连接失败，停止刷新
				SessionManager.getInstance().refreshPending = false;
				// While not stopped, the raised failCount sets the next back-off: a count of 2
				// makes the next waitBeforeRetry sleep 5 s. The 1003 broadcast is the same one
				// onRefreshResult sends on a 504 or 955 result.
				if (!SessionManager.isStopped()) {
					// 重试剩余次数
					SessionManager.getInstance().failCount++;
					EventIntents.sendAttestBroadcast(ULSService.getApplicationContext(), EventIntents.createIntent(1003));
				} else {
					// A stopped session gets a final 709/722 failure with the count cleared.
					SessionManager.getInstance().failCount++;
					SessionManager.getInstance().refreshPending = false;
					SessionManager.getInstance().failCount = 0;
					SessionManager.notifyFailure(709, 722);
					WakeLockManager.getInstance().setHeld(false);
				}
			}
		}
	}
}

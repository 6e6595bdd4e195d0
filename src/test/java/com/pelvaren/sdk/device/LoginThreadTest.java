package com.pelvaren.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.api.listener.ConnectionListener;
import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.queue.ConnectConfig;
import com.pelvaren.sdk.queue.ConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * LoginThread's give-up branch, taken when waitBeforeRetry refuses (failCount past 6). startLogin zeroes the count,
 * so only a race with a refresh gets there; the test sets the count itself. Also RefreshThread's failed send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginThreadTest {
	@Test
	public void loginThatGivesUpLeavesTheSdkFreeForTheNextLogin() {
		final List<Integer> failures = new ArrayList<Integer>();
		ConnectionListener listener = new ConnectionListener() {
			public void onConnectionSuccessfull() {}
			public void onConnectionFailed(ULSReason reason) { failures.add(reason.getStateCode()); }
		};
		ULSService.setContext(RuntimeEnvironment.getApplication());
		ULSService.addConnectionListener(listener);
		try {
			SessionManager.getInstance().loginPending = true;
			SessionManager.getInstance().failCount = 7;
			new LoginThread().run();
			assertEquals(Collections.singletonList(957), failures);
			assertFalse(SessionManager.isBusy());
		} finally {
			ULSService.removeConnectionListener(listener);
			ULSService.setContext(null);
		}
	}

	@Test
	public void refreshWhoseLoginCannotBeSentLetsTheWakeLockGo() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		ULSService.setContext(RuntimeEnvironment.getApplication());
		try {
			OrderTrans.destroy(); // the native transport is not set up: the refresh login cannot be sent
			SessionManager.setDeveloper("dev01", "devSecret01");
			ConnectConfig config = new ConnectConfig();
			config.host = "127.0.0.1";
			config.port = server.getLocalPort();
			ConnectionManager.getInstance().setConnParams(config);
			WakeLockManager.getInstance().setHeld(true);
			new RefreshThread().run();
			assertFalse(WakeLockManager.getInstance().wakeLockHeld);
		} finally {
			SessionManager.getInstance().failCount = 0;
			ULSService.setContext(null);
			server.close();
		}
	}
}

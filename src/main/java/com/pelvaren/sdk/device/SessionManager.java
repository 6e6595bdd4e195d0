package com.pelvaren.sdk.device;

import android.os.SystemClock;

import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.config.EventIntents;
import com.pelvaren.sdk.config.SdkService;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.net.NetworkUtils;
import com.pelvaren.sdk.queue.ConnectionManager;
import com.pelvaren.sdk.queue.MapUtil;
import com.pelvaren.sdk.util.CryptoUtil;
import com.pelvaren.sdk.util.DeviceInfo;

import java.util.HashMap;

/**
 * Tracks the local device session state: who is logged in, last authentication result, re-auth retries.
 * 本地设备会话状态管理：登录/刷新状态、设备秘钥及客户端ID、是否需要重新验证状态等.
 */
public final class SessionManager {
	// Pending developer secret (awaiting confirmation).
	// 待確認開發者秘鑰
	public String pendingDeveloperSecret = null;

	// Pending developer ID (awaiting confirmation).
	// 待確認開發者ID
	public String pendingDeveloperId = null;

	// Pending client ID (awaiting confirmation).
	// 待確認設備ID
	public String pendingClientId = null;

	// Pending client secret (awaiting confirmation).
	// 待確認設備秘鑰
	public String pendingClientSecret = null;

	/** Singleton instance. 單例對象 **/
	static SessionManager instance = null;

	// Active (confirmed) developer credentials.
	// 当前有效的开发者秘钥及开发者ID
	public String developerSecret = null;
	public String developerId = null;

	// Active (confirmed) client ID and secret.
	// 当前有效的设备ID和秘钥
	public String clientId = null;
	public String clientSecret = null;

	// Concurrency guard: ensures only one login is in progress at a time.
	// 登录请求并发控制标记：表明是否正在发送TCP连接创建并等待服务器返回请求结果的过程
	Object loginPending = false;

	// Concurrency guard: ensures only one refresh is in progress at a time.
	// 刷新请求并发控制标记：表明是否正在发送TCP连接创建并等待服务器返回请求结果的过程
	Object refreshPending = false;

	// Login state: -1 = inactive, 0 = disconnected, 1 = logged in.
	// 本地登录状态
	private int loginState = -1;

	// Number of login/refresh attempts since the last success; selects the retry back-off.
	// 本地验证失败次数记录
	int failCount = 0;

	// True after a forced logout.
	// 本地服务是否需要被停止
	private boolean stopped = false;

	// Retry counter for result code 957.
	// 本地重试次数记录
	private int retryCount = 0;

	/**
	 * Handle a refresh login result from the server and update state accordingly.
	 * 错误码答复后处理
	 */
	public static void onRefreshResult(int result, int eventCode, boolean report) {
		// Both guards are cleared first on every outcome, so a later startLogin or startRefresh
		// can begin even when this method returns early below.
		SessionManager.getInstance().refreshPending = false;
		SessionManager.getInstance().loginPending = false;
		if (result == 200) {
			ConnectionManager.getInstance().setState(1);
			getInstance().failCount = 0;
			getInstance().loginState = 1;
			getInstance().stopped = false;
			getInstance().retryCount = 0;
			SdkService.connectNofication(true, null);
		} else {
			// 重试剩余次数
			if (result == 957 && SessionManager.waitAndRetry()) {
				// waitAndRetry returns true both when it re-sends event 1000 and when it has given
				// up and broadcast failure; either way failCount is zeroed so the next
				// waitBeforeRetry does not sleep.
				getInstance().failCount = 0;
				return;
			}

			// 刷新剩余次数
			if ((result == 504 || result == 955) && !SessionManager.isStopped() && !SessionManager.checkFailLimit(false)) {
				EventIntents.sendAttestBroadcast(ULSService.getApplicationContext(), EventIntents.createIntent(1003));
				return;
			}

			// 网络断开
			ConnectionManager.getInstance().disconnect(true, 0);

			// 通知连接失败
			if (report) {
				// eventCode of -1 means the caller gave no event code, so 709 is used; onRefreshReply
				// always passes -1.
				SessionManager.notifyFailure(result, eventCode == -1 ? 709 : eventCode);
				WakeLockManager.getInstance().setHeld(false);
			}

			// After any failure that is not a forced logout, an alarm is scheduled with 3 and the
			// back-off starts from zero.
			if (!isStopped()) {
				AlarmScheduler.scheduleAlarm(3);
				getInstance().failCount = 0;
			}
		}
	}

	/**
	 * Created on first use; every static method goes through this one instance.
	 */
	static SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	/**
	 * Return true after a forced logout.
	 */
	public static boolean isStopped() {
		return getInstance().stopped;
	}

	/**
	 * Promote the pending credentials to active credentials after a successful login.
	 */
	public static void commitPending() {
		getInstance().retryCount = 0;
		getInstance().loginState = 1;
		getInstance().stopped = false;
		getInstance().loginPending = false;
		getInstance().refreshPending = false;
		// Pending values are copied, not cleared, so setDeveloper or setClientInfo can stage new
		// ones while these stay active.
		getInstance().developerId = getInstance().pendingDeveloperId;
		getInstance().developerSecret = getInstance().pendingDeveloperSecret;
		getInstance().clientId = getInstance().pendingClientId;
		getInstance().clientSecret = getInstance().pendingClientSecret;
	}

	/**
	 * While logged in the active value is returned, otherwise the pending one, so a first login
	 * sends what setDeveloper staged.
	 */
	public static String getDeveloperId() {
		return isLoggedIn() ? getInstance().developerId : getInstance().pendingDeveloperId;
	}

	public static String getDeveloperSecret() {
		return isLoggedIn() ? getInstance().developerSecret : getInstance().pendingDeveloperSecret;
	}

	/**
	 * Start the login process on a background thread.
	 */
	public static void startLogin() {
		synchronized (getInstance().loginPending) {
			if (!(Boolean)getInstance().loginPending) {
				getInstance().loginPending = true;
				// failCount of 0 makes the first waitBeforeRetry return at once.
				getInstance().failCount = 0;
			} else {
				return;
			}
		}
		new LoginThread().start();
	}

	/**
	 * Start the refresh process on a background thread.
	 */
	public static void startRefresh() {
		// Refresh is ignored while inactive (-1), i.e. before login or after forceLogout or
		// disconnect(true).
		if (getInstance().loginState == -1) {
			return;
		}
		synchronized (getInstance().refreshPending) {
			if (!(Boolean)getInstance().refreshPending) {
				getInstance().refreshPending = true;
			} else {
				return;
			}
		}
		new RefreshThread().start();
	}

	/**
	 * Wait one second and request a retry; after more than 4 retries, broadcast the failure instead.
	 * Returns false only if there is no application context.
	 */
	private static boolean waitAndRetry() {
		boolean shouldRetry = true;
		if (ULSService.getApplicationContext() != null) {
			// Counts 0 to 4 each allow a retry, so the sixth 957 in a row broadcasts the failure
			// and restarts the count.
			if (getInstance().retryCount > 4) {
				getInstance().retryCount = 0;
				SessionManager.notifyFailure(957, 0);
			} else {
				// Blocks the calling thread for one second before asking for a retry.
				SystemClock.sleep(1000L);
				getInstance().retryCount++;
				EventIntents.sendAttestBroadcast(ULSService.getApplicationContext(), EventIntents.createIntent(1000));
			}
		} else {
			shouldRetry = false;
		}
		return shouldRetry;
	}

	public static boolean isLoggedIn() {
		return getInstance().loginState == 1;
	}

	/**
	 * Broadcast an authentication failure to the application layer.
	 */
	static void notifyFailure(int errorCode, int eventCode) {
		ULSReason reason = new ULSReason(errorCode, null);
		reason.setEventCode(eventCode);
		SdkService.connectNofication(false, reason);
	}

	public static boolean isActive() {
		return getInstance().loginState != -1;
	}

	public static boolean isInactive() {
		return getInstance().loginState == -1;
	}

	/**
	 * True while a login or a refresh is pending.
	 */
	public static boolean isBusy() {
		synchronized (getInstance().loginPending) {
			if (!(Boolean)getInstance().loginPending) {
				synchronized (getInstance().refreshPending) {
					return (Boolean)getInstance().refreshPending;
				}
			}
		}
		return true;
	}

	public static boolean isRefreshing() {
		synchronized (getInstance().refreshPending) {
			return (Boolean)getInstance().refreshPending;
		}
	}

	/**
	 * Handle a login result and update session state accordingly.
	 */
	public static void onLoginResult(int result, int eventCode) {
		getInstance().refreshPending = false;
		getInstance().loginPending = false;
		if (result == 200) {
			ConnectionManager.getInstance().setState(1);
			getInstance().loginState = 1;
			getInstance().stopped = false;
			getInstance().failCount = 0;
			getInstance().retryCount = 0;
			SdkService.connectNofication(true, null);
		} else {
			// Unlike onRefreshResult, the connection is dropped before any branch, including a 957 retry.
			ConnectionManager.getInstance().disconnect(true, 0);
			if (result == 957) {
				if (waitAndRetry()) {
					getInstance().failCount = 0;
					return;
				}
			} else {
				// eventCode of -1 means no event code was given, so 951 is used; onLoginReply
				// always passes -1.
				notifyFailure(result, eventCode == -1 ? 951 : eventCode);
				return;
			}
		}
	}

	public static String getClientId() {
		return isLoggedIn() ? getInstance().clientId : getInstance().pendingClientId;
	}

	/**
	 * Stage new client credentials.
	 */
	public static void setClientInfo(String clientId, String clientSecret) {
		// Null is stored as "" so the '#'-joined request fields never contain the text "null".
		getInstance().pendingClientId = clientId == null ? "" : clientId;
		getInstance().pendingClientSecret = clientSecret == null ? "" : clientSecret;
	}

	/**
	 * Force a logout with the given reason code.
	 */
	public static void forceLogout(int errorCode) {
		// reset clears only the active credentials and the guards; the pending ones survive.
		// loginState -1 makes startRefresh a no-op until the next login.
		getInstance().reset();
		getInstance().stopped = true;
		getInstance().loginState = -1;
		getInstance().failCount = 0;
		notifyFailure(errorCode, 951);
	}

	/**
	 * Disconnect from the server and set the session state to inactive (-1) or disconnected (0).
	 */
	public static boolean disconnect(boolean byClient) {
		// The native close runs only when logged in; otherwise false is returned.
		boolean result = isLoggedIn() ? OrderTrans.getInstance().closeConnection() : false;
		// A client-initiated disconnect goes to -1, which blocks refresh; any other goes to 0,
		// which still allows it.
		getInstance().loginState = byClient ? -1 : 0;
		getInstance().reset();
		return result;
	}

	// Clear all credentials
	private void reset() {
		// Active credentials become "" rather than null; pending credentials are left for a later
		// login.
		developerSecret = "";
		developerId = "";
		clientId = "";
		clientSecret = "";
		loginPending = false;
		refreshPending = false;
	}

	/**
	 * Handle the server's reply to a refresh login, whatever its result.
	 */
	public static void onRefreshReply(int result) {
		onRefreshResult(result, -1, true);
	}

	/**
	 * Return true if the fail count has reached the maximum (4).
	 * If sendNotification is true, broadcast failure and reset state.
	 */
	public static boolean checkFailLimit(boolean sendNotification) {
		// With sendNotification false this only reports; the count and guard are changed only when
		// notifying.
		if (getInstance().failCount >= 4) {
			if (sendNotification) {
				SessionManager.notifyFailure(709, 954);
				getInstance().refreshPending = false;
				getInstance().failCount = 0;
			}
			return true;
		}
		return false;
	}

	/**
	 * Stage new developer credentials.
	 */
	public static void setDeveloper(String developerId, String developerSecret) {
		getInstance().pendingDeveloperId = developerId == null ? "" : developerId;
		getInstance().pendingDeveloperSecret = developerSecret == null ? "" : developerSecret;
	}

	/**
	 * Handle the server's reply to a login, whatever its result.
	 */
	public static void onLoginReply(int result) {
		onLoginResult(result, -1);
	}

	/**
	 * Build and send the login request to the connected server.
	 * Attaches the KeyId cached under the developer secret's hash.
	 */
	static boolean sendRequest(boolean isRefresh) {
		HashMap params = MapUtil.createParams(9, null);
		if (isRefresh) {
			params.put("try", "true");
		}
		// Cache key is "stestv" plus the hashCode of the current developer secret; a missing entry
		// yields "".
		String keyId = AppCache.getString("ULink_app_cache", "stestv" + SessionManager.getDeveloperSecret().hashCode(), "");
		params.put("KeyId", keyId);
		StringBuilder sb = new StringBuilder();
		// Uagent has the form "1#<networkName>#android".
		sb.append(1).append("#").append(NetworkUtils.networkName).append("#");
		sb.append("android");
		params.put("Uagent", sb.toString());
		// Device carries five '#'-separated fields including the phone number; TestData2 carries
		// the first four.
		params.put("Device", buildDeviceInfo(true));
		// A login uses the pending credentials only; a refresh uses the active ones when logged
		// in.
		params.put("TestData1", buildSessionData(isRefresh));
		params.put("TestData2", buildDeviceInfo(false));
		// From is the same session string, encrypted with the public key CacheStore keeps for
		// the developer secret.
		String from = CryptoUtil.encryptRsa(CacheStore.getPublicKey(SessionManager.getDeveloperSecret()), buildSessionData(isRefresh));
		params.put("From", from);
		return OrderTrans.getInstance().connect(params);
	}

	// Build a '#'-separated device info string
	private static String buildDeviceInfo(boolean includePhone) {
		StringBuilder sb = new StringBuilder();
		sb.append(DeviceInfo.getImei(ULSService.getContext())).append("#");
		sb.append(DeviceInfo.getImsi(ULSService.getContext())).append("#");
		sb.append(NetworkUtils.getMacAddress()).append("#");
		sb.append(DeviceInfo.getDeviceId(ULSService.getContext()));
		if (includePhone) {
			sb.append("#").append(DeviceInfo.getPhoneNumber(ULSService.getContext()));
		}
		return sb.toString();
	}

	/**
	 * Build the combined session data segment: developerId#developerSecret#clientId#clientSecret.
	 */
	private static String buildSessionData(boolean useActiveCredentials) {
		StringBuilder sb = new StringBuilder();
		if (useActiveCredentials) {
			sb.append(SessionManager.getDeveloperId()).append("#");
			sb.append(SessionManager.getDeveloperSecret()).append("#");
			sb.append(SessionManager.getClientId()).append("#");
			// Picks the client secret the same way the getters do, as there is no getter for it.
			sb.append(SessionManager.isLoggedIn() ? getInstance().clientSecret : getInstance().pendingClientSecret);
		} else {
			sb.append(getInstance().pendingDeveloperId).append("#");
			sb.append(getInstance().pendingDeveloperSecret).append("#");
			sb.append(getInstance().pendingClientId).append("#");
			sb.append(getInstance().pendingClientSecret);
		}
		return sb.toString();
	}

	/**
	 * Sleep for a back-off interval chosen by failCount before an auth retry.
	 * failCount=1 -> sleep 1 s, 2 -> 5 s, 3 -> 15 s, 4 -> 20 s, 5 -> 25 s, 6 -> 30 s (max).
	 * Returns false if failCount exceeds 6 or if no login or refresh is pending any more mid-wait.
	 */
	final boolean waitBeforeRetry() {
		int sleepCount;
		// Example: failCount 3 means up to 15 one-second sleeps. Any other value outside 0..6,
		// including negatives, returns false.
		switch (failCount) {
			case 0:
				return true;
			case 1:
				sleepCount = 1;
				break;
			case 2:
				sleepCount = 5;
				break;
			case 3:
				sleepCount = 15;
				break;
			case 4:
				sleepCount = 20;
				break;
			case 5:
				sleepCount = 25;
				break;
			case 6:
				sleepCount = 30;
				break;
			default:
				return false;
		}
		if (sleepCount > 0) {
			while (sleepCount-- > 0) {
				SystemClock.sleep(1000L);
				// The wait is dropped early once neither guard is set, e.g. after onLoginResult or
				// reset cleared them.
				if (!SessionManager.isBusy()) {
					return false;
				}
			}
		}
		return true;
	}
}

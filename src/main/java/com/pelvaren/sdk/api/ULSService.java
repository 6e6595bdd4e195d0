package com.pelvaren.sdk.api;

import android.content.Context;
import android.content.Intent;

import com.pelvaren.sdk.Build;
import com.pelvaren.sdk.api.listener.ConnectionListener;
import com.pelvaren.sdk.api.listener.InitListener;
import com.pelvaren.sdk.api.listener.MessageListener;
import com.pelvaren.sdk.api.sub.StateCode;
import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.config.EventIntents;
import com.pelvaren.sdk.config.SdkService;
import com.pelvaren.sdk.device.SessionManager;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.queue.ConnectionManager;
import com.pelvaren.sdk.util.StringUtil;

import java.util.ArrayList;

/**
 * Static facade. One lazily created singleton holds the developer credentials, the context, the
 * log flag and the listener lists.
 */
public final class ULSService {

	static ULSService instance = null;
	Context m_context;
	boolean logEnabled;
	ArrayList connectionListeners;
	ArrayList initListeners;
	ArrayList messageListeners;
	protected String developerId;
	protected String developerSecret;
	protected String onlineClientId;
    
	private ULSService(){
		m_context = null;
		logEnabled = false;
		connectionListeners = null;
		initListeners = null;
		messageListeners = null;
		
		developerId ="";
		developerSecret = "";
		onlineClientId = "";
	}

	private static synchronized ULSService getInstance() {
		if (instance == null){
		   instance = new ULSService();
		   instance.connectionListeners = new ArrayList(2);
		   instance.initListeners = new ArrayList(2);
		   instance.messageListeners = new ArrayList(2);
		}
		return instance;
	}
	
	/**
	* add connection sateus listener
	*/
	public static void addConnectionListener(ConnectionListener conn) {
		getInstance().connectionListeners.add(conn);
	}

	/**
	* add init status listener
	*/
	public static void addInitListener(InitListener init) {
		getInstance().initListeners.add(init);
	}

	/**
	* add message listener
	*/
	public static void addMessageListener(MessageListener msg) {
		getInstance().messageListeners.add(msg);
	}

	/**
	 * check log enabled or not
	 *
	 * @return true: enabled, false: disabled
	*/
	public static boolean checkLog() {
		return getInstance().logEnabled;
	}

	/**
	 * connect to SDK server, this action is asynchronic.
	 * you should listen to connection event via ConnectionListener.
	 *
	 * @param cid client id.
	 * @param cpwd client password.
	*/
	public static void connect(String cid, String cpwd) {
		// A null result means init has not stored a context and no service is running, so the call
		// is rejected with 950.
		if (ControllerService.getContext() == null) {
			SdkService.connectNofication(false, new ULSReason(StateCode.SDK_ContextEmpty));
			return;
		}
		// Validation order: no service 950, empty id 703, empty password 4, then an init status
		// other than 1 gives 705.
		if (StringUtil.isEmpty(cid)) {
			SdkService.connectNofication(false, new ULSReason(StateCode.INIT_CLIENTID_EMPTY));
			return;
		}
		if (StringUtil.isEmpty(cpwd)) {
			SdkService.connectNofication(false, new ULSReason(StateCode.INIT_CLIENTPWD_EMPTY));
			return;
		}
		// Restarts the controller service if the system no longer lists it as running.
		ControllerService.checkControllerServer(false);
		if (SdkService.m_initStatus != 1) {
			SdkService.connectNofication(false, new ULSReason(StateCode.INIT_NOT_SUCCESS));
		} else if (SessionManager.isLoggedIn() && ConnectionManager.getInstance().state == 1) {
			SdkService.connectNofication(true, null);
		} else {
			// Stored before login finishes, so getOnLineClientId returns this id until
			// SessionManager reports a login.
			getInstance().onlineClientId = cid;
			// Login is asynchronous, through event 1002; its result arrives through the
			// ConnectionListener callbacks.
			Intent intent = EventIntents.createIntent(1002);
			intent.putExtra("type", 1);
			intent.putExtra("cid", cid);
			intent.putExtra("cpwd", cpwd != null ? cpwd : "");
			EventIntents.sendAttestBroadcast(getContext(), intent);
		}
	}

	/**
	* disconnect to SDK server, this action is asynchronic
	*/
	public static void disConnect() {
		ControllerService.disConnectSdkWork();
	}

	/**
	 * get application context
	 *
	 * @return android.content.Context
	*/
	public static Context getApplicationContext() {
		return getContext() == null ? null : getContext().getApplicationContext();
	}

	public static ArrayList getConnectionListener() {
		return getInstance().connectionListeners;
	}

	public static Context getContext() {
		return getInstance().m_context;
	}

	public static ArrayList getInitListener() {
		return getInstance().initListeners;
	}

	public static ArrayList getMessageListener() {
		return getInstance().messageListeners;
	}

	public static String getOnLineClientId() {
		if (SessionManager.isLoggedIn()) {
			return SessionManager.getClientId();
		}
		return getInstance().onlineClientId;
	}

	/**
	 * return the SDK version.
	 *
	 * @return SDK version
	*/
	public static String getSDKVersion() {
		return Build.SDK_VERSION_NAME;
	}

	/**
	 * return the SDK Hash value.
	 *
	 * @return SDK hash value
	*/
	public static int hashSignCode() {
		// This is the default object hash of the singleton, not a digest of the SDK.
		return getInstance().hashCode();
	}
	
	/**
	 * init SDK, this progress is asynchronic.
	 * you should listen to initization event via InitListener.
	 * 
	 * @param context android context.
	 * @param developerId developer id
	 * @param developerSecret developer password
	 * @param enableLog enable or disable log.
	*/
	public static void init(Context context, String developerId, String developerSecret, boolean enableLog) {
		// Serialized on the singleton. m_initStatus goes 0 (not initialized) to 2 (in progress) to
		// 1 (done); an initialized but inactive session is destroyed and initialized again.
		synchronized (getInstance()) {
			if (SdkService.m_initStatus == 1) {
				if (!SessionManager.isInactive()){
					SdkService.initNofication(true, null);
					return;
				}
				OrderTrans.destroy();
				SdkService.m_initStatus = 0;
			}
			// Set to 2 before validation; each failure branch resets it to 0.
			SdkService.m_initStatus = 2;

			// Null arguments keep the stored values, so init(Context, boolean) uses what
			// setDeveloper stored earlier.
			if (developerId != null){
				getInstance().developerId = developerId;
			}
			if (developerSecret != null){
				getInstance().developerSecret = developerSecret;
			}

			if (StringUtil.isEmpty(getInstance().developerId)) {
				SdkService.m_initStatus = 0;
				SdkService.initNofication(false, new ULSReason(StateCode.INIT_DEVID_EMPTY));
			} else if (StringUtil.isEmpty(getInstance().developerSecret)) {
				SdkService.m_initStatus = 0;
				SdkService.initNofication(false, new ULSReason(StateCode.INIT_APPID_EMPTY));
			}else {
				// The context and log flag are stored only when both credentials are non-empty.
				getInstance().m_context = context;
				getInstance().logEnabled = enableLog;
				SessionManager.setDeveloper(getInstance().developerId, getInstance().developerSecret);
				ControllerService.startControllerServer(context);
			}
		}
	}

	/**
	* init SDK without developer id and password
	*/
	public static void init(Context context, boolean enableLog) {
		init(context, null, null, enableLog);
	}
	
	/**
	 * check connection status
	 * 
	 * @return connection status
	*/
	public static boolean isConnected() {
		if (SessionManager.isLoggedIn()) {
			return ConnectionManager.getInstance().checkConnected(false);
		}
		return false;
	}

	/**
	* remove connection sateus listener
	*/
	public static void removeConnectionListener(ConnectionListener conn) {
		getInstance().connectionListeners.remove(conn);
	}

	/**
	* remove init status listener
	*/
	public static void removeInitListener(InitListener init) {
		getInstance().initListeners.remove(init);
	}

	/**
	* remove message listener
	*/
	public static void removeMessageListener(MessageListener msg) {
		getInstance().messageListeners.remove(msg);
	}

	/**
	 * set android context
	 *
	 * @param context android context
	*/
	public static void setContext(Context context) {
		getInstance().m_context = context;
	}

	/**
	 * set developer information; only takes effect while the SDK is not initialized.
	 * call this before init(Context, boolean)
	 *
	 * @param devId developer id
	 * @param devSecret developer password
	*/
	public static void setDeveloper(String devId, String devSecret) {
		// Ignored unless the status is 0, so calls during or after init have no effect.
		if (SdkService.m_initStatus == 0) {
			getInstance().developerId = devId;
			getInstance().developerSecret = devSecret;
		}
	}

	/**
	 * uninit SDK
	*/
	public static void unInit() {
		// Uses the stored context. If init never succeeded it is null, so stopService is skipped,
		// but uninitSdkWork still runs.
		ControllerService.stopControllerServer(getInstance().m_context);
	}
}

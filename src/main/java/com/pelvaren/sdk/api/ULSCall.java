package com.pelvaren.sdk.api;

import android.content.Context;
import android.view.KeyEvent;

import com.pelvaren.sdk.api.listener.CallStateListener;
import com.pelvaren.sdk.api.sub.StateCode;
import com.pelvaren.sdk.api.sub.ULSCallState;
import com.pelvaren.sdk.api.sub.ULSCallType;
import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.call.CallSession;
import com.pelvaren.sdk.call.CallInfo;
import com.pelvaren.sdk.call.CallManager;
import com.pelvaren.sdk.device.AudioRouter;
import com.pelvaren.sdk.device.SessionManager;
import com.pelvaren.sdk.util.StringUtil;

import java.util.ArrayList;

/**
 * Static facade over CallManager. Methods that change call state are synchronized on the class.
 */
public final class ULSCall {
	static ULSCall instance = null;
	private String selfPhoneNumber;
	ArrayList callStateListeners;

	private ULSCall() {
		callStateListeners = null;
		selfPhoneNumber = "";
	}

	/**
	 * The listener list is created here, not in the constructor, so only instances made by this
	 * method have one.
	 */
	private static ULSCall getInstance() {
		if (instance == null) {
			instance = new ULSCall();
			instance.callStateListeners = new ArrayList(2);
		}
		return instance;
	}

	/**
	* add call state listener
	*/
	public static void addCallStateListener(CallStateListener listener) {
		getInstance().callStateListeners.add(listener);
	}

	public static void addVolume(){
		AudioRouter.getInstance().adjustVolume(KeyEvent.KEYCODE_VOLUME_UP);
	}

	/**
	 * answer call
	 *
	 * @param callId   call id
	 * @return true: success; false: failed
	 */
	public synchronized static boolean answer(String callId) {
		CallSession session = CallManager.getInstance().findSessionById(callId, true);

		boolean res = false;
		if (session != null) {
			res = session.answer();
		} else {
			CallManager.getInstance().sendErrorCode(505, null);
		}

		return res;
	}

	/**
	 * call back
	 *
	 * @param c       android context, not used
	 * @param toUser  client id
	 * @param access  client access address
	 */
	public synchronized static void callBack(Context c, String toUser, String access) {
		// Passes the stored self number only if the singleton already exists; otherwise it passes
		// null without creating one.
		callBack(c, toUser, access, null, instance != null ? instance.selfPhoneNumber : null);
	}

	/**
	 * call back
	 *
	 * @param c          android context, not used
	 * @param toUser     client id
	 * @param access     client access address
	 * @param callerName caller display name
	 * @param fromPhone  caller phone number
	 */
	public synchronized static void callBack(Context c, String toUser, String access, String callerName, String fromPhone) {
		// Checks run in order: not logged in gives 401, then any existing session gives 952, so
		// only one call runs at a time.
		if (!SessionManager.isLoggedIn()) {
			CallManager.notifyCallFailed(null, new ULSReason(StateCode.Unauthorized));
		} else if (CallManager.getInstance().countSessions(true) > 0) {
			CallManager.notifyCallFailed(null, new ULSReason(StateCode.CALL_MultNotCreate));
		} else {
			CallInfo ci = new CallInfo();
			ci.callType = ULSCallType.CallBack;
			ci.isIncoming = true;
			ci.fromPhone = fromPhone;
			ci.displayName = callerName;
			// A null toUser is stored as an empty string.
			ci.callerNumber = toUser != null ? toUser : "";
			ci.calleeAddress = access;

			ci.fromHost = SessionManager.getDeveloperSecret();
			ci.fromUser = SessionManager.getDeveloperId();

			CallManager.getInstance().createSession().startCallBack(ci);
		}
	}

	/**
	 * cancel call back
	 *
	 * @param callId  call id
	 * @return true: success; false: empty call id
	 */
	public synchronized static boolean cancelCallBack(String callId) {
		if (StringUtil.isEmpty(callId)) {
			return false;
		}
		CallManager.cancelCallBack(callId);
		return true;
	}

	/**
	 * check call status
	 *
	 * @return true: there are currently occupied with a call
	 */
	public static boolean checkCallOffhook() {
		return CallManager.isTalking();
	}

	/**
	 * dial call
	 *
	 * @param c         android context, not used
	 * @param type      call type
	 * @param toAddress target client address
	 */
	public synchronized static void dial(Context c, ULSCallType type, String toAddress) {
		dial(c, type, toAddress, "");
	}

	/**
	 * dial call
	 *
	 * @param c         android context, not used
	 * @param type      call type
	 * @param toAddress target client address
	 * @param appData   user data sent to receiver device
	 */
	public synchronized static void dial(Context c, ULSCallType type, String toAddress, String appData) {
		if (!SessionManager.isLoggedIn()) {
			CallManager.notifyCallFailed(null, new ULSReason(StateCode.Unauthorized));
		} else if (CallManager.getInstance().countSessions(true) > 0) {
			CallManager.notifyCallFailed(null, new ULSReason(StateCode.CALL_MultNotCreate));
		} else if (type == ULSCallType.CallBack) {
			// CallBack dials are routed to callBack with an empty toUser and the target as the
			// access address; callBack repeats the login and session checks.
			callBack(c, "", toAddress);
		} else {
			CallInfo ci = new CallInfo();
			ci.callType = type;
			ci.isIncoming = true;

			ci.fromPhone = instance == null ? "" : instance.selfPhoneNumber;

			ci.fromHost = SessionManager.getDeveloperSecret();
			ci.fromUser = SessionManager.getDeveloperId();

			// parseCallKey only runs for non-DIRECT types. When it fails, the raw address is used
			// as the call id as well.
			if (type == ULSCallType.DIRECT || ci.parseCallKey(toAddress)) {
				ci.calleeAddress = toAddress;
			} else {
				ci.calleeAddress = toAddress;
				ci.callId = toAddress;
			}

			ci.attachedData = appData;

			CallManager.getInstance().createSession().dial(ci);
		}
	}

	/**
	 * get call status
	 *
	 * @param callId  call id
	 * @return call status
	 */
	public static ULSCallState getCallState(String callId) {
		// callId is ignored; the state comes from CallManager's single global call state.
		return ULSCallState.valueOfDefault(CallManager.getCallState());
	}

	public static ArrayList getCallStateListener() {
		return getInstance().callStateListeners;
	}

	public static String getServerCallId(String callId) {
		// Looks up by session key first, then by call id, but only for a non-empty id.
		CallSession session = CallManager.getInstance().findSessionById(callId, true);
		String serverCallId = null;
		if (session != null) {
			serverCallId = session.getCallId();
		} else if (!StringUtil.isEmpty(callId)) {
			CallSession session2 = CallManager.getInstance().findSessionById(callId, false);
			if (session2 != null) {
				serverCallId = session2.getCallId();
			}
		}
		return serverCallId;
	}

	/**
	 * terminate the call
	 *
	 * @param callId  call id
	 * @return true: success; false: failed
	 */
	public synchronized static boolean hangUp(String callId) {
		boolean result = false;
		CallSession session = CallManager.getInstance().findSessionById(callId, true);
		if (session != null) {
			CallManager.getInstance().cancelCallRequests();
			session.markFinished();

			// Termination code: state 3 always cancels. Otherwise outgoing sessions end with 487,
			// while incoming ones end with 486 if CallManager.callState is 3, else 406.
			if (session.outgoing) {
				if (session.state == 3) {
					result = session.cancel();
				} else {
					result = session.terminate(487, 0);
				}
			} else {
				if (session.state == 3) {
					result = session.cancel();
				} else if (CallManager.callState == 3) {
					result = session.terminate(486, 0);
				} else {
					result = session.terminate(406, 0);
				}
			}
		} else {
			// With no matching session, 487 is still reported and CallManager cleanup still runs,
			// but the method returns false.
			CallManager.getInstance().sendErrorCode(487, null);
			CallManager.getInstance().releaseIfSingle();
			CallManager.getInstance().finishIfEmpty();
		}
		return result;
	}

	/**
	 * whether mute or not
	 *
	 * @return true: mute on
	 */
	public static boolean isMicMute() {
		// Mute is held in CallManager.micMuted; setMicMute only writes this flag.
		return CallManager.micMuted;
	}

	/**
	 * get speaker state
	 *
	 * @return true: speaker on, false: speaker off
	 */
	public static boolean isSpeakerphoneOn() {
		return AudioRouter.getInstance().speakerOn;
	}

	public static void reduceVolume(){
		AudioRouter.getInstance().adjustVolume(KeyEvent.KEYCODE_VOLUME_DOWN);
	}

	/**
	 * send DTMF tones
	 *
	 * @param callId  call id
	 * @param dtmf    dtmf string
	 * @return true: success, false: failed
	 */
	public synchronized static boolean sendDTMF(String callId, String dtmf) {
		CallSession session = CallManager.getInstance().findSessionById(callId, true);
		if (session != null) {
			return session.sendDtmf(dtmf);
		}
		return false;
	}

	/**
	 * set mute for microphone
	 *
	 * @param mute    true: on, false: off
	 */
	public static void setMicMute(boolean mute) {
		CallManager.micMuted = mute;
	}

	public static void setSelfPhoneNumber(String phoneNumber) {
		// A null number is stored as an empty string, so dial never sends null as fromPhone.
		getInstance().selfPhoneNumber = phoneNumber != null ? phoneNumber : "";
	}

	/**
	 * set speaker on or off
	 *
	 * @param on true: speaker on
	 */
	public static void setSpeakerphone(boolean on) {
		AudioRouter.getInstance().setSpeakerOn(on);
	}
}

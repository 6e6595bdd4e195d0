/*
 * Singleton that connects the ULink SDK to the rest of the app. reRegister clears the init,
 * connection and call-state listener lists the SDK returns, then adds this instance to each. Most
 * SDK events are logged and rebroadcast as Intents, and call events carry a "method" extra naming
 * the event. An incoming call instead goes through a Handler that launches ULinkChatActivity. A
 * successful init leads straight into ULSService.connect for a logged-in user. The latest call id
 * is kept in a static field, and the AV-chatting flag is cleared on hang-up and on call finish.
 */
package com.cyrelin.business.chat.ulinkchat;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.chat.avchat.AVChatProfile;
import com.cyrelin.business.chat.util.YQCacheUtil;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.pelvaren.sdk.api.ULSCall;
import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.api.listener.CallStateListener;
import com.pelvaren.sdk.api.listener.ConnectionListener;
import com.pelvaren.sdk.api.listener.InitListener;
import com.pelvaren.sdk.api.sub.ULSCallIncomingInfo;
import com.pelvaren.sdk.api.sub.ULSReason;

import java.util.ArrayList;

/**
 * 对于ULink SDK广播的监听,转化为上层的广播或消息出去
 */
public class ULinkManager implements InitListener, ConnectionListener,
		CallStateListener {
	//通话ID
	private static String callId;
	/**
	 * Created lazily by getInstance.
	 */
	private static ULinkManager instance = null;

	/**
	 * Created along with the instance, so it is bound to the looper of the thread that first calls
	 * getInstance.
	 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What 1 is posted by callIncoming. A ULSCallIncomingInfo launches the call screen,
			// any other non-null object falls through to super, and a null object returns without
			// calling super.
			case 1:
				if (msg.obj != null) {
					if(msg.obj instanceof ULSCallIncomingInfo){
						ULSCallIncomingInfo inComeInfo = (ULSCallIncomingInfo) msg.obj;
						ULinkChatActivity.launch(YQCacheUtil.getContext(), inComeInfo);
					}
					break;
				}
				return;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 私有构造方法
	 */
	private ULinkManager() {
	}

	/**
	 * 单例入口
	 */
	public static ULinkManager getInstance() {
		// Double-checked locking, so only the first calls pay for the lock.
		if (null == instance) {
			synchronized (ULinkManager.class) {
				if (null == instance) {
					instance = new ULinkManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 重新注册所有监听
	 */
	public void reRegister() {
		// 清空缓存的值
		this.callId = "";

		// 清空所有注册的监听器
		ArrayList initListener = ULSService.getInitListener();
		// Clearing before adding means repeated reRegister calls leave one copy of this listener
		// instead of duplicates. It also drops any other listeners in these lists.
		if (null != initListener && !initListener.isEmpty()) {
			initListener.clear();
		}

		ArrayList connectionListener = ULSService
				.getConnectionListener();
		if (null != connectionListener && !connectionListener.isEmpty()) {
			connectionListener.clear();
		}

		ArrayList callStateListener = ULSCall
				.getCallStateListener();
		if (null != callStateListener && !callStateListener.isEmpty()) {
			callStateListener.clear();
		}

		// 注册新的监听器
		ULSService.addInitListener(this);
		ULSService.addConnectionListener(this);
		ULSCall.addCallStateListener(this);
	}

	/**
	 * 把监听的状态通过广播对外发布
	 */
	private void sendBroadcast(Intent intent) {
		// Broadcasts go out through the application context held by YQCacheUtil.
		YQCacheUtil.getContext().sendBroadcast(intent);
	}

	/**
	 * 接收来电
	 */
	private void callIncoming(ULSCallIncomingInfo callInfo) {
		// Posting to the handler moves the activity launch off the SDK callback thread and onto
		// the handler's thread.
		m_handler.sendMessage(m_handler.obtainMessage(1, callInfo));
	}

	/**
	 * 回铃音通知
	 */
	@Override
	public void onRingIng(String callid) {
		this.callId = callid;
		LogUtil.log("ulink-call", "onRingIng::收到回铃音通知，呼叫ID：" + callid);
		sendBroadcast(new Intent("com.pelvaren.demo.callstate.action").putExtra(
				"method", "callRinging").putExtra("callid", callid));
	}

	@Override
	public void onAlerting(String callid) {
		this.callId = callid;
		LogUtil.log("ulink-call", "onAlerting::通知主叫可以响铃，呼叫ID：" + callid);
		sendBroadcast(new Intent("com.pelvaren.demo.callstate.action").putExtra(
				"method", "callAlert").putExtra("callid", callid));
	}

	@Override
	public void onAnswer(String callid) {
		this.callId = callid;
		LogUtil.log("ulink-call", "onAnswer::被叫接听电话，呼叫ID为:" + callid);
		sendBroadcast(new Intent("com.pelvaren.demo.callstate.action").putExtra(
				"method", "answer").putExtra("callid", callid));
	}

	@Override
	public void onIncoming(ULSCallIncomingInfo incomingInfo) {
		this.callId = incomingInfo.getCallId();
		LogUtil.log("ulink-call", "onIncoming::收到来电,来电ID：" + callId);

		callIncoming(incomingInfo);
	}

	@Override
	public void onHangUp(String callid, ULSReason reason) {
		this.callId = callid;
		LogUtil.log("ulink-call", "onHangUp::对方挂机了，当前通话ID为:" + callid);
		// Clears the flag that ULinkChatUI.initiation set to true.
		AVChatProfile.getInstance().setAVChatting(false);
		sendBroadcast(new Intent("com.pelvaren.demo.callstate.action").putExtra(
				"method", "hangup").putExtra("callid", callid));
	}

	@Override
	public void onCallFailed(String callid, ULSReason reason) {
		this.callId = callid;
		LogUtil.log("ulink-call",
				"onCallFailed::呼叫失败,错误码:" + reason.getStateCode());
		// A null callid becomes "", so the callid extra is always a String.
		sendBroadcast(new Intent("com.pelvaren.demo.callstate.action")
				.putExtra("method", "failed")
				.putExtra("callid", (callid == null ? "" : callid))
				.putExtra("code", reason.getStateCode()));
	}

	@Override
	public void onCallReadyStart(String calledNumber) {
		LogUtil.log("ulink-call", "onCallReadyStart::准备发起呼叫:被叫：" + calledNumber);
		sendBroadcast(new Intent("com.pelvaren.demo.callstate.action").putExtra(
				"method", "start").putExtra("called", calledNumber));
	}

	@Override
	public void onCallBackSuccess(String callid) {
		LogUtil.e("ulink-call", "onCallBackSuccess::发起回拨成功，呼叫ID为:" + callid);
		sendBroadcast(new Intent("com.pelvaren.demo.callstate.action").putExtra(
				"method", "callback").putExtra("callid", callid));
	}

	@Override
	public void onCancelCallBackStatus(String callid, ULSReason reason) {
		LogUtil.log("ulink-call",
				"onCancelCallBackStatus::取消回拨状态，呼叫ID为:" + callid + ",状态:"
						+ reason.getStateCode());
		// This broadcast adds a false state next to the code, unlike the failed broadcast.
		sendBroadcast(new Intent("com.pelvaren.demo.callstate.action")
				.putExtra("method", "cancelCallBack").putExtra("callid", callid)
				.putExtra("state", false)
				.putExtra("code", reason.getStateCode()));
	}

	@Override
	public void onCallFinish() {
		LogUtil.log("ulink-call", "onCallFinish::<<-------通话模块结束------");
		// Uses its own callUninit action rather than the call-state action, so receivers must
		// register for it separately.
		sendBroadcast(new Intent("com.pelvaren.demo.callUninit.action"));

		//挂断电话清空
		AVChatProfile.getInstance().setAVChatting(false);
	}

	@Override
	public void onConnectionSuccessfull() {
		LogUtil.log("ulink-connent", "onConnectionSuccessfull::连接成功");
		sendBroadcast(new Intent("com.pelvaren.demo.connent.action").putExtra(
				"state", true));
	}

	@Override
	public void onConnectionFailed(ULSReason reason) {
		LogUtil.log("ulink-connent",
				"onConnectionFailed::连接失败,错误码:" + reason.getStateCode());
		// The event code is sent under the key "eventCcode", spelled exactly as written here.
		sendBroadcast(new Intent("com.pelvaren.demo.connent.action").putExtra(
				"state", false).putExtra("code", reason.getStateCode())
				.putExtra("eventCcode", reason.getEventCode()));
	}

	@Override
	public void onInitSuccessfull() {
		LogUtil.log("ulink-init", "onInitSuccessfull::初始化成功");
		sendBroadcast(new Intent("com.pelvaren.demo.init.action").putExtra(
				"state", true));

		// Without a logged-in user, init succeeds but no connection is attempted. With one, it
		// connects using the stored client number and password.
		if (UserManager.getInstance().isLogin()) {
			ULSService.connect(
					UserManager.getInstance().getClientNumber(),
					UserManager.getInstance().getClientPwd());
		}
	}

	@Override
	public void onInitFailed(ULSReason reason) {
		LogUtil.log("ulink-init",
				"onInitFailed::初始化失败,错误码:" + reason.getStateCode());
		sendBroadcast(new Intent("com.pelvaren.demo.init.action").putExtra(
				"state", false).putExtra("code", reason.getStateCode()));
	}

	@Override
	public void onUnInitSuccessfull() {
		LogUtil.log("ulink-init", "onUnInitSuccessfull::释放SDK成功");
		// Only broadcasts. Neither the call id nor the registered listeners are reset here.
		sendBroadcast(new Intent("com.pelvaren.demo.uninit.action"));
	}
}

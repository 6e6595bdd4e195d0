/*
 * Bridges the calling SDK's init, connection and call-state callbacks to the rest of the app. Once
 * started, the service registers itself as a listener on ULSService and ULSCall. Each callback
 * logs the event and sends a broadcast: the action groups the event (init, connect, call state,
 * uninit) and the extras carry a method name, call id and reason codes. An incoming call is the
 * only call event not broadcast; it is posted to a Handler that opens ULinkChatActivity. A
 * successful init also connects a logged-in user. The setListener flag tracks registration;
 * onDestroy and a successful uninit clear it, so a later onStartCommand registers again.
 */
package com.cyrelin.business.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.chat.ulinkchat.ULinkChatActivity;
import com.pelvaren.sdk.api.ULSCall;
import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.api.listener.CallStateListener;
import com.pelvaren.sdk.api.listener.ConnectionListener;
import com.pelvaren.sdk.api.listener.InitListener;
import com.pelvaren.sdk.api.sub.ULSCallIncomingInfo;
import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.api.tools.SdkLogs;

public class ULinkService extends Service
    implements InitListener, ConnectionListener, CallStateListener {
    /**
     * Holds a Boolean used as the registration flag; onStartCommand locks on its current value and
     * registers the listeners only while it is false.
     */
    Object setListener = false;
    /**
     * Returned from onBind so a bound client can call getService and reach this instance directly.
     */
    public ULinkServiceBinder mBinder = new ULinkServiceBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class ULinkServiceBinder extends Binder {
        public ULinkService getService() {
            return ULinkService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SdkLogs.info("ulink-init", "ULSdkService onCreate ... ");
    }

    /**
     * Clears the flag and removes this service from all three listener lists before destruction,
     * so the SDK holds no reference to a destroyed service.
     */
    @Override public void onDestroy() {
        setListener = false;
        ULSService.removeInitListener(this);
        ULSService.removeConnectionListener(this);
        ULSCall.getCallStateListener().remove(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on every startService call, and the flag check keeps repeated starts
        // from adding this service to the listener lists again.
        synchronized (setListener) {
            if (!(Boolean) setListener) {
                setListener = true;
                ULSService.addInitListener(this);
                ULSService.addConnectionListener(this);
                ULSCall.addCallStateListener(this);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * ============主动呼叫============
     */

    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // What 1 is the incoming-call message posted by callIncoming, and its obj is the
            // ULSCallIncomingInfo that is passed to ULinkChatActivity.launch with the service as
            // context.
            switch (msg.what) {
                case 1:
                    // A null obj returns early and skips super.handleMessage, while a non-null obj
                    // of another type just reaches break and the default handling.
                    if (msg.obj != null) {
                        if (msg.obj instanceof ULSCallIncomingInfo) {
                            ULSCallIncomingInfo inComeInfo = (ULSCallIncomingInfo) msg.obj;
                            ULinkChatActivity.launch(ULinkService.this, inComeInfo);
                        }
                    } else {
                        // nothing to launch, skip the default handling
                        return;
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Posts the call info as message what 1, so the activity launch runs on the handler's thread
     * whichever thread the SDK calls back on.
     */
    private void callIncoming(ULSCallIncomingInfo callInfo) {
        m_handler.sendMessage(m_handler.obtainMessage(1, callInfo));
    }

    @Override
    public void onRingIng(String callId) {
        SdkLogs.info("ulink-call","收到回铃音通知，呼叫ID："+callId);
        Log.e("onRingIng", "onRingIng");
        // All call-state broadcasts share this action, and receivers tell the events apart by the
        // method extra (here callRinging) and match the call by the callid extra.
        sendBroadcast(new Intent("com.pelvaren.demo.callstate.action").putExtra("method", "callRinging")
            .putExtra("callid", callId));
    }

    @Override
    public void onAlerting(String callId) {
        Log.e("onAlerting", "onAlerting");
        SdkLogs.info("ulink-call","通知主叫可以响铃，呼叫ID："+callId);

        sendBroadcast(new Intent("com.pelvaren.demo.callstate.action").putExtra("method", "callAlert")
            .putExtra("callid", callId));
    }

    @Override
    public void onAnswer(String callId) {
        SdkLogs.info("ulink-call","被叫接听电话，呼叫ID为:"+callId);
        Log.e("onAnswer", "onAnswer");
        sendBroadcast(new Intent("com.pelvaren.demo.callstate.action").putExtra("method", "answer")
            .putExtra("callid", callId));
    }

    /**
     * ============被动呼叫============
     */
    @Override
    public void onIncoming(ULSCallIncomingInfo ulsCallIncomingInfo) {
        Log.e("onIncoming", "onIncoming");
        SdkLogs.info("ulink-call","收到来电,来电ID："+ulsCallIncomingInfo.getCallId());
        callIncoming(ulsCallIncomingInfo);
    }

    @Override
    public void onHangUp(String callId, ULSReason ulsReason) {
        Log.e("onHangUp", "onHangUp");
        SdkLogs.info("ulink-call","对方挂机了，当前通话ID为:"+callId);
        sendBroadcast(new Intent("com.pelvaren.demo.callstate.action").putExtra("method", "hangup")
            .putExtra("callid", callId));
    }

    @Override
    public void onCallFailed(String callId, ULSReason ulsReason) {
        Log.e("onCallFailed", "onCallFailed");
        SdkLogs.info("ulink-call","呼叫失败,错误码:"+ulsReason.getStateCode());
        // A null callId is replaced with an empty string so the callid extra is always a String,
        // and the reason's state code is sent under code.
        sendBroadcast(new Intent("com.pelvaren.demo.callstate.action").putExtra("method", "failed")
            .putExtra("callid", callId == null ? "" : callId)
            .putExtra("code", ulsReason.getStateCode()));
    }

    @Override
    public void onCallReadyStart(String calledNumber) {
        Log.e("onCallReadyStart", "onCallReadyStart");
        SdkLogs.info("ulink-call","准备发起呼叫:被叫："+calledNumber);
        // This callback receives only the called number, so the broadcast carries it under called
        // instead of a callid.
        sendBroadcast(new Intent("com.pelvaren.demo.callstate.action").putExtra("method", "start")
            .putExtra("called", calledNumber));
    }

    @Override
    public void onCallBackSuccess(String callId) {
        Log.e("onCallBackSuccess", "onCallBackSuccess");
        SdkLogs.info("ulink-call","发起回拨成功，呼叫ID为:"+callId);
        sendBroadcast(new Intent("com.pelvaren.demo.callstate.action").putExtra("method", "callback")
            .putExtra("callid", callId));
    }

    @Override
    public void onCancelCallBackStatus(String callId, ULSReason ulsReason) {
        Log.e("onCancelCallBackStatus", "onCancelCallBackStatus");
        SdkLogs.info("ulink-call","取消回拨状态，呼叫ID为:" + callId + ",状态:" + ulsReason.getStateCode());
        // Unlike the other call-state broadcasts, this one adds a state extra that is always
        // false, along with the reason's state code.
        sendBroadcast(new Intent("com.pelvaren.demo.callstate.action").putExtra("method", "cancelCallBack")
            .putExtra("callid", callId)
            .putExtra("state", false)
            .putExtra("code", ulsReason.getStateCode()));
    }

    @Override
    public void onCallFinish() {
        Log.e("onCallFinish","onCallFinish");
        SdkLogs.info("ulink-call","通话模块结束");
        // Uses its own uninit action with no extras, separate from the per-call broadcasts.
        sendBroadcast(new Intent("com.pelvaren.demo.callUninit.action"));
    }

    @Override
    public void onConnectionSuccessfull() {
        SdkLogs.info("ulink-connent","连接成功");
        Log.e("onConnectionSuccessfull","onConnectionSuccessfull");
        // Connection results share one action: state is true here, and the failure path adds code
        // and eventCcode.
        sendBroadcast(new Intent("com.pelvaren.demo.connent.action").putExtra("state", true));
    }

    @Override
    public void onConnectionFailed(ULSReason ulsReason) {
        Log.e("onConnectionFailed","onConnectionFailed");
        SdkLogs.info("ulink-connent","连接失败,错误码:"+ulsReason.getStateCode());
        sendBroadcast(new Intent("com.pelvaren.demo.connent.action").putExtra("state", false)
            .putExtra("code", ulsReason.getStateCode())
            .putExtra("eventCcode", ulsReason.getEventCode()));
    }

    @Override
    public void onInitSuccessfull() {
        Log.e("onInitSuccessfull","onInitSuccessfull");
        SdkLogs.info("ulink-init","初始化成功");
        sendBroadcast(new Intent("com.pelvaren.demo.init.action").putExtra("state", true));
        // Once init succeeds, a logged-in user is connected at once with the client number and
        // password stored in UserManager, and a logged-out user is not connected.
        if(UserManager.getInstance().isLogin()){
            ULSService.connect(UserManager.getInstance().getClientNumber(),UserManager.getInstance().getClientPwd());
        }
    }

    @Override
    public void onInitFailed(ULSReason ulsReason) {
        Log.e("onInitFailed","onInitFailed");
        SdkLogs.info("ulink-init","初始化失败,错误码:"+ulsReason.getStateCode());
        sendBroadcast(new Intent("com.pelvaren.demo.init.action").putExtra("state", false)
            .putExtra("code", ulsReason.getStateCode()));
    }

    @Override
    public void onUnInitSuccessfull() {
        Log.e("onUnInitSuccessfull","onUnInitSuccessfull");
        SdkLogs.info("ulink-init","释放SDK成功");
        sendBroadcast(new Intent("com.pelvaren.demo.uninit.action"));
        // Clearing the flag after the SDK is released lets the next onStartCommand register the
        // listeners again.
        setListener = false;
    }
}

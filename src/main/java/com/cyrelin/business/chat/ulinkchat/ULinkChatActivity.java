/*
 * Runs the screen for an incoming voice call. launch() puts the call info into an Intent, and
 * onCreate finishes at once when that info is missing; otherwise it inflates the layout, registers
 * two broadcast receivers, asks for the microphone and hands the call to ULinkChatUI. Call
 * progress then arrives as broadcasts whose "method" extra drives ringing, answering, remote
 * hangup and failure, and remote hangup or failure closes the screen one second later through
 * m_handler. The flags isCallEstablished, moveToBack and isUserFinish are shared by the back key,
 * the notification raised in onStop and the teardown in onDestroy.
 */
package com.cyrelin.business.chat.ulinkchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.cyrelin.business.R;
import com.cyrelin.business.chat.avchat.AVChatNotification;
import com.cyrelin.business.chat.avchat.AVChatProfile;
import com.cyrelin.business.chat.avchat.SoundPlayer;
import com.cyrelin.business.chat.avchat.constant.CallStateEnum;
import com.cyrelin.business.common.BaseActivity;
import com.cyrelin.business.util.HangupUtil;
import com.cyrelin.business.util.permission.MPermission;
import com.cyrelin.business.util.permission.annotation.OnMPermissionDenied;
import com.cyrelin.business.util.permission.annotation.OnMPermissionGranted;
import com.cyrelin.business.util.permission.annotation.OnMPermissionNeverAskAgain;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.pelvaren.sdk.api.ULSCall;
import com.pelvaren.sdk.api.sub.StateCode;
import com.pelvaren.sdk.api.sub.ULSCallIncomingInfo;
import com.pelvaren.sdk.api.tools.SdkLogs;

public class ULinkChatActivity extends BaseActivity implements ULinkChatUI.ULinkChatListener {
    private static final String INTENT_INCOME_CALL_INFO = "INTENT_INCOME_CALL_INFO";

    /**
     * Ties requestBasicPermission to the three annotated result callbacks below, so it must match
     * their annotation values.
     */
    private final int BASIC_PERMISSION_REQUEST_CODE = 113;
    /**
     * Set by onCallEstablished or callEstablishState and cleared on remote hangup; onBackPressed
     * uses it to choose between shrinking the UI and hanging up.
     */
    private boolean isCallEstablished = false;
    /**
     * Set in the finish override so that onStop after a deliberate exit does not raise the calling
     * notification.
     */
    private boolean isUserFinish = false;

    /**
     * Becomes true only on the "answer" broadcast, so headset plug events before the call is
     * answered change nothing.
     */
    private boolean open_headset = false;
    /**
     * Speaker state saved when a headset is plugged in, and used to turn the speaker back on when
     * it is unplugged.
     */
    private boolean speakerPhoneState = false;

    private AVChatNotification notifier;

    /**
     * Set by hide() and cleared in onResume; while it is set and the activity is not finishing,
     * onDestroy skips its teardown.
     */
    private boolean moveToBack = false;

    /**
     * NEW_TASK lets a non-activity context start this screen; with SINGLE_TOP a running instance
     * is reused, and onNewIntent does not read the new extras. A null incomingInfo leaves the
     * extra out, so onCreate finishes immediately.
     */
    public static void launch(Context context, ULSCallIncomingInfo incomingInfo) {
        Intent intent = new Intent(context, ULinkChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (incomingInfo != null) {
            intent.putExtra(INTENT_INCOME_CALL_INFO, incomingInfo);
        }
        context.startActivity(intent);
    }

    /**
     * ******************************** life cycle *******************************
     */

    private ULinkChatUI uLinkChatUI;

    /**
     * Handles call-state, connection and headset broadcasts; it is registered in
     * registerULinkReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.pelvaren.demo.callstate.action")) {
                String method = intent.getStringExtra("method");
                if ("start".equals(method)) {
                    // 呼叫过程中
                } else if ("answer".equals(method)) {
                    // 接听
                    Log.e("被叫应答了", "被叫应答了 + Method_Call_Answer");
                    // Answering starts the call timer, silences the ringtone, routes audio away
                    // from the speaker and enables the headset handling below.
                    onCallEstablished();
                    SoundPlayer.instance(ULinkChatActivity.this).stop();
                    ULSCall.setSpeakerphone(false);
                    open_headset = true;
                } else if ("hangup".equals(method)) {
                    // 对方已挂断
                    SoundPlayer.instance(ULinkChatActivity.this).stop();
                    // Remote hangup closes the sessions with code 2, drops the notification and
                    // schedules the delayed finish through m_handler.
                    uLinkChatUI.closeSessions(2);
                    cancelCallingNotifier();
                    isCallEstablished = false;
                    m_handler.sendEmptyMessageDelayed(0, 1000);
                } else if ("callRinging".equals(method)) {
                } else if ("callAlert".equals(method)) {
                    DialogMaker.dismissProgressDialog();
                    SoundPlayer.instance(ULinkChatActivity.this).play(SoundPlayer.RingerTypeEnum.RING);
                } else if ("failed".equals(method)) {
                    onCallFailed();
                    m_handler.sendEmptyMessageDelayed(0, 1000);
                } else if ("callback".equals(method)) {
                } else if ("cancelCallBack".equals(method)) {
                }
            } else if (intent.getAction().equals("com.pelvaren.demo.callUninit.action")) {
            } else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // The ACTION_HEADSET_PLUG "state" extra is 1 when plugged in and 0 when unplugged.
                // For example, with the speaker on, plugging in stores true and turns the speaker
                // off, and unplugging turns it back on.
                if (intent.getIntExtra("state", 0) == 1 && open_headset) {
                    SdkLogs.error("ulink-call", "Speaker false");
                    speakerPhoneState = ULSCall.isSpeakerphoneOn();
                    ULSCall.setSpeakerphone(false);
                } else if (intent.getIntExtra("state", 0) == 0 && open_headset) {
                    SdkLogs.error("ulink-call", "headset unplug");
                    if (speakerPhoneState) {
                        SdkLogs.error("ulink-call", "Speaker true");
                        ULSCall.setSpeakerphone(true);
                    }
                }
            } else if ("com.pelvaren.demo.connent.action".equals(intent.getAction())) {
                // Closes the screen only on a disconnected state carrying the KickOff code while
                // no call is off-hook. A missing "state" extra defaults to true, so it is ignored.
                if (!intent.getBooleanExtra("state", true) && intent.getIntExtra("code", 0) == StateCode.KickOff && !ULSCall.checkCallOffhook()) {
                    finish();
                }
            } else if (intent.getAction().equals("com.pelvaren.demo.syscalloncoming.action")) {
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        // Returns no layout id because onCreate inflates and sets the content view itself.
        return 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //去除系统自带背景
        getWindow().setBackgroundDrawable(null);

        //停止铃声
        SoundPlayer.instance(this).stop();
        // This check runs before any receiver is registered, so an early finish leaves nothing
        // registered for onDestroy to release.
        if (!parseIncomingIntent()) {
            finish();
            return;
        }

        isCallEstablished = false;

        View root = LayoutInflater.from(this).inflate(R.layout.activity_ulink_chat, null);
        setContentView(root);

        // "endTalk" broadcasts are routed to hangupTip, which tells the UI to hang up.
        registerReceiver(hangupTip, new IntentFilter("endTalk"));
        registerULinkReceiver();

        // The request is asynchronous and does not block the rest of onCreate; a denial only shows
        // a toast.
        requestBasicPermission();
        uLinkChatUI = new ULinkChatUI(this, root, this);
        // If the UI cannot initialise, the call screen closes; otherwise the incoming call is
        // shown.
        if (!uLinkChatUI.initiation()) {
            finish();
        } else {
            LogUtil.log("--------------", "--------------------->>");
            ULinkManager.getInstance().reRegister();
            inComingCalling(inComeCallInfo);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the foreground removes the notification that onStop raised.
        cancelCallingNotifier();
        if (uLinkChatUI != null) {
            //移除提示
            uLinkChatUI.removeTipView();
        }

        moveToBack = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground raises the ongoing-call notification unless the user chose to
        // exit.
        activeCallingNotifier();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onDestroy() {

        // Teardown runs unless the task was only moved to the back. For example, after hide() sets
        // moveToBack, a destroy that is not a finish skips it.
        if (!moveToBack || isFinishing()) {
            AVChatProfile.getInstance().setAVChatting(false);
            cancelCallingNotifier();
            // If onCreate finished before registering, unregisterReceiver throws
            // IllegalArgumentException; the catch keeps the remaining teardown running.
            try {
                unregisterReceiver(hangupTip);
                unregisterReceiver(br);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SoundPlayer.instance(this).stop();
            if (uLinkChatUI != null) {
                uLinkChatUI.closeSessions(-1);
            }
        }

        super.onDestroy();

    }

    /**
     * 是否是用户点击挂断、返回键触发的退出
     */
    @Override
    public void finish() {
        // Every exit, including m_handler's delayed close and uiExit, passes through here and
        // marks itself as deliberate.
        this.isUserFinish = true;
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // During an established call the back key only shrinks the UI. Otherwise it hangs up with
        // an empty reason and closes.
        if (isCallEstablished) {
            if (uLinkChatUI != null) {
                uLinkChatUI.zoomUI();
            }
        } else {
            ULSCall.hangUp("");
            super.onBackPressed();
        }
    }

    /**
     * ************************************ Permission *********************************************
     */
    private void requestBasicPermission() {
        MPermission.with(ULinkChatActivity.this)
                .addRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                .permissions(
                        android.Manifest.permission.RECORD_AUDIO
                )
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess() {
    }

    @OnMPermissionDenied(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionFailed() {
        Toast.makeText(ULinkChatActivity.this, "授权失败：需要打开录音权限才能正常使用语音通话", Toast.LENGTH_SHORT).show();
    }

    @OnMPermissionNeverAskAgain(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionNeverAskAgain() {
        Toast.makeText(ULinkChatActivity.this, "授权失败：需要打开录音权限才能正常使用语音通话", Toast.LENGTH_SHORT).show();
    }

    private void registerULinkReceiver(){
        IntentFilter brFilter = new IntentFilter();
        brFilter.addAction("com.pelvaren.demo.callstate.action");
        brFilter.addAction("com.pelvaren.demo.callUninit.action");
        brFilter.addAction("com.pelvaren.demo.connent.action");
        brFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(br, brFilter);
    }

    /*****************************************************Call监听回调 *******************************************************/

    /**
     * 收到 0 时关闭页面
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 0 is handled. It is posted 1000 ms after a remote hangup or failure, so
            // the closing state stays visible briefly before finish().
            switch (msg.what) {
                case 0:
                    finish();
                    break;
            }
        }

    };

    private void onCallFailed() {
        DialogMaker.dismissProgressDialog();
        SoundPlayer.instance(this).stop();
        uLinkChatUI.closeSessions(-1);
    }

    /**
     * 通话建立成功，处理
     */
    private void onCallEstablished() {
        // The time base is set only while it is still 0, so a repeated answer does not restart the
        // call timer.
        if (uLinkChatUI.getTimeBase() == 0) {
            uLinkChatUI.setTimeBase(SystemClock.elapsedRealtime());
        }
        //刷新通话界面
        uLinkChatUI.onCallStateChange(CallStateEnum.AUDIO);
        isCallEstablished = true;
    }

    // 通知处理
    private void activeCallingNotifier() {
        // The notifier exists only after inComingCalling has run. No notification is raised when
        // the user is exiting.
        if (notifier != null && !isUserFinish) {
            uLinkChatUI.zoomUI();
            notifier.activeCallingNotification(true);
        }
    }

    private void cancelCallingNotifier() {
        if (notifier != null) {
            notifier.activeCallingNotification(false);
        }
    }

    /**
     * 来电逻辑
     */
    private ULSCallIncomingInfo inComeCallInfo;

    private boolean parseIncomingIntent() {
        Intent intent = getIntent();
        // Reads the ULSCallIncomingInfo that launch() stored; a missing extra makes this return
        // false.
        inComeCallInfo = intent.getParcelableExtra(INTENT_INCOME_CALL_INFO);
        if (inComeCallInfo == null) {
            return false;
        }
        return true;
    }

    private void inComingCalling(ULSCallIncomingInfo inComeCallInfo) {
        notifier = new AVChatNotification(ULinkChatActivity.this);
        String yunxinId = null;
        String nickName = null;
        // The attached data is read as "id#nick". For example, "abc#Tom" gives "abc" and "Tom".
        // Data without '#' throws on array[1], which is caught, leaving nickName null.
        String attedDate = inComeCallInfo.getAttedData();
        if (!TextUtils.isEmpty(attedDate)) {
            try {
                String[] array = attedDate.split("#");
                yunxinId = array[0];
                nickName = array[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The notifier is initialised even when both values are still null.
        notifier.init(yunxinId);
        notifier.setDisplayName(nickName);
        uLinkChatUI.inComingCalling(inComeCallInfo, yunxinId, nickName);
    }

    /**
     * *********************** 处理音视频的 *************************
     */
    @Override
    public void callEstablishState(boolean state) {
        isCallEstablished = state;
    }

    @Override
    public void hide() {
        // The flag must be set before moving the task back, so that onDestroy knows the screen was
        // only hidden.
        moveToBack = true;
        this.moveTaskToBack(true);
    }

    @Override
    public void uiExit() {
        finish();
    }

    private BroadcastReceiver hangupTip = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The UI hangs up for every "endTalk" broadcast; the reason code defaults to 0 and
            // does not change what happens.
            uLinkChatUI.onHangUp();
            int hangupCode = intent.getIntExtra(HangupUtil.hangupReason, 0);

            if (hangupCode == HangupUtil.NoNetCode) {
            }
            if (hangupCode == HangupUtil.EndTalkCode) {
            }
        }
    };
}

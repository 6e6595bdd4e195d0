/*
 * Runs one audio call screen. ULinkChatAudioUI draws each call state and sends button presses back
 * through the ULinkChatUIListener methods. This class then drives ULSCall, plays the ringtone,
 * reports call start and end through PhoneNetwoker, and tells the host through ULinkChatListener.
 * initiation must run before inComingCalling or onCallStateChange, because both use the audio UI
 * it creates. A successful answer sets isCallEstablish to true and closeSessions sets it back to
 * false. The mute and speaker toggles do nothing until that flag is true.
 */
package com.cyrelin.business.chat.ulinkchat;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.cyrelin.business.R;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.chat.avchat.AVChatProfile;
import com.cyrelin.business.chat.avchat.SoundPlayer;
import com.cyrelin.business.chat.avchat.constant.CallStateEnum;
import com.cyrelin.business.chat.avchat.floatwindow.TipViewController;
import com.cyrelin.business.chat.avchat.widgets.ToggleState;
import com.cyrelin.business.chat.avchat.widgets.ToggleView;
import com.cyrelin.business.chat.model.BaseModel;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.worker.PhoneNetwoker;
import com.pelvaren.sdk.api.ULSCall;
import com.pelvaren.sdk.api.sub.ULSCallIncomingInfo;
import com.pelvaren.sdk.api.tools.SdkLogs;
import com.pelvaren.sdk.net.NetworkUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Request;

/**
 * 通话界面逻辑管理类
 */
public class ULinkChatUI implements ULinkChatUIListener {

    /**
     * Created in initiation. closeSessions checks it for null, but onCallStateChange and
     * inComingCalling assume it already exists.
     */
    private ULinkChatAudioUI uLinkChatAudioUI;

    private Context mContext;

    // 监听器
    private final ULinkChatListener uLinkChatListener;

    // 接听界面需要的数据
    private ULSCallIncomingInfo inComeCallInfo;

    /**
     * The peer account passed to inComingCalling. It is the recipient of the refusal notice and
     * the account named in the start and hang-up reports.
     */
    private String yunxinId;

    private String nickName;

    private View root;

    /**
     * 通话状态
     */
    private CallStateEnum callingState = CallStateEnum.INVALID;

    // 计时ui
    private TipViewController mTipViewController;

    private long timeBase = 0;

    /**
     * Becomes true only inside receiveInComingCall after ULSCall.answer succeeds, and becomes
     * false in closeSessions.
     */
    public AtomicBoolean isCallEstablish = new AtomicBoolean(false);

    // 第三方hangup下行原因使用常量
    private static final String CALL_REFUSE_JSON_BODY = "{"
            + "\"type\":201"
            + "}";

    /**
     * Options sent with the refusal notice in onHangUp, alongside the body above.
     */
    private static final String CALL_REFUSE_JSON_OPTION = "{"
            + "\"push\":false"// 离线不需要推送
            + "}";

    public ULinkChatUI(Context context, View root, ULinkChatListener uLinkChatListener) {
        this.mContext = context;
        this.root = root;
        this.uLinkChatListener = uLinkChatListener;
    }

    public boolean initiation() {
        // ULinkManager clears this chatting flag again when the SDK reports a hang-up or the end
        // of the call.
        AVChatProfile.getInstance().setAVChatting(true);
        uLinkChatAudioUI = new ULinkChatAudioUI(root, this, this);
        return true;
    }

    // 来电提醒
    public void inComingCalling(ULSCallIncomingInfo inComeCallInfo, String account, String nickName) {
        this.inComeCallInfo = inComeCallInfo;
        this.yunxinId = account;
        this.nickName = nickName;
        SoundPlayer.instance(mContext).play(SoundPlayer.RingerTypeEnum.RING); // 提醒
        // 默认使用扬声器播放
        ULSCall.setSpeakerphone(true);
        // Entering INCOMING_AUDIO_CALLING is what lets a later onReceive answer the call.
        onCallStateChange(CallStateEnum.INCOMING_AUDIO_CALLING);
    }

    // 挂断，仅 2、19、20 类型需要通知 SDK 挂断
    private void hangUp(int exitCode) {
        // Codes outside 2, 19 and 20 skip the SDK hang-up and only tear down locally. For example,
        // onHangUp passes 20 before answering and 2 after, so both paths reach ULSCall.hangUp.
        if (exitCode == 2 || exitCode == 19 || exitCode == 20) {
            if (ULSCall.hangUp("")) {
                Log.e("挂断", "挂断类型 type:" + exitCode + " AVChatExitCode.CANCEL = 20");
            } else {
                Log.e("挂断失败", exitCode + " AVChatExitCode.CANCEL = 20");
            }
        }
        // Local teardown runs whether or not the SDK hang-up succeeded.
        closeSessions(exitCode);
        // Stopping the player here also silences the ringtone when a call is refused while it is
        // still ringing.
        SoundPlayer.instance(mContext).stop();
    }

    public void closeSessions(int exitCode) {
        if (uLinkChatAudioUI != null) {
            uLinkChatAudioUI.closeSession(exitCode);
        }
        // This runs before isCallEstablish is reset, so for codes 0 and 2 the call-finished toast
        // appears only if the call had been answered.
        showQuitToast(exitCode);
        isCallEstablish.set(false);
        if (uLinkChatListener != null) {
            uLinkChatListener.callEstablishState(false);
            uLinkChatListener.uiExit();
        }
        if (mTipViewController != null) {
            mTipViewController.setViewDismissHandler(null);
            mTipViewController.removePoppedViewAndClear();
        }
    }

    public void showQuitToast(int code) {
        // The exit code selects the toast. Codes 0 and 2 show one only after an answer, and codes
        // such as 19 or 20 fall to default with no toast. For example, refusing an unanswered call
        // (20) exits silently.
        switch (code) {
            case 0:
            case 2:
                if (isCallEstablish.get()) {
                    Toast.makeText(mContext, R.string.avchat_call_finish, Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
            case 8:
            case 10:
                // 连接服务器失败，或者创建音视频失败
                Toast.makeText(mContext, R.string.avchat_net_error_then_quit, Toast.LENGTH_SHORT).show();
                break;
            case 6:
                Toast.makeText(mContext, R.string.avchat_peer_busy, Toast.LENGTH_SHORT).show();
                break;
            case 12:
                Toast.makeText(mContext, R.string.avchat_local_protocol_low_version, Toast.LENGTH_SHORT).show();
                break;
            case 13:
                Toast.makeText(mContext, R.string.avchat_peer_protocol_low_version, Toast.LENGTH_SHORT).show();
                break;
            case 14:
                Toast.makeText(mContext, R.string.avchat_invalid_channel_id, Toast.LENGTH_SHORT).show();
                break;
            case 21:
                Toast.makeText(mContext, R.string.avchat_local_call_busy, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    public void onCallStateChange(CallStateEnum callState) {
        // onReceive reads the stored state to decide whether answering is allowed.
        this.callingState = callState;
        uLinkChatAudioUI.onCallStateChange(callState);
    }

    public String getAccount() {
        return yunxinId;
    }

    public String getNickName() {
        return nickName;
    }

    public long getTimeBase() {
        return timeBase;
    }

    public void setTimeBase(long timeBase) {
        this.timeBase = timeBase;
    }

    @Override
    public void onHangUp() {
        // For an answered call this hangs up with code 2. Otherwise it first sends a custom notice
        // to the peer and then hangs up with 20. The notice callbacks ignore the result, so the
        // hang-up does not depend on it.
        if (isCallEstablish.get()) {
            hangUp(2);
        } else {
            // 发下行
            PhoneNetwoker phoneNetwoker = new PhoneNetwoker();
            // The sender is the logged-in user's uid as a string and the recipient is yunxinId.
            phoneNetwoker.sendDefineNotice(UserManager.getInstance().getUid() + "", yunxinId, CALL_REFUSE_JSON_BODY, null, CALL_REFUSE_JSON_OPTION, null, new ResponseCallback(BaseModel.class) {

                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Object o) {

                }

                @Override
                public void onReceivedError(int code, String errorMsg) {

                }
            });
            hangUp(20);
        }
    }

    @Override
    public void toggleMute(ToggleView muteToggle) {
        // Before an answer this does nothing. After it, the mic mute is flipped and the toggle
        // shows ON while muted.
        if (this.isCallEstablish.get()) {
            if (ULSCall.isMicMute()) {
                ULSCall.setMicMute(false);
                muteToggle.toggle(ToggleState.OFF);
            } else {
                ULSCall.setMicMute(true);
                muteToggle.toggle(ToggleState.ON);
            }
        }
    }

    private void receiveInComingCall() {
        SdkLogs.verbose("ulink-call", "应答来电");
        SoundPlayer.instance(mContext).stop();
        // Nothing changes if answer returns false, and the state stays INCOMING_AUDIO_CALLING so
        // another onReceive can retry. On success the speaker, which inComingCalling turned on for
        // ringing, is switched off.
        if (ULSCall.answer("")) {
            ULSCall.setSpeakerphone(false);
            onCallStateChange(CallStateEnum.AUDIO);
            this.isCallEstablish.set(true);
            if (uLinkChatListener != null) {
                this.uLinkChatListener.callEstablishState(true);
            }
            new PhoneNetwoker().reportStartCall(yunxinId, ULSCall.getServerCallId(""));
        }

    }

    @Override
    public void onReceive() {
        // Only the incoming-ringing state answers. Once the state is AUDIO, further presses are
        // ignored.
        switch (callingState) {
            case INCOMING_AUDIO_CALLING:
                receiveInComingCall();
                break;
            default:
                break;
        }
    }

    @Override
    public void toggleSpeaker(ToggleView handfreeToggle) {
        // Speaker counterpart of toggleMute: it flips only after an answer, with ON meaning the
        // speaker is on.
        if (isCallEstablish.get()) {
            if (ULSCall.isSpeakerphoneOn()) {
                ULSCall.setSpeakerphone(false);
                handfreeToggle.toggle(ToggleState.OFF);
            } else {
                ULSCall.setSpeakerphone(true);
                handfreeToggle.toggle(ToggleState.ON);
            }
        }
    }


    /**
     * Reports the end of the established call the host hangs up, with the code onHangUp uses for it.
     */
    @Override
    public void reportActiveHangup(boolean isAccept) {
        // The report also sends the current network name and whether the mic is muted.
        new PhoneNetwoker().reportHangUp(yunxinId, ULSCall.getServerCallId(""), 2, NetworkUtils.networkName,
                ULSCall.isMicMute(), false, "");
    }

    // 点击缩小
    @Override
    public void zoomUI() {
        // The floating timer view is created once, starting at "00:00". Its dismiss handler nulls
        // the field so that a later zoom creates a new one.
        uLinkChatListener.hide();
        if (mTipViewController == null) {
            mTipViewController = new TipViewController(mContext.getApplicationContext(), "00:00");
            mTipViewController.setViewDismissHandler(new TipViewController.ViewDismissHandler() {

                @Override
                public void onViewDismiss() {
                    mTipViewController = null;
                }
            });
            mTipViewController.show();
        }
    }

    /**
     * Unlike closeSessions, this leaves the dismiss handler attached.
     */
    public void removeTipView() {
        if (mTipViewController != null) {
            mTipViewController.removePoppedViewAndClear();
        }
    }


    /**
     * Host callbacks. hide is called on zoom, callEstablishState on answer and on close, and
     * uiExit on close.
     */
    public interface ULinkChatListener {
        void hide();

        void callEstablishState(boolean isEstablish);

        void uiExit();
    }


}

/*
 * Drives the views of the audio call screen. On each call state it binds the views once, then
 * shows or hides the profile, tip, waiting text, voice toggles and the before-answer or
 * after-answer button bar. Clicks and toggle events all pass through onClick, which forwards them
 * by view id to ULinkChatUIListener; the after-answer hang-up also reports an active hangup when
 * the manager's isCallEstablish flag is set. Entering AUDIO starts a floating-window service and a
 * "phone_time" receiver that writes the call time into the timer view, and closeSession stops
 * both.
 */
package com.cyrelin.business.chat.ulinkchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelin.business.MainApplication;
import com.cyrelin.business.R;
import com.cyrelin.business.account.config.UserManager;
import com.cyrelin.business.account.model.entity.PlayerEntity;
import com.cyrelin.business.chat.avchat.constant.CallStateEnum;
import com.cyrelin.business.chat.avchat.floatwindow.FloatWindowService;
import com.cyrelin.business.chat.avchat.widgets.ToggleListener;
import com.cyrelin.business.chat.avchat.widgets.ToggleState;
import com.cyrelin.business.chat.avchat.widgets.ToggleView;
import com.cyrelin.business.chat.util.YQCacheUtil;
import com.cyrelin.business.network.netcallback.ResponseCallback;
import com.cyrelin.business.network.worker.UserNetworker;
import com.cyrelin.business.util.AliyunPictureUtil;
import com.cyrelin.business.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.Request;

/**
 * 音频/布局调整
 */
public class ULinkChatAudioUI implements View.OnClickListener, ToggleListener {
    /**
     * Set after the first successful profile fetch; while it is empty, every showProfile call
     * sends a new request.
     */
    private String avatar;

    /**
     * Makes findViews bind views and listeners only once. closeSession skips all cleanup while it
     * is false.
     */
    private boolean init = false;

    private View rootView;

    private Button zoomButton;

    private TextView mTimeView;

    // 主叫文案
    private TextView waitingView;

    private TextView tipView;

    private CircleImageView avatarImageview;

    private TextView nickView;

    // 接听前(被叫)和接听后(主被叫)的接通时间和提示layout
    private LinearLayout chattimeLayout;

    // 语音通话相关
    private LinearLayout ll_voice;

    /**
     * 免提 开关
     */
    private ToggleView handfreeToggle;

    /**
     * 静音 开关
     */
    private ToggleView muteToggle;

    // 被叫的接通前布局，包含【挂断】和【接听】按钮
    private LinearLayout ll_b_bottom_beforereceive = null;
    private Button btn_b_hangup;
    private Button btn_b_receive;

    private LinearLayout ll_b_bottom_afterreceive = null;
    private Button btn_b_hangup_after;

    /**
     * 监听当前页面的状态
     */
    private ULinkChatUIListener listener;
    /**
     * Supplies the account, the nickname and the call-established flag read by this class.
     */
    private ULinkChatUI manager;

    public ULinkChatAudioUI(View root, ULinkChatUIListener listener, ULinkChatUI manager) {
        this.rootView = root;
        this.listener = listener;
        this.manager = manager;

    }

    /**
     * Views are bound only for audio states. A state outside the three cases leaves the views as
     * they are, and setRoot then hides the root for any non-audio state.
     */
    public void onCallStateChange(CallStateEnum callState) {
        if (CallStateEnum.isAudioMode(callState)) {
            findViews();
        }

        switch (callState) {
            // The outgoing state shows the waiting text; showAfterReceiveLayout(false) keeps the
            // before-answer bar visible.
            case OUTGOING_AUDIO_CALLING:
                showZoomButton(false);
                showProfile();
                showVoiceLayout(false);
                showWaitingView(true);
                showTip(R.string.custom_avchat_b_connecting_tip);
                showAfterReceiveLayout(false);
                break;
            case INCOMING_AUDIO_CALLING:
                showZoomButton(false);
                showProfile();
                showWaitingView(false);
                showTip(R.string.custom_avchat_b_connecting_tip);
                showVoiceLayout(false);
                showAfterReceiveLayout(false);
                break;
            // Once connected, the zoom button, voice toggles and after-answer bar appear and the
            // timer starts through setTime.
            case AUDIO:
                showZoomButton(true);
                showProfile();
                showWaitingView(false);
                showTip(R.string.custom_avchat_b_connected_tip);
                showVoiceLayout(true);
                showAfterReceiveLayout(true);
                setTime(true);
                break;
        }

        setRoot(CallStateEnum.isAudioMode(callState));
    }

    private void findViews() {
        // A null rootView leaves init false, so binding is retried on the next audio state.
        if (!init && rootView != null) {

            this.zoomButton = rootView.findViewById(R.id.button_avchat_customui_zoom);
            zoomButton.setOnClickListener(this);
            avatarImageview = rootView.findViewById(R.id.iv_avchat_customui_headavatar);
            nickView = rootView.findViewById(R.id.tv_avchat_customui_nickname);
            this.chattimeLayout = rootView.findViewById(R.id.timelayout_avchat_customui);
            this.mTimeView = rootView.findViewById(R.id.tv_avchat_customui_timer);
            this.waitingView = rootView.findViewById(R.id.tv_avchat_customui_waiting);
            this.tipView = rootView.findViewById(R.id.tv_avchat_customui_tip);
            this.ll_voice = rootView.findViewById(R.id.ll_avchat_customui_voice);
            View handfree = ll_voice.findViewById(R.id.ll_avchat_customui_handfree);
            // Both toggles start OFF and report back to this class, whose toggleOn and toggleOff
            // send them through onClick.
            handfreeToggle = new ToggleView(handfree, ToggleState.OFF, this);
            View mute = ll_voice.findViewById(R.id.ll_avchat_customui_mute);
            muteToggle = new ToggleView(mute, ToggleState.OFF, this);
            this.ll_b_bottom_beforereceive = rootView.findViewById(R.id.ll_avchat_beforereceive_bottom);
            this.btn_b_hangup = ll_b_bottom_beforereceive.findViewById(R.id.button_avchat_customui_b_before_hangup);
            this.btn_b_receive = ll_b_bottom_beforereceive.findViewById(R.id.button_avchat_customui_b_receive);
            this.ll_b_bottom_afterreceive = rootView.findViewById(R.id.ll_avchat_afterreceive_bottom);
            this.btn_b_hangup_after = ll_b_bottom_afterreceive.findViewById(R.id.button_avchat_customui_after_b_hangup);
            btn_b_hangup.setOnClickListener(this);
            btn_b_hangup_after.setOnClickListener(this);
            btn_b_receive.setOnClickListener(this);
            init = true;
        }
    }

    private void setRoot(boolean visibility) {
        rootView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void showZoomButton(boolean visibility) {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        zoomButton.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    private void showProfile() {
        String name = manager.getAccount();
        // The name used is the manager's account. Failures are ignored, which leaves the image
        // view unchanged; a success caches the avatar and loads its thumbnail with a placeholder.
        if (TextUtils.isEmpty(avatar)) {
            UserNetworker userNetworker = new UserNetworker();
            userNetworker.getPlayerDetail(UserManager.getInstance().getToken(), name, new ResponseCallback(PlayerEntity.class) {


                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Object response) {
                    PlayerEntity playerEntity = (PlayerEntity) response;
                    if (playerEntity != null && playerEntity.getData() != null) {
                        avatar = playerEntity.getData().getAvatar();
                        Picasso.with(MainApplication.getContext())
                                .load(AliyunPictureUtil.loadThumb(avatar))
                                .placeholder(R.mipmap.avatar_def)
                                .into(avatarImageview);
                    }
                }

                @Override
                public void onReceivedError(int errorCode, String error_msg) {

                }
            });
        }
        // Falls back to the account when no nickname is set.
        nickView.setText(TextUtils.isEmpty(manager.getNickName()) ? name : manager.getNickName());
    }

    private void showWaitingView(boolean visibility) {
        waitingView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    private void showTip(int id) {
        tipView.setText(id);
    }

    private void showVoiceLayout(boolean visibility) {
        ll_voice.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    private void showAfterReceiveLayout(boolean visibility) {
        // The two bars always have opposite visibility: true shows the after-answer bar and hides
        // the before-answer bar.
        ll_b_bottom_afterreceive.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
        ll_b_bottom_beforereceive.setVisibility(!visibility ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Non-null while the float service and timeUpdate receiver are active; closeSession uses it to
     * stop and unregister them only once.
     */
    private Intent mIntent;

    private void setTime(boolean visibility) {
        chattimeLayout.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);

        // Sends "BROADCAST_STOP_B_TIMER" before the float service starts.
        YQCacheUtil.getContext().sendBroadcast(new Intent("BROADCAST_STOP_B_TIMER"));
        mIntent = new Intent(MainApplication.getContext(), FloatWindowService.class);
        MainApplication.getContext().startService(mIntent);
        // Registered on the application context, so it outlives the activity until closeSession
        // unregisters it on that same context.
        MainApplication.getContext().registerReceiver(timeUpdate, new IntentFilter("phone_time"));
    }

    private BroadcastReceiver timeUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the preformatted time text from the "phoneTime_string" extra.
            mTimeView.setText(intent.getExtras().getString("phoneTime_string"));
        }
    };

    @Override
    public void onClick(View v) {
        // The handfree and mute cases are reached through toggleOn and toggleOff, which pass the
        // toggle's view here.
        switch (v.getId()) {
            case R.id.button_avchat_customui_zoom:
                listener.zoomUI();
                break;
            case R.id.button_avchat_customui_b_receive:
                listener.onReceive();
                break;
            case R.id.ll_avchat_customui_handfree:
                listener.toggleSpeaker(handfreeToggle);
                break;
            case R.id.ll_avchat_customui_mute:
                listener.toggleMute(muteToggle);
                break;
            // 接听后挂断，通话已建立时上报主动挂断
            case R.id.button_avchat_customui_after_b_hangup:
                // The active hangup is reported only when the manager's flag shows the call was
                // established; onHangUp is called in either case.
                if (manager.isCallEstablish.get()) {
                    listener.reportActiveHangup(true);
                }
                listener.onHangUp();
                break;
            case R.id.button_avchat_customui_b_before_hangup:
                listener.onHangUp();
                break;
        }
    }

    @Override
    public void toggleOn(View v) {
        // Toggle events reuse onClick, so dispatching by view id stays in one place.
        onClick(v);
    }

    @Override
    public void toggleOff(View v) {
        onClick(v);
    }

    @Override
    public void toggleDisable(View v) {
    }

    public void closeSession(int exitCode) {
        // Cleanup needs the bound views, so nothing happens if findViews never ran.
        if (init) {
            if (mIntent != null) {
                MainApplication.getContext().stopService(mIntent);
                MainApplication.getContext().unregisterReceiver(timeUpdate);
                // Clearing the intent makes a second closeSession skip the stop and unregister;
                // unregistering twice would throw.
                mIntent = null;
            }
            // Disabling the toggles stops speaker and mute changes after the session ends.
            this.muteToggle.disable(true);
            this.handfreeToggle.disable(true);
        }
    }
}

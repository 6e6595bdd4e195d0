package com.cyrelin.business.chat.ulinkchat;

import com.cyrelin.business.chat.avchat.widgets.ToggleView;

/**
 * 音视频界面监听，包括拒绝、静音、翻转等
 */
public interface ULinkChatUIListener {

    void onReceive();//接听

	void onHangUp();//挂断

    /**
     * Receives whether the call was accepted, for reporting.
     */
    void reportActiveHangup(boolean isAccept); //for report

    void toggleMute(ToggleView muteToggle);//静音

    void toggleSpeaker(ToggleView speakerToggle);//免提

    void zoomUI();//缩小

}

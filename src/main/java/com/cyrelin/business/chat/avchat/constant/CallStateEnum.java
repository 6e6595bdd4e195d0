package com.cyrelin.business.chat.avchat.constant;

/**
 * 通话界面状态
 */
public enum CallStateEnum {
    INVALID,
    OUTGOING_AUDIO_CALLING,
    INCOMING_AUDIO_CALLING,
    AUDIO;

    /**
     * True for the states the audio call screen shows.
     */
    public static boolean isAudioMode(CallStateEnum state) {
        return state == OUTGOING_AUDIO_CALLING || state == INCOMING_AUDIO_CALLING || state == AUDIO;
    }
}

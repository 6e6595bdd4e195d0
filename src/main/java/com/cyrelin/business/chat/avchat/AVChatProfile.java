package com.cyrelin.business.chat.avchat;

/**
 * Whether a voice call screen is in use.
 */
public class AVChatProfile {
    private static final AVChatProfile instance = new AVChatProfile();

    private volatile boolean isAVChatting = false;

    public static AVChatProfile getInstance() {
        return instance;
    }

    public void setAVChatting(boolean chatting) {
        isAVChatting = chatting;
    }
}

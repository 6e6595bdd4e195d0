package com.pelvaren.sdk.call;

/**
 * Starts the call's voice off the caller's thread.
 */
final class VoiceStartThread extends Thread {
    final CallSession call;

    VoiceStartThread(CallSession session) {
        super();
        call = session;
    }

    @Override
    public final void run() {
        CallManager.getInstance().startVoice(String.valueOf(call.hashCode()));
    }
}

package com.pelvaren.sdk.call;

/**
 * Starts the call's voice off the caller's thread.
 */
final class VoiceStartThread extends Thread {
    final Call2 call;

    VoiceStartThread(Call2 call2) {
        super();
        call = call2;
    }

    @Override
    public final void run() {
        CallManager.getInstance().startVoice(String.valueOf(call.hashCode()));
    }
}

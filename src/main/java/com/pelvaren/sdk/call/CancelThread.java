package com.pelvaren.sdk.call;

final class CancelThread extends Thread {
    final Call2 call;
    private final int reason;

    CancelThread(Call2 call2, int i) {
        super();
        call = call2;
        reason = i;
    }

    @Override
    public final void run() {
        // Runs terminate off the caller's thread. It waits for the call's monitor before acting.
        call.terminate(487, reason);
    }
}

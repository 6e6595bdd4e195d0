/*
 * Runs CallSession.terminate(487, reason) on its own thread when endCall(true, reason) requests
 * it.
 */
package com.pelvaren.sdk.call;

final class CancelThread extends Thread {
    final CallSession call;
    private final int reason;

    CancelThread(CallSession session, int i) {
        super();
        call = session;
        reason = i;
    }

    @Override
    public final void run() {
        call.terminate(487, reason);
    }
}

package com.pelvaren.sdk.call;

/**
 * Restarts the call's session off the caller's thread.
 */
final class ReportThread extends Thread {
    final Call2 call;

    ReportThread(Call2 call2) {
        super();
        call = call2;
    }

    @Override
    public final void run() {
        CallManager.getInstance().restartSession(String.valueOf(call.hashCode()));
    }
}

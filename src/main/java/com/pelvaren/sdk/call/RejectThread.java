/*
 * Cleans up after CallSession.terminate. A nonzero reason is reported as a failure with no session
 * key, while reason 0 cleans up without a notice. In both cases it removes the session and lets
 * CallManager release and finish.
 */
package com.pelvaren.sdk.call;

import com.pelvaren.sdk.api.sub.ULSReason;

final class RejectThread extends Thread {
    final CallSession call;
    private final int rejectCode;

    RejectThread(CallSession session, int i) {
        super();
        call = session;
        rejectCode = i;
    }

    @Override
    public final void run() {
        // Uses the same endState check as FinishThread, and terminate sets endState to 1 before
        // starting this thread.
        if (call.endState == null || call.endState.equals(Integer.valueOf(1))) {
            if (rejectCode != 0) {
                CallManager.notifyCallFailed(null, new ULSReason(rejectCode));
            }
            CallManager.getInstance().removeSession(String.valueOf(call.hashCode()));
            CallManager.getInstance().releaseIfSingle();
            CallManager.getInstance().finishIfEmpty();
        }
    }
}

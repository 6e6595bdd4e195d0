/*
 * Reports the end of a finished session and then cleans up, but only when endState is 1 or null.
 * Code 0 becomes a hang-up notice with reason 200, and any other code becomes a failure notice
 * with that code, both keyed by the session's hash code. It then removes the session and lets
 * CallManager release and finish.
 */
package com.pelvaren.sdk.call;

import com.pelvaren.sdk.api.sub.ULSReason;

final class EndNoticeThread extends Thread {
    final CallSession call;
    private final int endCode;

    EndNoticeThread(CallSession session, int endCode) {
        super();
        call = session;
        this.endCode = endCode;
    }

    @Override
    public final void run() {
        if (call.endState == null || call.endState.equals(Integer.valueOf(1))) {
            if (endCode == 0) {
                CallManager.notifyHangUp(String.valueOf(call.hashCode()), new ULSReason(200));
            } else {
                CallManager.notifyCallFailed(String.valueOf(call.hashCode()), new ULSReason(endCode));
            }
            CallManager.getInstance().removeSession(String.valueOf(call.hashCode()));
            CallManager.getInstance().releaseIfSingle();
            CallManager.getInstance().finishIfEmpty();
        }
    }
}

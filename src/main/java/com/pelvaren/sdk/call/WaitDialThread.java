/*
 * Sends the dial order for a CallSession once the connection allows it. When SessionManager is not
 * busy, it dials at once if ConnectionManager state is 1 and otherwise fails with 953. When busy,
 * it polls every 500 ms up to 20 times, about 10 seconds. It dials as soon as busy clears while
 * logged in, and fails with 401 if logged out. It fails with 487 if the session was finished
 * meanwhile, a check made before the poll count, and with 504 when the polls run out. Every
 * failure resets state to 0, removes the session and lets CallManager finish if empty.
 */
package com.pelvaren.sdk.call;

import android.os.SystemClock;

import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.device.SessionManager;
import com.pelvaren.sdk.queue.ConnectionManager;

final class WaitDialThread extends Thread {
    final CallSession call;
    private final CallInfo request;

    WaitDialThread(CallSession session, CallInfo record) {
        super();
        call = session;
        request = record;
    }

    @Override
    public final void run() {
        CallManager.notifyCallReadyStart(request.getCallerIdentity());
        if (!SessionManager.isBusy()) {
            if (ConnectionManager.getInstance().state == 1) {
                // The record is added only right before the dial order, so every failure path
                // leaves records untouched.
                call.records.add(request);
                call.sendDial(request);
                return;
            }
            call.setState(0);
            CallManager.notifyCallFailed(null, new ULSReason(953));
            CallManager.getInstance().removeSession(String.valueOf(call.hashCode()));
            CallManager.getInstance().finishIfEmpty();
            return;
        } else {
            int polls = 20;
            while (true) {
                if (polls <= 0 || call.finished) {
                    call.setState(0);
                    if (call.finished) {
                        CallManager.notifyCallFailed(null, new ULSReason(487));
                    } else {
                        CallManager.notifyCallFailed(null, new ULSReason(504));
                    }
                    CallManager.getInstance().removeSession(String.valueOf(call.hashCode()));
                    CallManager.getInstance().finishIfEmpty();
                    return;
                } else if (SessionManager.isBusy()) {
                    SystemClock.sleep(500);
                    polls--;
                } else if (SessionManager.isLoggedIn()) {
                    call.records.add(request);
                    call.sendDial(request);
                    return;
                } else {
                    call.setState(0);
                    CallManager.notifyCallFailed(null, new ULSReason(401));
                    CallManager.getInstance().removeSession(String.valueOf(call.hashCode()));
                    CallManager.getInstance().finishIfEmpty();
                    return;
                }
            }
        }
    }
}

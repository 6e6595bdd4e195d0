/*
 * Rings an incoming call: it sets state 2, sends the ring order, starts voice, notifies ringing,
 * then polls state once a second. If state is still 2 after 45 polls it ends the call with 604. A
 * failed ring order ends the call inline with 710.
 */
package com.pelvaren.sdk.call;

import android.os.SystemClock;

final class RingThread extends Thread {
    final CallSession call;

    RingThread(CallSession session) {
        super();
        call = session;
    }

    @Override
    public final void run() {
        int i = 45;
        call.setState(2);
        if (call.sendRing()) {
            CallManager.getInstance().startVoice(String.valueOf(call.hashCode()));
            CallManager.notifyRinging(String.valueOf(call.hashCode()), false);
            while (true) {
                if (i <= 0 || call.state != 2) {
                    break;
                }
                SystemClock.sleep(1000);
                i--;
            }
            if (call.state == 2) {
                call.endCall(true, 604);
            }
            return;
        }
        call.endCall(false, 710);
    }
}

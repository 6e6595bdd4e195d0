/*
 * Waits for an incoming call to be answered. After 500 ms it notifies ringing if state is still 2,
 * then polls once a second up to 45 times and ends the call with 604 if state never left 2.
 */
package com.pelvaren.sdk.call;

import android.os.SystemClock;

final class TimeoutThread extends Thread {
    final CallSession call;

    TimeoutThread(CallSession session) {
        super();
        call = session;
    }

    @Override
    public final void run() {
        int i = 45;
        SystemClock.sleep(500);
        if (call.state == 2) {
            CallManager.notifyRinging(String.valueOf(call.hashCode()), true);
        }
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
    }
}

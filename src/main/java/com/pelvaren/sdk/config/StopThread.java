/*
 * Disconnects the SDK in order: it cancels alarm type 1, clears the queues, and disconnects the
 * session, waiting 1 s if that returns true. It then resets CallManager and uninitializes
 * ConnectionManager. Exceptions are swallowed, and the finally block clears disconnectLock, sends
 * a failed connect notice with reason 709 and releases the wake lock.
 */
package com.pelvaren.sdk.config;

import android.os.SystemClock;

import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.call.CallManager;
import com.pelvaren.sdk.device.AlarmScheduler;
import com.pelvaren.sdk.device.SessionManager;
import com.pelvaren.sdk.device.WakeLockManager;
import com.pelvaren.sdk.queue.ConnectionManager;

final class StopThread extends Thread {
    @Override
    public final void run() {
        try {
            AlarmScheduler.cancelByType(1);
            ConnectionManager.getInstance().clearQueues();
            if (SessionManager.disconnect(true)) {
                SystemClock.sleep(1000);
            }
            CallManager.reset();
            ConnectionManager.getInstance().unInit();
        } catch (Exception e) {
        } finally {
            SdkService.disconnectLock = false;
            SdkService.connectNofication(false, new ULSReason(709));
            WakeLockManager.getInstance().setHeld(false);
        }
    }
}

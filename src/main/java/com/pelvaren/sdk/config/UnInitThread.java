package com.pelvaren.sdk.config;

import android.os.SystemClock;

import com.pelvaren.sdk.call.CallManager;
import com.pelvaren.sdk.device.AlarmScheduler;
import com.pelvaren.sdk.device.SessionManager;
import com.pelvaren.sdk.device.WakeLockManager;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.queue.ConnectionManager;

final class UnInitThread extends Thread {
    @Override
    public final void run() {
        // Cleared first and outside the try, so the status reads as uninitialised even if teardown
        // throws.
        SdkService.m_initStatus = 0;
        try {
            AlarmScheduler.cancelByType(2);
            ConnectionManager.getInstance().clearQueues();
            if (SessionManager.disconnect(true)) {
                SystemClock.sleep(1000);
            }
            CallManager.unInit();
            SdkWorker.release();
            ConnectionManager.getInstance().unInit();
            OrderTrans.destroy();
        } catch (Exception e) {
        } finally {
            // Always sends the uninit notice and releases the lock and the wake lock, whichever
            // step failed. The lock goes after the notice, which clears the listener lists, so an
            // init waiting for the lock notifies its listeners only after that.
            SdkService.unInitNofication();
            SdkService.disconnectLock = false;
            WakeLockManager.getInstance().setHeld(false);
        }
    }
}

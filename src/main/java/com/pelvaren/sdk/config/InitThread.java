/*
 * Fetches the server configuration and records the outcome. On 200 it sets m_initStatus to 1,
 * notifies success and schedules alarm type 2. Otherwise it sets 0, notifies failure with the
 * returned code as the reason and destroys OrderTrans. It then clears owner.initLock.
 */
package com.pelvaren.sdk.config;

import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.device.AlarmScheduler;
import com.pelvaren.sdk.device.CacheStore;
import com.pelvaren.sdk.device.SessionManager;
import com.pelvaren.sdk.natives.OrderTrans;

final class InitThread extends Thread {
    final SdkService owner;

    InitThread(SdkService sdkService) {
        super();
        owner = sdkService;
    }

    @Override
    public final void run() {
        int result = CacheStore.fetchServerConfig(SessionManager.getDeveloperId(), SessionManager.getDeveloperSecret());
        if (result == 200) {
            SdkService.m_initStatus = 1;
            SdkService.initNofication(true, null);
            AlarmScheduler.scheduleAlarm(2);
        } else {
            SdkService.m_initStatus = 0;
            SdkService.initNofication(false, new ULSReason(result));
            OrderTrans.destroy();
        }
        owner.initLock = false;
    }
}

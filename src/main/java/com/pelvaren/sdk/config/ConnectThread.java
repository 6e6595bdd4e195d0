/*
 * Fetches the server configuration for the developer credentials after saving a false state for
 * the secret. A 200 result posts message 2 to the owner's handler, and any other result sends a
 * failed connect notice with Server_Error. It then clears owner.connectLock.
 */
package com.pelvaren.sdk.config;

import com.pelvaren.sdk.api.sub.StateCode;
import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.device.CacheStore;
import com.pelvaren.sdk.device.SessionManager;

final class ConnectThread extends Thread {
    final SdkService owner;

    ConnectThread(SdkService sdkService) {
        super();
        owner = sdkService;
    }

    @Override
    public final void run() {
        CacheStore.saveState(SessionManager.getDeveloperSecret(), false);
        if (CacheStore.fetchServerConfig(SessionManager.getDeveloperId(), SessionManager.getDeveloperSecret()) == 200) {
            owner.handler.sendEmptyMessage(2);
        } else {
            SdkService.connectNofication(false, new ULSReason(StateCode.Server_Error));
        }
        owner.connectLock = false;
    }
}

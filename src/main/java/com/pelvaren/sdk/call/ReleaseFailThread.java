package com.pelvaren.sdk.call;

import com.pelvaren.sdk.api.sub.ULSReason;

/**
 * Reports a release failure to listeners on its own thread, always with a null call id.
 */
final class ReleaseFailThread extends Thread
{

    ReleaseFailThread(CallManager callmanager, int i)
    {
        super();
        reasonCode = i;
        owner = callmanager;
    }

    @Override
    public final void run()
    {
        CallManager.notifyCallFailed(null, new ULSReason(reasonCode));
    }

    final CallManager owner;
    private final int reasonCode;
}

package com.pelvaren.sdk.call;

import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.net.CallApi;
import com.pelvaren.sdk.net.HttpResult;

/**
 * Sends the cancel request for the callback call callId and reports its outcome to listeners.
 */
final class CallBackStatusThread extends Thread
{

    CallBackStatusThread(String name, String callId)
    {
        super(name);
        this.callId = callId;
    }

    @Override
    public final void run()
    {
        try
        {
            HttpResult httpresult = CallApi.cancelCall(callId);
            // Success reports the response code; otherwise the HTTP status. Any exception is
            // swallowed and no listener is told.
            if(httpresult.success)
            {
                CallManager.notifyCancelCallBackStatus(callId, new ULSReason(httpresult.getRespCode()));
            } else
            {
                CallManager.notifyCancelCallBackStatus(callId, new ULSReason(httpresult.httpCode));
            }
        }
        catch(Exception exception) { }
    }

    private final String callId;
}

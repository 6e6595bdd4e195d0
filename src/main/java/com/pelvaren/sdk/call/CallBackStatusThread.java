package com.pelvaren.sdk.call;

import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.net.CallApi;
import com.pelvaren.sdk.net.HttpResult;

/**
 * Sends the cancel request for phone and reports its outcome to listeners.
 */
final class CallBackStatusThread extends Thread
{

    CallBackStatusThread(String s, String s1)
    {
        super(s);
        phone = s1;
    }

    @Override
    public final void run()
    {
        try
        {
            HttpResult httpresult = CallApi.cancelCall(phone);
            // Success reports the response code; otherwise the HTTP status. Any exception is
            // swallowed and no listener is told.
            if(httpresult.success)
            {
                CallManager.notifyCancelCallBackStatus(phone, new ULSReason(httpresult.getRespCode()));
            } else
            {
                CallManager.notifyCancelCallBackStatus(phone, new ULSReason(httpresult.httpCode));
            }
        }
        catch(Exception exception) { }
    }

    private final String phone;
}

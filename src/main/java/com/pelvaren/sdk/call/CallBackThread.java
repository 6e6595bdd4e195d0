/*
 * Runs a callback request for a CallSession on its own thread: it announces the caller identity,
 * sends the request through CallApi, and turns the HTTP result into either a failure notice
 * carrying a ULSReason or a success notice carrying the server's call id. Either way it marks the
 * session finished, removes it by its hash-code key and lets CallManager finish if no sessions are
 * left. CallSession.startCallBack sets callBackStarted before starting it, and run clears that
 * flag in its finally block.
 */
package com.pelvaren.sdk.call;

import android.os.SystemClock;

import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.net.CallApi;
import com.pelvaren.sdk.net.HttpResult;
import com.pelvaren.sdk.util.JsonUtil;

final class CallBackThread extends Thread {
    final CallSession call;
    private final CallInfo request;

    CallBackThread(CallSession session, String str, CallInfo record) {
        super(str);
        call = session;
        request = record;
    }

    @Override
    public final void run() {
        boolean success = true;
        try {
            CallManager.notifyCallReadyStart(request.getCallerIdentity());
            // 500 stays the reported code when sendCallBack throws, because the catch below leaves
            // code unchanged, so an exception from CallApi yields ULSReason(500).
            int code = 500;
            String newCallId = "";
            try {
                HttpResult result = CallApi.sendCallBack(request.callerNumber, request.calleeAddress, request.displayName, request.fromPhone);
                // A transport failure reports the HTTP status, and a reply whose response code is
                // not 200 reports that response code.
                if (!result.success) {
                    code = result.httpCode;
                    success = false;
                } else {
                    code = result.getRespCode();
                    if (code != 200) {
                        success = false;
                    } else {
                        try {
                            newCallId = JsonUtil.getStringOrDefault(result.getJson(), "callId", "");
                        } catch (Exception e) {
                            // an accepted request without a readable call id still counts as success
                            newCallId = "";
                        }
                    }
                }
            } catch (Exception e) {
                success = false;
            }
            call.finished = true;
            if (!success) {
                CallManager.notifyCallFailed(null, new ULSReason(code));
                // The pause before removal depends on the outcome: 500 ms after a failure and 1500
                // ms after a success.
                SystemClock.sleep(500);
                CallManager.getInstance().removeSession(String.valueOf(call.hashCode()));
                CallManager.getInstance().finishIfEmpty();
            } else {
                call.callId = newCallId;
                CallManager.notifyCallBackSuccess(call.callId);
                call.setState(0);
                SystemClock.sleep(1500);
                CallManager.getInstance().removeSession(String.valueOf(call.hashCode()));
                CallManager.getInstance().finishIfEmpty();
            }
        } finally {
            // Reset in finally so startCallBack can run again even if a notification throws.
            call.callBackStarted = Boolean.valueOf(false);
        }
    }
}

/*
 * Holds the state of one call and sends its signalling orders through OrderTrans, keying each by
 * the session's hash code as a string, the same key CallManager uses to find and remove the
 * session. Outgoing calls start through dial or startCallBack, and incoming ones through addCall,
 * waitForAnswer or startRinging, then answer. Helper threads do the waiting, ringing, dialing and
 * clean-up. The call ends through terminate, cancel or finish. Each of these moves endState from 0
 * to 1, marks the session finished, sets state 4 and starts a thread that checks endState before
 * removing the session.
 */
package com.pelvaren.sdk.call;

import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.voice.codec.CodecNames;
import com.pelvaren.sdk.device.SessionManager;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.queue.MapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class CallSession {
    /**
     * Set through setState to 1 during setup, 2 while waiting or ringing, 3 once answered, 4 when
     * ending and 0 after a failure. RingThread and TimeoutThread poll this value.
     */
    public int state = 0;
    public boolean recording = false;
    public boolean answered = false;
    public boolean released = false;
    public boolean outgoing = true;
    /**
     * Starts at 0, and the first terminate, cancel or finish moves it to 1. The end threads act
     * only when it is 1 or null.
     */
    public Object endState = Integer.valueOf(0);

    private String hostAddress = "";
    private int port = 0;
    String callId = null;
    private int cachedCodec = -1;
    private int pendingCount = 0;
    /**
     * Call records for this session: firstRecord and getCodec read index 0, and matches scans them
     * all.
     */
    ArrayList records = new ArrayList(6);
    /**
     * Set by every end path and by CallBackThread. WaitDialThread polls it and stops waiting with
     * reason 487 once it is true.
     */
    boolean finished = false;
    boolean dialing = false;
    /**
     * Guards startCallBack. It is true while a CallBackThread runs, and that thread resets it when
     * it finishes.
     */
    Object callBackStarted = Boolean.valueOf(false);
    /**
     * Guards dial so that a second call on the same session returns without starting another
     * WaitDialThread.
     */
    Object dialStarted = Boolean.valueOf(false);

    /**
     * With useThread true, terminate(487, reason) runs on a CancelThread instead of on the calling
     * thread. With false it runs inline.
     */
    final void endCall(boolean useThread, int reason) {
        if (useThread) {
            new CancelThread(this, reason).start();
        } else {
            terminate(487, reason);
        }
    }

    private synchronized boolean sendResponse(CallInfo record) {
        HashMap map = MapUtil.createParams(6, String.valueOf(hashCode()));
        map.put("CallId", callId);
        map.put("AttData", "");
        map.put("AudioCodec", record.codecName);
        return OrderTrans.getInstance().sendSessionRequest(11, map);
    }

    final synchronized boolean sendRing() {
        HashMap map = MapUtil.createParams(4, String.valueOf(hashCode()));
        map.put("CallId", callId);
        return OrderTrans.getInstance().sendSessionRequest(9, map);
    }

    private synchronized boolean sendAnswer() {
        HashMap map = MapUtil.createParams(4, String.valueOf(hashCode()));
        map.put("CallId", callId);
        return OrderTrans.getInstance().sendSessionRequest(12, map);
    }

    public final void addCall(CallInfo record) {
        setState(1);
        records.add(record);
        // If the response cannot be sent, the call is ended with reason 710.
        if (!sendResponse(record)) {
            endCall(true, 710);
        }
    }

    /**
     * Only the first complete address sticks, and later calls are ignored once port is nonzero and
     * host is nonempty. For example, after (A, 5060) a call with (B, 6000) changes nothing.
     */
    public final void setAddress(String host, int port) {
        if (this.port == 0 || hostAddress.equals("")) {
            this.port = port;
            hostAddress = host;
        }
    }

    /**
     * Sends the end order with code as Scode and an empty CallId if none was set. RejectThread
     * then reports reason and removes the session. Returns whether the send succeeded.
     */
    public final synchronized boolean terminate(int code, int reason) {
        synchronized (this.endState) {
            if (this.endState.equals(Integer.valueOf(0))) {
                this.endState = Integer.valueOf(1);
            }
        }
        this.finished = true;
        setState(4);
        HashMap map = MapUtil.createParams(5, String.valueOf(hashCode()));
        String id = "";
        if (callId != null) {
            id = callId;
        }
        map.put("CallId", id);
        map.put("Scode", String.valueOf(code));
        boolean sendSessionRequest = OrderTrans.getInstance().sendSessionRequest(13, map);
        new RejectThread(this, reason).start();
        return sendSessionRequest;
    }

    /**
     * Returns true if any record's matchesCaller accepts the pair, and false when records is
     * empty.
     */
    public final boolean matches(String fromNumber, String fromAddress) {
        Iterator it = records.iterator();
        while (it.hasNext()) {
            if (((CallInfo) it.next()).matchesCaller(fromNumber, fromAddress)) {
                return true;
            }
        }
        return false;
    }

    public final void startCallBack(CallInfo record) {
        // The test and the set happen under one lock, so a second call returns while a callback is
        // already running.
        synchronized (this.callBackStarted) {
            if (((Boolean) this.callBackStarted).booleanValue()) {
                return;
            }
            this.callBackStarted = Boolean.valueOf(true);
        }
        setState(1);
        this.dialing = true;
        new CallBackThread(this, "b_c_phone", record).start();
    }

    public final void setCallId(String id) {
        callId = id;
    }

    public final void setState(int state) {
        CallManager.setCallState(state);
        this.state = state;
    }

    /**
     * A session that is not logged in fails at once with reason 401 and is removed, with no thread
     * started.
     */
    public final void dial(CallInfo record) {
        synchronized (this.dialStarted) {
            if (((Boolean) this.dialStarted).booleanValue()) {
                return;
            }
            this.dialStarted = Boolean.valueOf(true);
        }
        setState(1);
        if (SessionManager.isLoggedIn()) {
            new WaitDialThread(this, record).start();
            return;
        }
        setState(0);
        CallManager.notifyCallFailed(null, new ULSReason(401));
        CallManager.getInstance().removeSession(String.valueOf(hashCode()));
        CallManager.getInstance().finishIfEmpty();
    }

    public final boolean isCallId(String other) {
        return (callId == null || other == null) ? false : callId.equals(other);
    }

    /**
     * Sends no order. EndNoticeThread reports scode 0 as a hang-up with reason 200 and any other
     * value as a failure with that code.
     */
    public final void finish(int scode) {
        synchronized (this.endState) {
            if (this.endState.equals(Integer.valueOf(0))) {
                this.endState = Integer.valueOf(1);
            }
        }
        this.finished = true;
        setState(4);
        new EndNoticeThread(this, scode).start();
    }

    /**
     * Builds the dial order from the record. A null attachedData is sent as an empty string.
     */
    final synchronized boolean sendDial(CallInfo record) {
        HashMap map = MapUtil.createParams(8, String.valueOf(hashCode()));
        map.put("OrderOwner", "testuserOwner");
        map.put("To", record.buildCallKey());
        map.put("ToPhone", record.calleeAddress);
        map.put("Display", record.fromPhone);
        map.put("AttData", record.attachedData == null ? "" : record.attachedData);
        map.put("CallType", record.callType.name());
        map.put("AudioCodec", CodecNames.nameFor(record.callType));
        return OrderTrans.getInstance().sendSessionRequest(7, map);
    }

    public final synchronized boolean sendDtmf(String tone) {
        HashMap map = MapUtil.createParams(4, String.valueOf(hashCode()));
        map.put("CallId", callId);
        map.put("Char", tone);
        return OrderTrans.getInstance().sendSessionRequest(10, map);
    }

    public final String getHostAddress() {
        return this.hostAddress;
    }

    public final String getCallId() {
        return this.callId;
    }

    public final int getPort() {
        return this.port;
    }

    public final void markFinished() {
        this.finished = true;
    }

    public final CallInfo firstRecord() {
        return this.records.size() > 0 ? (CallInfo) this.records.get(0) : null;
    }

    public final int getCodec() {
        // A value of -1 means the codec has not been looked up yet. After that, the first record's
        // codec name decides it once.
        if (-1 == this.cachedCodec) {
            this.cachedCodec = CodecNames.idByName(firstRecord().codecName);
        }
        return this.cachedCodec;
    }

    /**
     * Announces the first record as incoming, if there is one, and starts TimeoutThread. That
     * thread ends the call with 604 if state is still 2 after about 45 seconds.
     */
    public final void waitForAnswer() {
        setState(2);
        CallInfo record = firstRecord();
        if (record != null) {
            CallManager.notifyIncoming(record.toIncomingInfo(String.valueOf(hashCode())));
        }
        new TimeoutThread(this).start();
    }

    public final void startRinging() {
        new RingThread(this).start();
    }

    /**
     * If the answer order cannot be sent, the call is ended with 710 on a CancelThread and false
     * is returned.
     */
    public final boolean answer() {
        setState(3);
        if (sendAnswer()) {
            new VoiceStartThread(this).start();
            return true;
        }
        endCall(true, 710);
        return false;
    }

    public final synchronized boolean cancel() {
        synchronized (this.endState) {
            if (this.endState.equals(Integer.valueOf(0))) {
                this.endState = Integer.valueOf(1);
            }
        }
        this.finished = true;
        setState(4);
        HashMap map = MapUtil.createParams(4, String.valueOf(hashCode()));
        map.put("CallId", callId);
        boolean sendSessionRequest = OrderTrans.getInstance().sendSessionRequest(8, map);
        // FinishThread removes the session when endState is 1, which was set above.
        new FinishThread(this).start();
        return sendSessionRequest;
    }
}

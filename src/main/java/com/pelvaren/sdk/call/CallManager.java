package com.pelvaren.sdk.call;

import com.pelvaren.sdk.api.ULSCall;
import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.api.listener.CallStateListener;
import com.pelvaren.sdk.api.sub.ULSCallIncomingInfo;
import com.pelvaren.sdk.api.sub.ULSReason;
import com.pelvaren.sdk.natives.OrderTrans;
import com.pelvaren.sdk.queue.ConnectionManager;
import com.pelvaren.sdk.queue.MapUtil;
import com.pelvaren.sdk.device.AudioRouter;
import com.pelvaren.sdk.device.DebugLog;
import com.pelvaren.sdk.util.OrderedMap;
import com.pelvaren.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Tracks call sessions in an ordered map keyed by the decimal hashCode of each session; call state
 * and running flags are static and shared.
 */
public final class CallManager
{
    public CallManager()
    {
        currentSessionKey = "";
        lastCallId = "";
        sessions = new OrderedMap(2);
    }

    /**
     * Idle means call state 0 or 4 and no voice engine in use; VoiceEngine.start clears
     * sessionReady and only the end of VoiceEngine.free sets it again.
     */
    public static boolean isIdle()
    {
        return (callState == 0 || callState == 4) && sessionReady;
    }

    public static void notifyIncoming(ULSCallIncomingInfo ulscallincomingInfo)
    {
        ArrayList arraylist = ULSCall.getCallStateListener();
        if(arraylist != null)
        {
            for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); ((CallStateListener)iterator.next()).onIncoming(ulscallincomingInfo));
        }
    }

    public static void notifyHangUp(String callId, ULSReason reason)
    {
        ArrayList arraylist = ULSCall.getCallStateListener();
        if(arraylist != null)
        {
            for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); ((CallStateListener)iterator.next()).onHangUp(callId, reason));
        }
    }

    public static void notifyCallFailed(String callId, ULSReason reason)
    {
        ArrayList arraylist = ULSCall.getCallStateListener();
        if(arraylist != null)
        {
            for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); ((CallStateListener)iterator.next()).onCallFailed(callId, reason));
        }
    }

    public static void notifyCancelCallBackStatus(String callId, ULSReason reason)
    {
        ArrayList arraylist = ULSCall.getCallStateListener();
        if(arraylist != null)
        {
            for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); ((CallStateListener)iterator.next()).onCancelCallBackStatus(callId, reason));
        }
    }

    public static void notifyRinging(String callId, boolean incoming)
    {
        ArrayList arraylist = ULSCall.getCallStateListener();
        if(arraylist != null)
        {
            for(Iterator iterator = arraylist.iterator(); iterator.hasNext();)
            {
                CallStateListener listener = (CallStateListener)iterator.next();
                if(incoming)
                    listener.onRingIng(callId);
                else
                    listener.onAlerting(callId);
            }
        }
    }

    public static void notifyCallReadyStart(String callId)
    {
        ArrayList arraylist = ULSCall.getCallStateListener();
        if(arraylist != null)
        {
            for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); ((CallStateListener)iterator.next()).onCallReadyStart(callId));
        }
    }

    public static void notifyAnswer(String callId)
    {
        ArrayList arraylist = ULSCall.getCallStateListener();
        if(arraylist != null)
        {
            for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); ((CallStateListener)iterator.next()).onAnswer(callId));
        }
    }

    public static void notifyCallBackSuccess(String callId)
    {
        ArrayList arraylist = ULSCall.getCallStateListener();
        if(arraylist != null)
        {
            for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); ((CallStateListener)iterator.next()).onCallBackSuccess(callId));
        }
    }

    public static CallManager getInstance()
    {
        if(instance == null)
            instance = new CallManager();
        return instance;
    }

    /**
     * Does nothing if getInstance was never called; otherwise clears sessions, releases the voice
     * engine and resets state under the instance lock.
     */
    public static void reset()
    {
        if(instance != null)
        {
            synchronized(instance)
            {
                instance.sessions.clear();
                VoiceEngine.release();
                callState = 0;
                instance.lastCallId = "";
                instance.currentSessionKey = "";
            }
        }
    }

    private CallSession currentSession()
    {
        return (CallSession)sessions.get(currentSessionKey);
    }

    public static int getCallState()
    {
        return callState;
    }

    public static boolean isTalking()
    {
        return callState == 3;
    }

    /**
     * Removing the current call also clears currentSessionKey, so lookups through the current key
     * no longer find the removed session.
     */
    public final void removeSession(String key)
    {
        if(key != null)
        {
            sessions.remove(key);
            if(key.equals(currentSessionKey))
                currentSessionKey = "";
        }
    }

    /**
     * With byKey false, id is matched against each session's call id through isCallId instead of the
     * map key.
     */
    public final CallSession findSessionById(String id, boolean byKey)
    {
        if(byKey)
        {
            // looks up by the session's hash key, defaulting to the current call
            if(StringUtil.isEmpty(id))
                id = currentSessionKey;
            if(!StringUtil.isEmpty(id))
            {
                if(id.equals(currentSessionKey))
                    return (CallSession)sessions.get(currentSessionKey);
                for(Iterator iterator = sessions.entrySet().iterator(); iterator.hasNext();)
                {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    if(entry.getValue() == null)
                        continue;
                    CallSession session = (CallSession)entry.getValue();
                    // Keys are compared as the decimal hashCode string, the same form
                    // createSession uses for map keys.
                    if(id != null && id.equals(String.valueOf(session.hashCode())))
                        return (CallSession)entry.getValue();
                }
            }
        } else
        if(!StringUtil.isEmpty(id))
        {
            for(Iterator iterator1 = sessions.entrySet().iterator(); iterator1.hasNext();)
            {
                Map.Entry entry1 = (Map.Entry)iterator1.next();
                if(entry1.getValue() != null && ((CallSession)entry1.getValue()).isCallId(id))
                    return (CallSession)entry1.getValue();
            }
        }
        return null;
    }

    /**
     * With no session to finish, failure is still reported to listeners, on a separate thread.
     */
    public final void endCurrentCall(int reason)
    {
        CallSession session = resolveSession(null, null);
        if(session != null)
            session.finish(reason);
        else
            (new ReleaseFailThread(this, reason)).start();
    }

    public final void sendCallBack(String key, String callKey, int reason)
    {
        CallSession session = resolveSession(key, callKey);
        if(session != null)
            session.terminate(487, reason);
        else
            (new ReplyFailThread(this, reason)).start();
    }

    public final void failCallBack(String key, String callKey, int reason)
    {
        CallSession session = resolveSession(key, callKey);
        if(session != null)
            session.terminate(487, reason);
        else
            (new CallBackFailThread(this, reason)).start();
    }

    public final void startVoice(String key)
    {
        DebugLog.logEvent(5, 9, null);
        // Restarts audio only for the current call and only while no voice engine is running.
        if(!StringUtil.isEmpty(key) && key.equals(currentSessionKey) && !running)
        {
            VoiceEngine.start(currentSession().getHostAddress(), currentSession().getPort(), currentSession().getCodec());
            AudioRouter.getInstance().startCall(currentSession().outgoing);
        }
    }

    public final void cancelDial(String key, String callKey, int reason)
    {
        CallSession session = resolveSession(key, callKey);
        if(session != null)
            session.terminate(487, reason);
        else
            (new DialFailThread(this, reason)).start();
    }

    /**
     * Clears every existing session first, so at most one session is held afterwards. A session
     * whose hashCode is 12345 is stored under "12345" and becomes the current call.
     */
    public final CallSession createSession()
    {
        sessions.clear();
        CallSession session = new CallSession();
        currentSessionKey = String.valueOf(session.hashCode());
        sessions.put(currentSessionKey, session);
        return session;
    }

    /**
     * An empty call id returns false and sends nothing; otherwise request 13 carries CallId and
     * Scode.
     */
    public final synchronized boolean sendErrorCode(int scode, String callId)
    {
        boolean sent;
        if(!StringUtil.isEmpty(callId))
        {
            HashMap hashmap = MapUtil.createParams(5, null);
            hashmap.put("CallId", callId == null ? "" : callId);
            hashmap.put("Scode", String.valueOf(scode));
            sent = OrderTrans.getInstance().sendSessionRequest(13, hashmap);
        } else
        {
            sent = false;
        }
        return sent;
    }

    /**
     * With skipEmpty false this is the raw map size. A map holding one null entry gives 0 with
     * skipEmpty set and 1 without.
     */
    public final int countSessions(boolean skipEmpty)
    {
        int size = sessions.size();
        // when skipEmpty is set, a single empty slot counts as no session
        return !skipEmpty || size != 0 && (size != 1 || sessions.getByIndex(0) != null) ? size : 0;
    }

    /**
     * Only sessions in state 1 can match; an empty map gives null.
     */
    public final CallSession findPendingSession(String callKey, String address)
    {
        int count = countSessions(false);
        if(count <= 0)
            return null;
        // With no first key and exactly one session, that session's state alone decides.
        if(StringUtil.isEmpty(callKey) && count == 1)
        {
            if(((CallSession)sessions.getByIndex(0)).state == 1)
                return (CallSession)sessions.getByIndex(0);
            else
                return null;
        }
        // With several sessions and both keys empty, nothing can match.
        if(StringUtil.isEmpty(callKey) && StringUtil.isEmpty(address))
            return null;
        for(Iterator iterator = sessions.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            if(entry.getValue() != null)
            {
                CallSession session = (CallSession)entry.getValue();
                if(session.state == 1 && session.matches(callKey, address))
                    return (CallSession)entry.getValue();
            }
        }

        return null;
    }

    /**
     * Lookup order: exact map key, then a state-1 session matched by callKey used as both keys, then
     * the current session.
     */
    private CallSession resolveSession(String key, String callKey)
    {
        CallSession session = null;
        if(!StringUtil.isEmpty(key))
            session = (CallSession)sessions.get(key);
        if(session == null && !StringUtil.isEmpty(callKey))
            session = findPendingSession(callKey, callKey);
        if(session == null)
            session = currentSession();
        return session;
    }

    /**
     * Counts only non-null entries and releases the voice engine while at most one live session
     * remains.
     */
    public final void releaseIfSingle()
    {
        int live = 0;
        for(Iterator iterator = sessions.entrySet().iterator(); iterator.hasNext();)
            if(((Map.Entry)iterator.next()).getValue() != null)
                live++;
        if(live <= 1)
            VoiceEngine.release();
    }

    /**
     * Only when no sessions remain are listeners told the call finished, then the state returns to
     * 0.
     */
    public final void finishIfEmpty()
    {
        if(sessions.size() <= 0)
        {
            ArrayList arraylist = ULSCall.getCallStateListener();
            if(arraylist != null)
            {
                for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); ((CallStateListener)iterator.next()).onCallFinish());
            }
            setCallState(0);
        }
    }

    /**
     * States 0 and 4 apply only while at most one session exists; 1 applies only from 0 or 4; 2 and
     * 3 always apply; any other value is ignored.
     */
    public static void setCallState(int state)
    {
        switch(state)
        {
        case 0:
        case 4:
            if(getInstance().countSessions(false) <= 1)
                callState = state;
            break;

        case 1:
            if(callState == 0 || callState == 4)
                callState = state;
            break;

        case 2:
        case 3:
            if(state != callState)
                callState = state;
            break;

        default:
            break;
        }
    }

    /**
     * An empty number starts no thread.
     */
    public static synchronized void cancelCallBack(String callId)
    {
        if(!StringUtil.isEmpty(callId))
            (new CallBackStatusThread("c_b_c_phone", callId)).start();
    }

    public static void cancelCallRequests()
    {
        ConnectionManager.getInstance().cancelRequests(MapUtil.getCallOpTypes());
    }

    /**
     * Resets before clearing the listener lists.
     */
    public static void unInit()
    {
        reset();
        ULSCall.getCallStateListener().clear();
        ULSService.getMessageListener().clear();
    }

    private static CallManager instance = null;
    public static boolean running = false;
    public static boolean sessionReady = true;
    public static boolean micMuted = false;
    public static int callState = 0;
    public String currentSessionKey;
    public String lastCallId;
    private OrderedMap sessions;
}

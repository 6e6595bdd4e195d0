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

    public static void notifyHangUp(String s, ULSReason ulsreason)
    {
        ArrayList arraylist = ULSCall.getCallStateListener();
        if(arraylist != null)
        {
            for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); ((CallStateListener)iterator.next()).onHangUp(s, ulsreason));
        }
    }

    public static void notifyCallFailed(String s, ULSReason ulsreason)
    {
        ArrayList arraylist = ULSCall.getCallStateListener();
        if(arraylist != null)
        {
            for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); ((CallStateListener)iterator.next()).onCallFailed(s, ulsreason));
        }
    }

    public static void notifyCancelCallBackStatus(String s, ULSReason ulsreason)
    {
        ArrayList arraylist = ULSCall.getCallStateListener();
        if(arraylist != null)
        {
            for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); ((CallStateListener)iterator.next()).onCancelCallBackStatus(s, ulsreason));
        }
    }

    public static void notifyRinging(String s, boolean incoming)
    {
        ArrayList arraylist = ULSCall.getCallStateListener();
        if(arraylist != null)
        {
            for(Iterator iterator = arraylist.iterator(); iterator.hasNext();)
            {
                CallStateListener listener = (CallStateListener)iterator.next();
                if(incoming)
                    listener.onRingIng(s);
                else
                    listener.onAlerting(s);
            }
        }
    }

    public static void notifyCallReadyStart(String s)
    {
        ArrayList arraylist = ULSCall.getCallStateListener();
        if(arraylist != null)
        {
            for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); ((CallStateListener)iterator.next()).onCallReadyStart(s));
        }
    }

    public static void notifyAnswer(String s)
    {
        ArrayList arraylist = ULSCall.getCallStateListener();
        if(arraylist != null)
        {
            for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); ((CallStateListener)iterator.next()).onAnswer(s));
        }
    }

    public static void notifyCallBackSuccess(String s)
    {
        ArrayList arraylist = ULSCall.getCallStateListener();
        if(arraylist != null)
        {
            for(Iterator iterator = arraylist.iterator(); iterator.hasNext(); ((CallStateListener)iterator.next()).onCallBackSuccess(s));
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
    public final void removeSession(String s)
    {
        if(s != null)
        {
            sessions.remove(s);
            if(s.equals(currentSessionKey))
                currentSessionKey = "";
        }
    }

    /**
     * With byKey false, s is matched against each session's call id through isCallId instead of the
     * map key.
     */
    public final CallSession findSessionById(String s, boolean byKey)
    {
        if(byKey)
        {
            // looks up by the session's hash key, defaulting to the current call
            if(StringUtil.isEmpty(s))
                s = currentSessionKey;
            if(!StringUtil.isEmpty(s))
            {
                if(s.equals(currentSessionKey))
                    return (CallSession)sessions.get(currentSessionKey);
                for(Iterator iterator = sessions.entrySet().iterator(); iterator.hasNext();)
                {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    if(entry.getValue() == null)
                        continue;
                    CallSession session = (CallSession)entry.getValue();
                    // Keys are compared as the decimal hashCode string, the same form
                    // createSession uses for map keys.
                    if(s != null && s.equals(String.valueOf(session.hashCode())))
                        return (CallSession)entry.getValue();
                }
            }
        } else
        if(!StringUtil.isEmpty(s))
        {
            for(Iterator iterator1 = sessions.entrySet().iterator(); iterator1.hasNext();)
            {
                Map.Entry entry1 = (Map.Entry)iterator1.next();
                if(entry1.getValue() != null && ((CallSession)entry1.getValue()).isCallId(s))
                    return (CallSession)entry1.getValue();
            }
        }
        return null;
    }

    /**
     * With no session to finish, failure is still reported to listeners, on a separate thread.
     */
    public final void endCurrentCall(int i)
    {
        CallSession session = resolveSession(null, null);
        if(session != null)
            session.finish(i);
        else
            (new ReleaseFailThread(this, i)).start();
    }

    public final void sendCallBack(String s, String s1, int i)
    {
        CallSession session = resolveSession(s, s1);
        if(session != null)
            session.terminate(487, i);
        else
            (new ReplyFailThread(this, i)).start();
    }

    public final void failCallBack(String s, String s1, int i)
    {
        CallSession session = resolveSession(s, s1);
        if(session != null)
            session.terminate(487, i);
        else
            (new CallBackFailThread(this, i)).start();
    }

    public final void startVoice(String s)
    {
        DebugLog.logEvent(5, 9, null);
        // Restarts audio only for the current call and only while no voice engine is running.
        if(!StringUtil.isEmpty(s) && s.equals(currentSessionKey) && !running)
        {
            VoiceEngine.start(currentSession().getHostAddress(), currentSession().getPort(), currentSession().getCodec());
            AudioRouter.getInstance().startCall(currentSession().outgoing);
        }
    }

    public final void cancelDial(String s, String s1, int i)
    {
        CallSession session = resolveSession(s, s1);
        if(session != null)
            session.terminate(487, i);
        else
            (new DialFailThread(this, i)).start();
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
    public final synchronized boolean sendErrorCode(int i, String s)
    {
        boolean flag;
        if(!StringUtil.isEmpty(s))
        {
            HashMap hashmap = MapUtil.createParams(5, null);
            hashmap.put("CallId", s == null ? "" : s);
            hashmap.put("Scode", String.valueOf(i));
            flag = OrderTrans.getInstance().sendSessionRequest(13, hashmap);
        } else
        {
            flag = false;
        }
        return flag;
    }

    /**
     * With skipEmpty false this is the raw map size. A map holding one null entry gives 0 with
     * skipEmpty set and 1 without.
     */
    public final int countSessions(boolean skipEmpty)
    {
        int i = sessions.size();
        // when skipEmpty is set, a single empty slot counts as no session
        return !skipEmpty || i != 0 && (i != 1 || sessions.getByIndex(0) != null) ? i : 0;
    }

    /**
     * Only sessions in state 1 can match; an empty map gives null.
     */
    public final CallSession findPendingSession(String s, String s1)
    {
        int i = countSessions(false);
        if(i <= 0)
            return null;
        // With no first key and exactly one session, that session's state alone decides.
        if(StringUtil.isEmpty(s) && i == 1)
        {
            if(((CallSession)sessions.getByIndex(0)).state == 1)
                return (CallSession)sessions.getByIndex(0);
            else
                return null;
        }
        // With several sessions and both keys empty, nothing can match.
        if(StringUtil.isEmpty(s) && StringUtil.isEmpty(s1))
            return null;
        for(Iterator iterator = sessions.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            if(entry.getValue() != null)
            {
                CallSession session = (CallSession)entry.getValue();
                if(session.state == 1 && session.matches(s, s1))
                    return (CallSession)entry.getValue();
            }
        }

        return null;
    }

    /**
     * Lookup order: exact map key s, then a state-1 session matched by s1 used as both keys, then
     * the current session.
     */
    private CallSession resolveSession(String s, String s1)
    {
        CallSession session = null;
        if(!StringUtil.isEmpty(s))
            session = (CallSession)sessions.get(s);
        if(session == null && !StringUtil.isEmpty(s1))
            session = findPendingSession(s1, s1);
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
        int i = 0;
        for(Iterator iterator = sessions.entrySet().iterator(); iterator.hasNext();)
            if(((Map.Entry)iterator.next()).getValue() != null)
                i++;
        if(i <= 1)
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
    public static void setCallState(int i)
    {
        switch(i)
        {
        case 0:
        case 4:
            if(getInstance().countSessions(false) <= 1)
                callState = i;
            break;

        case 1:
            if(callState == 0 || callState == 4)
                callState = i;
            break;

        case 2:
        case 3:
            if(i != callState)
                callState = i;
            break;

        default:
            break;
        }
    }

    /**
     * An empty number starts no thread.
     */
    public static synchronized void cancelCallBack(String s)
    {
        if(!StringUtil.isEmpty(s))
            (new CallBackStatusThread("c_b_c_phone", s)).start();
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

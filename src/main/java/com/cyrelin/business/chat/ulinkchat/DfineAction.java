/*
 * Shared string constants for the ulink call flow. The Action_ values name intent actions for
 * connecting to a service, initialising, uninitialising, incoming calls and call state. The TAG_
 * values supply tag names and the keys "state", "method" and "code". The Method_Call_ values name
 * call events such as alert, ringing, answer, hangup, failure and callback.
 */
package com.cyrelin.business.chat.ulinkchat;

public class DfineAction {
    public static final String Action_Connent = "com.pelvaren.demo.connent.action";    // 与SERVICE连接
    public static final String Action_Init = "com.pelvaren.demo.init.action";    // 初始化
    public static final String Action_UnInit = "com.pelvaren.demo.uninit.action"; // 反初始化
    public static final String Action_SystemPhoneIncomming = "com.pelvaren.demo.syscalloncoming.action";
    public static final String Action_CallOnIncoming = "com.pelvaren.demo.calloncoming.action";
    public static final String Action_CallState = "com.pelvaren.demo.callstate.action";
    public static final String Action_CallUninit = "com.pelvaren.demo.callUninit.action";

    public static final String TAG_Connent = "ulink-connent";
    public static final String TAG_Init = "ulink-init";
    public static final String TAG_CallState = "ulink-call";

    /**
     * These three are short key names, separate from the ulink-prefixed tags above.
     */
    public static final String TAG_Status = "state";
    public static final String TAG_Method = "method";
    public static final String TAG_StatusCode = "code";

    /**
     * Method_Call_Hangup has the same text as CustomMessageType.Hangup, but the two belong to
     * different constant sets.
     */
    public static final String Method_Call_Alert = "callAlert";
    public static final String Method_Call_ReadyStart = "start";
    public static final String Method_Call_CalledRinging = "callRinging";
    public static final String Method_Call_Hangup = "hangup";
    public static final String Method_Call_Failed = "failed";
    public static final String Method_Call_Answer = "answer";
    public static final String Method_Call_CallBack = "callback";
    public static final String Method_Call_CancelCallBack = "cancelCallBack";
}

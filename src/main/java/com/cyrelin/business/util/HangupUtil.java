package com.cyrelin.business.util;

/**
 * Extra key and reason codes of the "endTalk" broadcast that ends a call screen.
 */
public class HangupUtil {

    public static final String hangupReason = "hangupReason";
    /** 网络断开 */
    public static final int NoNetCode = 1;
    /** 通话结束 */
    public static final int EndTalkCode = 2;
}

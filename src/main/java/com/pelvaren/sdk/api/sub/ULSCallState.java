/*
 * Enumerates the call states, each paired with an int code, and converts ints or names back into
 * constants. Both converters fall back to Unknown.
 */
package com.pelvaren.sdk.api.sub;

/**
 * 当前会话的状态
 */
public enum ULSCallState {

    /**
     * 未知状态
     */
    Unknown(-1),
    /**
     * 通话空闲
     */
    IDLE(0),
    /**
     * 呼出
     */
    Invite(1),
    /**
     * 正在振铃
     */
    RING(2),
    /**
     * 已经接听
     */
    TALK(3),
    /**
     * 挂机
     */
    HUNGUP(4);

    private int code = -1;

    ULSCallState(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

    /**
     * Scans the constants one by one. For example, 3 returns TALK, and a code with no match such
     * as 7 returns Unknown.
     */
    public static ULSCallState valueOfDefault(int code) {
        ULSCallState[] all = values();
        for (ULSCallState a : all) {
            if (a.getCode() == code) {
                return a;
            }
        }
        return Unknown;
    }

    /**
     * 转换值
     *
     * @param t 传入的字符串
     */
    public static ULSCallState valueOfString(String t) {
        if (t == null) {
            return Unknown;
        }
        // valueOf matches the exact, case-sensitive constant name, so "RING" gives RING, while
        // "ring" throws and is mapped to Unknown.
        try {
            return valueOf(t);
        } catch (Exception e) {
            return Unknown;
        }
    }
}

/*
 * Enum of account roles, each holding an integer code. valueOf(int) maps a code back to its role
 * and falls back to UNKOWN.
 */
package com.cyrelin.business.account.model;

/**
 * Description:     角色定义
 */
public enum Role {
    UNKOWN(-1),
    PLAYER(0),
    FAIRY(1);

    public int mCode;

    Role(int code){
        mCode = code;
    }

    /**
     * Overloads the generated valueOf(String). Codes other than 0 and 1, including -1, give
     * UNKOWN; for example valueOf(5) returns UNKOWN.
     */
    public static Role valueOf(int role) {
        Role _role = UNKOWN;
        switch (role) {
            case 0:
                _role = PLAYER;
                break;
            case 1:
                _role = FAIRY;
                break;
            default:
                break;
        }

        return _role;
    }
}

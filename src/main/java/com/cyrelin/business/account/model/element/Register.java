package com.cyrelin.business.account.model.element;

/**
 * Data of /account/register and /account/resetpwd.
 */
public class Register {
    private long uid;
    private String token;
    private String imToken;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }
}

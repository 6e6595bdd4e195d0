package com.cyrelin.business.chat.model;

/**
 * The {"status", "message"} part every API reply has; the entities add their own data.
 */
public class BaseModel {

    protected int status;
    protected String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

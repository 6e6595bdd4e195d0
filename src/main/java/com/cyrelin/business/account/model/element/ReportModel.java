package com.cyrelin.business.account.model.element;

/**
 * A call report kept as JSON in the Report table until the server has it.
 * startOrEnd: 0 = start of talk (/order/startTalk), 1 = end of talk (/order/endTalk).
 */
public class ReportModel {
    private String talkno;
    private String uid;
    private String fuid;
    private int role;
    private long time;
    private String network;
    private int action;
    private String qualities;
    private boolean microIsOpen;
    private int type;
    private boolean success;
    private int startOrEnd;

    public String getTalkno() {
        return talkno;
    }

    public void setTalkno(String talkno) {
        this.talkno = talkno;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFuid() {
        return fuid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getQualities() {
        return qualities;
    }

    public void setQualities(String qualities) {
        this.qualities = qualities;
    }

    public boolean isMicroIsOpen() {
        return microIsOpen;
    }

    public void setMicroIsOpen(boolean microIsOpen) {
        this.microIsOpen = microIsOpen;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getStartOrEnd() {
        return startOrEnd;
    }

    public void setStartOrEnd(int startOrEnd) {
        this.startOrEnd = startOrEnd;
    }
}

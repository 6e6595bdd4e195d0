/*
 * Attachment of type ULINK (200) for the end-of-voice-chat message. It carries the call id, the
 * duration and an end reason code, read by parseData and written by packData under the same three
 * keys.
 */
package com.cyrelin.business.chat.avchat.extension;

import com.alibaba.fastjson.JSONObject;

public class ULinkAttachment extends CustomAttachment {

    private static final String DURATION = "duration";  //语音聊天持续时长

    private static final String END_REASON = "endreason";//结束聊天原因

    private static final String CALLID = "callid";       //通话id

    private long duration;
    private int endreason;
    private String callid;

    public ULinkAttachment() {
        super(CustomAttachmentType.ULINK);
    }

    /**
     * 解析消息
     */
    @Override
    protected void parseData(JSONObject data) {
        // Absent keys give 0 for duration and endreason and null for callid, as fastjson's
        // getLongValue, getIntValue and getString do.
        duration = data.getLongValue(DURATION);
        endreason = data.getIntValue(END_REASON);
        callid = data.getString(CALLID);
    }

    /**
     * 打包消息
     */
    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(DURATION, duration);
        data.put(END_REASON, endreason);
        data.put(CALLID, callid);
        return data;
    }

    public long getDuration() {
        return duration;
    }

    public int getEndreason() {
        return endreason;
    }

    public String getCallid() {
        return callid;
    }
}

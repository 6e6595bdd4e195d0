package com.cyrelin.business.chat.rongcloud.message;

import com.alibaba.fastjson.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 挂断消息: a call ended, {"duration": seconds}.
 */
@MessageTag(CustomMessageType.Hangup)
public class CustomHangupMessage extends MessageContent {
    private int duration;

    public CustomHangupMessage(byte[] data) {
        duration = readJson(data).getIntValue("duration");
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        json.put("duration", duration);
        return writeJson(json);
    }

    public int getDuration() {
        return duration;
    }
}

package com.cyrelin.business.chat.rongcloud.message;

import com.alibaba.fastjson.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 未接消息: a missed call; no payload.
 */
@MessageTag(CustomMessageType.MissCall)
public class CustomMissCallMessage extends MessageContent {

    public CustomMissCallMessage(byte[] data) {
        readJson(data);
    }

    @Override
    public byte[] encode() {
        return writeJson(new JSONObject());
    }
}

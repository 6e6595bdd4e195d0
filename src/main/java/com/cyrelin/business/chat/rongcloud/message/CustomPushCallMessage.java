package com.cyrelin.business.chat.rongcloud.message;

import com.alibaba.fastjson.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 通电话消息: a voice call invitation; no payload.
 */
@MessageTag(CustomMessageType.PUSHCALL)
public class CustomPushCallMessage extends MessageContent {

    public CustomPushCallMessage(byte[] data) {
        readJson(data);
    }

    @Override
    public byte[] encode() {
        return writeJson(new JSONObject());
    }
}

package com.cyrelin.business.chat.rongcloud.message;

import com.alibaba.fastjson.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 拒绝消息: a refused call; no payload.
 */
@MessageTag(CustomMessageType.RefuseCall)
public class CustomRefuseMessage extends MessageContent {

    public CustomRefuseMessage(byte[] data) {
        readJson(data);
    }

    @Override
    public byte[] encode() {
        return writeJson(new JSONObject());
    }
}

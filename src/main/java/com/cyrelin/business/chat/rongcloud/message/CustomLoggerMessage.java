package com.cyrelin.business.chat.rongcloud.message;

import com.alibaba.fastjson.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 返回日志消息: asks the app to upload its log; no payload.
 */
@MessageTag(CustomMessageType.Logger)
public class CustomLoggerMessage extends MessageContent {

    public CustomLoggerMessage(byte[] data) {
        readJson(data);
    }

    @Override
    public byte[] encode() {
        return writeJson(new JSONObject());
    }
}

package com.cyrelin.business.chat.rongcloud.message;

import com.alibaba.fastjson.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 强制下线消息: the account was not approved and is logged out; no payload.
 */
@MessageTag(CustomMessageType.FAIRY_NOT_PASS)
public class FairyNotPassMessage extends MessageContent {

    public FairyNotPassMessage(byte[] data) {
        readJson(data);
    }

    @Override
    public byte[] encode() {
        return writeJson(new JSONObject());
    }
}

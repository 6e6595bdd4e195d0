package com.cyrelin.business.chat.rongcloud.message;

import com.alibaba.fastjson.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 送花消息: a gift, {"giftNumber": count, "msg": text}.
 */
@MessageTag(CustomMessageType.Flower)
public class CustomFlowerMessage extends MessageContent {
    private int giftNumber;
    private String msg;

    public CustomFlowerMessage(byte[] data) {
        JSONObject json = readJson(data);
        giftNumber = json.getIntValue("giftNumber");
        msg = json.getString("msg");
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        json.put("giftNumber", giftNumber);
        json.put("msg", msg);
        return writeJson(json);
    }

    public int getGiftNumber() {
        return giftNumber;
    }

    public String getMsg() {
        return msg;
    }
}

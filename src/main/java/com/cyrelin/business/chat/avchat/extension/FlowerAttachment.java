/*
 * Gift message attachment of type Flower (100) that maps four fields to and from JSON under fixed
 * keys. parseData fills the fields and packData writes the same four keys back, so a parse
 * followed by a pack keeps all four values.
 */
package com.cyrelin.business.chat.avchat.extension;

import com.alibaba.fastjson.JSONObject;

public class FlowerAttachment extends CustomAttachment {
    private final String KEY_FLOWER = "flowers";
    private final String KEY_MESSAGE = "msg";
    private final String KEY_GIFTID = "giftId";
    private final String KEY_GIFTNUMBER = "giftNumber";

    private int flowers;
    private String msg;
    private String giftId;
    private int giftNumber;

    public FlowerAttachment() {
        super(CustomAttachmentType.Flower);
    }

    @Override
    protected void parseData(JSONObject data) {
        // fastjson's getIntValue yields 0 for a missing key while getString yields null, so an
        // incomplete payload leaves the counts at 0 and the text fields null.
        flowers = data.getIntValue(KEY_FLOWER);
        msg = data.getString(KEY_MESSAGE);
        this.giftId = data.getString(KEY_GIFTID);
        this.giftNumber = data.getIntValue(KEY_GIFTNUMBER);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_FLOWER, flowers);
        data.put(KEY_MESSAGE, msg);
        data.put(KEY_GIFTID,giftId);
        data.put(KEY_GIFTNUMBER,giftNumber);
        return data;
    }

    public int getFlowers() {
        return flowers;
    }

    public String getMsg() {
        return msg;
    }

    public int getGiftNumber() {
        return giftNumber;
    }

    public String getGiftId() {
        return giftId;
    }
}

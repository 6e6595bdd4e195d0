/*
 * Tags a message with type MISSED_CALL (202) with no payload of its own; parseData ignores its
 * input and packData returns null.
 */
package com.cyrelin.business.chat.avchat.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 对方接通电话之前挂断，如果不发这个可以只是自己能看到，用这个系统消息，自己没挂断的一方也能看到
 */

public class MissedCallAttachment extends CustomAttachment {

    private String type;

    public MissedCallAttachment() {
        super(CustomAttachmentType.MISSED_CALL);
    }

    @Override
    protected void parseData(JSONObject data) {

    }

    @Override
    protected JSONObject packData() {
        return null;
    }
}

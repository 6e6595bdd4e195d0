/*
 * Tags a message with type CALL_REFUSE (201) and carries no payload: parseData ignores its input
 * and packData returns null instead of a JSON object.
 */
package com.cyrelin.business.chat.avchat.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 用户向主播发起视频呼叫后主播没接通 给用户发的系统消息
 */

public class CallRefuseAttachment extends CustomAttachment {
    public CallRefuseAttachment(){
        super(CustomAttachmentType.CALL_REFUSE);
    }

    @Override
    protected void parseData(JSONObject data) {

    }

    @Override
    protected JSONObject packData() {
        return null;
    }
}

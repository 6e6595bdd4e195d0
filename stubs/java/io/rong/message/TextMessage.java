/*
 * Stand-in for TextMessage of RongCloud IMLib 2.x (not served here): a plain text message
 * ({"content": text}).
 */
package io.rong.message;

import com.alibaba.fastjson.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:TxtMsg")
public class TextMessage extends MessageContent {
    private String content;

    public static TextMessage obtain(String text) {
        TextMessage message = new TextMessage(null);
        message.content = text;
        return message;
    }

    public TextMessage(byte[] data) {
        content = readJson(data).getString("content");
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        json.put("content", content);
        return writeJson(json);
    }

    public String getContent() {
        return content;
    }
}

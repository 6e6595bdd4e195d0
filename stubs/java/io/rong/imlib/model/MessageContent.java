/*
 * Stand-in for MessageContent of RongCloud IMLib 2.x (not served here): the body of a message.
 * A message type is a subclass tagged with @MessageTag. It writes itself with encode() and reads
 * itself back in a public constructor taking those bytes; the client decodes every received message
 * that way, through the class registered for its object name. The bytes are a JSON object; the
 * sender's user info, when attached, travels in it under "user" ({id, name, portrait}).
 */
package io.rong.imlib.model;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

public abstract class MessageContent {
    private UserInfo userInfo;

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** Parses the encoded bytes (an empty object for none) and takes the attached user info from them. */
    protected JSONObject readJson(byte[] data) {
        JSONObject json = data == null ? new JSONObject() : JSON.parseObject(new String(data, StandardCharsets.UTF_8));
        JSONObject user = json.getJSONObject("user");
        if (user != null) {
            userInfo = new UserInfo(user.getString("id"), user.getString("name"), Uri.parse(user.getString("portrait")));
        }
        return json;
    }

    /** Adds the attached user info to the fields and encodes them. */
    protected byte[] writeJson(JSONObject json) {
        if (userInfo != null) {
            JSONObject user = new JSONObject();
            user.put("id", userInfo.getUserId());
            user.put("name", userInfo.getName());
            user.put("portrait", userInfo.getPortraitUri() == null ? "" : userInfo.getPortraitUri().toString());
            json.put("user", user);
        }
        return json.toJSONString().getBytes(StandardCharsets.UTF_8);
    }
}

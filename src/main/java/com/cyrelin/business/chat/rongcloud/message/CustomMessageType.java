/*
 * String constants naming the custom chat message kinds. The flower provider checks object names
 * against Flower.
 */
package com.cyrelin.business.chat.rongcloud.message;

public interface CustomMessageType {

    String Flower= "sendgift";
    String RefuseCall = "rejectTalk";
    String Hangup = "hangup";
    String PUSHCALL = "invite";
    String MissCall = "noAnswer";
    String FAIRY_NOT_PASS = "fairynotpass";
    String Logger = "logger";
}

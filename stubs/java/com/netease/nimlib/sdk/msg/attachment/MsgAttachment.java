/*
 * Stand-in for MsgAttachment of the NetEase NIM SDK (not served here): the payload of a custom
 * message.
 */
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {
    /** The payload as the message carries it. */
    String toJson(boolean send);
}

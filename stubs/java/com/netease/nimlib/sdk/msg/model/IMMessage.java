/*
 * Stand-in for IMMessage of the NetEase NIM SDK (not served here): a NIM message, of which the app
 * reads the attachment.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

public interface IMMessage {
    MsgAttachment getAttachment();
}

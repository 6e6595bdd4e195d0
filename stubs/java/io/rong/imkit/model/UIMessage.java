/*
 * Stand-in for UIMessage of RongCloud IMKit 2.x (not served here): a message as the conversation
 * screen shows it.
 */
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class UIMessage {
    private final Message message;

    private UIMessage(Message message) {
        this.message = message;
    }

    public static UIMessage obtain(Message message) {
        return new UIMessage(message);
    }

    public String getObjectName() {
        return message.getObjectName();
    }
}

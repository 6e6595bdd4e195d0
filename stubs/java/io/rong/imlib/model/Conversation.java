/*
 * Stand-in for Conversation of RongCloud IMLib 2.x (not served here): a conversation as the list
 * shows it, i.e. its latest message and its unread count.
 */
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

    public enum ConversationType {
        PRIVATE;

        /** The name used in the conversation URI, e.g. "private". */
        public String getName() {
            return name().toLowerCase(Locale.US);
        }
    }

    private final String targetId;
    private final Message latestMessage;
    private final int unreadMessageCount;

    public Conversation(String targetId, Message latestMessage, int unreadMessageCount) {
        this.targetId = targetId;
        this.latestMessage = latestMessage;
        this.unreadMessageCount = unreadMessageCount;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getLatestMessage() {
        return latestMessage.getContent();
    }

    public long getSentTime() {
        return latestMessage.getSentTime();
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }
}

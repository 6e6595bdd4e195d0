/*
 * Stand-in for RongIMClient of RongCloud IMLib 2.x (not served here): an in-process IM client whose
 * server is this class's memory. It keeps the connection status, the registered message types and
 * the conversations (messages and unread counts).
 *
 * Receive path (the one way messages reach the app; tests drive it):
 *   Message m = Message.obtain(senderId, Conversation.ConversationType.PRIVATE,
 *           new CustomHangupMessage("{\"duration\":65}".getBytes()));   // or TextMessage.obtain("hi")
 *   RongIMClient.receive(m);
 * While connected, the content is decoded through the class registered for its object name (an
 * unregistered type is dropped), given to the OnReceiveMessageListener on the calling thread and,
 * unless the listener returns true, stored in its conversation as unread. While not connected the
 * server holds it and delivers it on the next successful connect. Observers and the status listener
 * run on the main looper (idle it in tests). RongIM.init starts everything afresh.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

public class RongIMClient {

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    /** Connect errors; this client, having no network, never fails a connect with a token. */
    public enum ErrorCode {
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED, CONNECTING, TOKEN_INCORRECT, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus connectionStatus);
    }

    public interface OnReceiveMessageListener {
        /** @param left how many more messages the server delivers right after this one */
        boolean onReceived(Message message, int left);
    }

    private static final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    private static final LinkedHashMap<String, List<Message>> history = new LinkedHashMap<>();
    private static final Map<String, Integer> unread = new HashMap<>();
    private static final List<Message> offline = new ArrayList<>();
    private static final List<Runnable> observers = new ArrayList<>();
    private static ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private static ConnectionStatusListener statusListener;
    private static OnReceiveMessageListener receiveListener;

    /** Forgets everything: a freshly started client. */
    public static synchronized void init() {
        messageTypes.clear();
        history.clear();
        unread.clear();
        offline.clear();
        synchronized (observers) {
            observers.clear();
        }
        status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        statusListener = null;
        receiveListener = null;
        registerMessageType(TextMessage.class);
    }

    public static synchronized void registerMessageType(Class<? extends MessageContent> type) {
        messageTypes.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    /**
     * An empty token is refused (TOKEN_INCORRECT); any other connects as userId, the user the token
     * was issued for, and then receives what the server held meanwhile.
     */
    public static void connect(String token, final String userId, final ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            setConnectionStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            post(callback::onTokenIncorrect);
            return;
        }
        setConnectionStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        post(() -> {
            List<Message> held;
            synchronized (RongIMClient.class) {
                status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
                held = new ArrayList<>(offline);
                offline.clear();
            }
            notifyStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
            if (callback != null) {
                callback.onSuccess(userId);
            }
            for (int i = 0; i < held.size(); i++) {
                deliver(held.get(i), held.size() - 1 - i);
            }
        });
    }

    public static void logout() {
        setConnectionStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    private static void setConnectionStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        synchronized (RongIMClient.class) {
            status = newStatus;
        }
        notifyStatus(newStatus);
    }

    private static void notifyStatus(final ConnectionStatusListener.ConnectionStatus newStatus) {
        post(() -> {
            ConnectionStatusListener listener = statusListener;
            if (listener != null) {
                listener.onChanged(newStatus);
            }
        });
    }

    public static synchronized ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /** The server hands this client a message (see the top of the file). */
    public static void receive(Message message) {
        synchronized (RongIMClient.class) {
            if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                offline.add(message);
                return;
            }
        }
        deliver(message, 0);
    }

    private static void deliver(Message sent, int left) {
        Class<? extends MessageContent> type;
        synchronized (RongIMClient.class) {
            type = messageTypes.get(sent.getObjectName());
        }
        if (type == null) {
            return;
        }
        Message message = Message.obtain(sent.getTargetId(), sent.getConversationType(), decode(type, sent.getContent().encode()));
        message.setSentTime(sent.getSentTime() != 0 ? sent.getSentTime() : System.currentTimeMillis());
        OnReceiveMessageListener listener = receiveListener;
        if (listener != null && listener.onReceived(message, left)) {
            return;
        }
        String key = key(message.getConversationType(), message.getTargetId());
        synchronized (RongIMClient.class) {
            List<Message> messages = history.remove(key);
            if (messages == null) {
                messages = new ArrayList<>();
            }
            messages.add(message);
            history.put(key, messages);
            Integer count = unread.get(key);
            unread.put(key, count == null ? 1 : count + 1);
        }
        notifyChanged();
    }

    private static MessageContent decode(Class<? extends MessageContent> type, byte[] data) {
        try {
            return type.getConstructor(byte[].class).newInstance((Object) data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot decode " + type.getName(), e);
        }
    }

    /** Conversations, the one with the newest message first. */
    public static synchronized List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        for (Map.Entry<String, List<Message>> entry : history.entrySet()) {
            List<Message> messages = entry.getValue();
            Message latest = messages.get(messages.size() - 1);
            Integer count = unread.get(entry.getKey());
            list.add(0, new Conversation(latest.getTargetId(), latest, count == null ? 0 : count));
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        return list;
    }

    /** The conversation's messages, oldest first. */
    public static synchronized List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        List<Message> messages = history.get(key(type, targetId));
        return messages == null ? new ArrayList<Message>() : new ArrayList<>(messages);
    }

    public static void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Integer count;
        synchronized (RongIMClient.class) {
            count = unread.remove(key(type, targetId));
        }
        if (count != null) {
            notifyChanged();
        }
    }

    public static synchronized int getUnreadCount(Conversation.ConversationType... types) {
        int total = 0;
        for (Map.Entry<String, Integer> entry : unread.entrySet()) {
            for (Conversation.ConversationType type : types) {
                if (entry.getKey().startsWith(type.name() + ":")) {
                    total += entry.getValue();
                }
            }
        }
        return total;
    }

    /** Observers run on the main looper after conversations or user infos change. */
    public static void addObserver(Runnable observer) {
        synchronized (observers) {
            observers.add(observer);
        }
    }

    public static void removeObserver(Runnable observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    public static void notifyChanged() {
        post(() -> {
            List<Runnable> copy;
            synchronized (observers) {
                copy = new ArrayList<>(observers);
            }
            for (Runnable observer : copy) {
                observer.run();
            }
        });
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.name() + ":" + targetId;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}

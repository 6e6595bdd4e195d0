/*
 * Stand-in for RongIM of RongCloud IMKit 2.x (not served here): the IM kit over the in-process
 * client io.rong.imlib.RongIMClient (see there for the receive path). It keeps the message
 * templates (providers), the user-info provider and cache, the current user and the unread-count
 * listener, and opens conversations: startPrivateChat starts the app's VIEW activity for
 * rong://<package>/conversation/private?targetId=..&title=.. , whose layout holds
 * io.rong.imkit.fragment.ConversationFragment; ConversationListFragment lists the conversations.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {

    public interface UserInfoProvider {
        /** The user's info, or null while the app fetches it (it then calls refreshUserInfoCache). */
        UserInfo getUserInfo(String userId);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    private static final RongIM instance = new RongIM();
    private static final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private static final Map<Class<?>, IContainerItemProvider.MessageProvider> templates = new HashMap<>();
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static UserInfo currentUserInfo;
    private static OnReceiveUnreadCountChangedListener unreadListener;
    private static Conversation.ConversationType[] unreadTypes;

    public static RongIM getInstance() {
        return instance;
    }

    /** Starts the kit afresh, as at process start. */
    public static void init(Context context) {
        RongContext.init(context);
        RongIMClient.init();
        synchronized (userInfoCache) {
            userInfoCache.clear();
        }
        templates.clear();
        userInfoProvider = null;
        currentUserInfo = null;
        unreadListener = null;
        RongIMClient.addObserver(RongIM::notifyUnreadCount);
    }

    /** Input extensions; this stand-in's conversation screen has no input area to show them in. */
    public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    /** The provider renders the content class its @ProviderTag names, in place of any earlier one. */
    public void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        templates.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
    }

    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return templates.get(type);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    /** From the cache, else from the provider (kept in the cache when caching is on); null if unknown. */
    public UserInfo getUserInfo(String userId) {
        synchronized (userInfoCache) {
            UserInfo info = userInfoCache.get(userId);
            if (info != null) {
                return info;
            }
        }
        UserInfo info = userInfoProvider == null ? null : userInfoProvider.getUserInfo(userId);
        if (info != null && cacheUserInfo) {
            synchronized (userInfoCache) {
                userInfoCache.put(userId, info);
            }
        }
        return info;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        synchronized (userInfoCache) {
            userInfoCache.put(userInfo.getUserId(), userInfo);
        }
        RongIMClient.notifyChanged();
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUserInfo = userInfo;
        refreshUserInfoCache(userInfo);
    }

    /** Whether sent messages carry the current user's info; this stand-in receives only. */
    public void setMessageAttachedUserInfo(boolean attached) {
    }

    /** Connects as the current user (see RongIMClient.connect). */
    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, currentUserInfo.getUserId(), callback);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getCurrentConnectionStatus();
    }

    public void logout() {
        RongIMClient.logout();
    }

    /** The listener hears the unread count of these types now and whenever it changes. */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener, Conversation.ConversationType... types) {
        unreadListener = listener;
        unreadTypes = types;
        RongIMClient.notifyChanged();
    }

    private static void notifyUnreadCount() {
        OnReceiveUnreadCountChangedListener listener = unreadListener;
        if (listener != null) {
            listener.onMessageIncreased(RongIMClient.getUnreadCount(unreadTypes));
        }
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

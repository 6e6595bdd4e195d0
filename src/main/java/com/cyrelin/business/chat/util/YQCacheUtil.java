/*
 * Gives the chat layer static access to the current account and shared settings. Account id and
 * token are read from UserManager on every call. The notification config and context are kept in
 * static fields, and their getters return null until the matching setter has run.
 */
package com.cyrelin.business.chat.util;

import android.content.Context;

import com.cyrelin.business.account.config.UserManager;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

public class YQCacheUtil {

    private static StatusBarNotificationConfig notificationConfig;
    private static Context context;

    public static String getAccount() {
        return String.valueOf(UserManager.getInstance().getUid());
    }

    public static String getToken() {
        return UserManager.getInstance().getImRcToken();
    }

    public static void setNotificationConfig(StatusBarNotificationConfig notificationConfig) {
        YQCacheUtil.notificationConfig = notificationConfig;
    }

    public static StatusBarNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // Only the application context is kept, so no activity is held by this static field; a
        // null argument throws here.
        YQCacheUtil.context = context.getApplicationContext();
    }

}

package com.cyrelin.business.chat.avchat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cyrelin.business.chat.ulinkchat.ULinkChatActivity;

/**
 * The status-bar notice of a call in progress while its screen is hidden; a tap brings the call
 * screen back.
 */
public class AVChatNotification {
    private static final int CALLING_NOTIFY_ID = 111;

    private Context context;
    private NotificationManager notificationManager;
    private String account;
    private String displayName;

    public AVChatNotification(Context context) {
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void init(String account) {
        this.account = account;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void activeCallingNotification(boolean active) {
        if (!active) {
            notificationManager.cancel(CALLING_NOTIFY_ID);
            return;
        }
        Intent intent = new Intent(context, ULinkChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, CALLING_NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String name = TextUtils.isEmpty(displayName) ? account : displayName;
        Notification notification = new NotificationCompat.Builder(context)
                .setTicker("正在通话中")
                .setContentTitle(name)
                .setContentText("正在通话中，点击返回通话")
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
        notificationManager.notify(CALLING_NOTIFY_ID, notification);
    }
}

/*
 * Stand-in for StatusBarNotificationConfig of the NetEase NIM SDK (not served here): the app only
 * keeps a reference of this type and reads none of its settings.
 */
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
}

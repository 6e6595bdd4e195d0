package com.cyrelin.business.util;

import android.content.Context;
import android.net.Uri;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public class ChatUtil {

    /**
     * Opens the private chat with uid, titled with the nickname. The nickname and avatar go into
     * the IM user-info cache first, so the conversation list shows them.
     */
    public static void start(Context context, String uid, String nickname, String avatar) {
        RongIM.getInstance().refreshUserInfoCache(new UserInfo(uid, nickname, avatar == null ? null : Uri.parse(avatar)));
        RongIM.getInstance().startPrivateChat(context, uid, nickname);
    }
}

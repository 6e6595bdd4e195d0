/*
 * Stand-in for MsgViewHolderBase of the NetEase NIM UIKit (not served here): the base of the app's
 * NIM message holders, with only the members they use. Nothing in the app shows NIM messages, so
 * no holder gets a view or a message.
 */
package com.netease.nim.uikit.session.viewholder;

import android.view.View;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class MsgViewHolderBase {
    protected View view;
    protected IMMessage message;

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) view.findViewById(id);
    }

    protected <T extends View> T findViewById(int id) {
        return findView(id);
    }
}

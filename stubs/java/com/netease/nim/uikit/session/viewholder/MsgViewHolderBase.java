/*
 * Stand-in for MsgViewHolderBase of the NetEase NIM UIKit (not served here): the holder of one NIM
 * message's content view. getView inflates getContentResId() and calls inflateContentView;
 * refresh sets the message and calls bindContentView.
 */
package com.netease.nim.uikit.session.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public abstract class MsgViewHolderBase {
    protected View view;
    protected IMMessage message;

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    public View getView(Context context, ViewGroup parent) {
        view = LayoutInflater.from(context).inflate(getContentResId(), parent, false);
        inflateContentView();
        return view;
    }

    public void refresh(IMMessage message) {
        this.message = message;
        bindContentView();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) view.findViewById(id);
    }

    protected <T extends View> T findViewById(int id) {
        return findView(id);
    }
}

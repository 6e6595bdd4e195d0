/*
 * Renders a refused-call chat message: getContentResId names the row layout, inflateContentView
 * caches the type icon and state text, and bindContentView writes a fixed refused label into the
 * state text once the message and its attachment are both non-null.
 */
package com.cyrelin.business.chat.avchat.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelin.business.R;
import com.cyrelin.business.chat.avchat.extension.CallRefuseAttachment;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;

public class MsgViewHolderCallRefuse extends MsgViewHolderBase {
    private ImageView image;
    private TextView textView;

    public MsgViewHolderCallRefuse() {

    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_call_refuse;
    }

    @Override
    protected void inflateContentView() {
        image = (ImageView) findView(R.id.message_item_avchat_type_img);
        textView = (TextView) findView(R.id.message_item_avchat_state);
    }

    @Override
    protected void bindContentView() {
        if (message != null && message.getAttachment() != null) {
            refreshContent();
        }
    }

    private void refreshContent() {
        // The cast requires the attachment to be a CallRefuseAttachment; no field of it is read,
        // so only its presence decides the label.
        CallRefuseAttachment attachment = (CallRefuseAttachment) message.getAttachment();
        if (attachment != null) {
            textView.setText("已拒绝");
        }
    }
}

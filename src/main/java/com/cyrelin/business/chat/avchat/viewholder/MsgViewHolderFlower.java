/*
 * Shows a flower chat message by copying the text from its FlowerAttachment into a single label;
 * inflateContentView must run before bindContentView, since the label is only looked up there.
 */
package com.cyrelin.business.chat.avchat.viewholder;

import android.widget.TextView;

import com.cyrelin.business.R;
import com.cyrelin.business.chat.avchat.extension.FlowerAttachment;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;

public class MsgViewHolderFlower extends MsgViewHolderBase {
    private TextView tv_flower;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_flower;
    }

    @Override
    protected void inflateContentView() {
        tv_flower = (TextView) findViewById(R.id.message_item_flower_msg);
    }

    @Override
    protected void bindContentView() {
        if (message.getAttachment() != null) {
            refreshContent();
        }
    }

    private void refreshContent() {
        // The cast requires the attachment to be a FlowerAttachment; the text from getMsg is shown
        // unchanged.
        FlowerAttachment attachment = (FlowerAttachment) message.getAttachment();
        if (attachment != null) {
            tv_flower.setText(attachment.getMsg());
        }
    }
}

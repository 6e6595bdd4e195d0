/*
 * Renders a missed-call chat message: getContentResId names the row layout, inflateContentView
 * caches the type icon and state text, and bindContentView sets a fixed unanswered label once the
 * message and its attachment are both non-null.
 */
package com.cyrelin.business.chat.avchat.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelin.business.R;
import com.cyrelin.business.chat.avchat.extension.MissedCallAttachment;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;

public class MsgViewHolderMissedCall extends MsgViewHolderBase {
    private ImageView image;
    private TextView textView;

    public MsgViewHolderMissedCall() {

    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_missed_call;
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
        // The cast requires a MissedCallAttachment; the label is the same for every such message,
        // so no attachment field is read.
        MissedCallAttachment attachment = (MissedCallAttachment) message.getAttachment();
        if (attachment != null) {
            textView.setText("未接听");
        }
    }
}

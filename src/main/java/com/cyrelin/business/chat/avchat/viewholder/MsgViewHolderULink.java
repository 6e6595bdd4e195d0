/*
 * Renders a call message with its length: inflateContentView looks up the state label, then
 * bindContentView reads the duration from the ULinkAttachment and shows it formatted after a fixed
 * prefix.
 */
package com.cyrelin.business.chat.avchat.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelin.business.R;
import com.cyrelin.business.chat.avchat.extension.ULinkAttachment;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;

public class MsgViewHolderULink extends MsgViewHolderBase {

    // 控件
    private ImageView typeImage;
    /**
     * Receives the formatted call length; it must be found in inflateContentView before any bind.
     */
    private TextView statusLabel;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_ulink;
    }

    @Override
    protected void inflateContentView() {
        typeImage = (ImageView) findViewById(R.id.message_item_avchat_type_img);
        statusLabel = (TextView) findViewById(R.id.message_item_avchat_state);
    }

    @Override
    protected void bindContentView() {
        if (message.getAttachment() != null) {
            refreshContent();
        }
    }

    private void refreshContent() {
        // The cast requires the attachment to be a ULinkAttachment.
        ULinkAttachment attachment = (ULinkAttachment) message.getAttachment();
        if (attachment != null) {
            // The long duration is narrowed to int because TimeUtil.secToTime takes an int; the
            // formatted result is appended after the fixed prefix and a space.
            long duration = attachment.getDuration();

            String textString = TimeUtil.secToTime((int) duration);
            statusLabel.setText("通话时长 " +textString);
        }
    }
}

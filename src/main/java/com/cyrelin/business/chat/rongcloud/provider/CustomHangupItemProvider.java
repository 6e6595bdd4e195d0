/*
 * Shows an ended call as a call-duration line in the RongCloud conversation list. The ProviderTag
 * binds it to CustomHangupMessage. newView inflates the call item layout and caches the type image
 * and status label in a holder on the view's tag. bindView retrieves them and sets a white label
 * made of the fixed prefix and the formatted duration. getContentSummary builds the same string,
 * so the preview matches the bubble. Item clicks and long clicks are ignored.
 */
package com.cyrelin.business.chat.rongcloud.provider;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelin.business.R;
import com.cyrelin.business.chat.rongcloud.message.CustomHangupMessage;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 挂断provider
 */
@ProviderTag(messageContent = CustomHangupMessage.class)
public class CustomHangupItemProvider extends IContainerItemProvider.MessageProvider<CustomHangupMessage> {


    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflated with no parent. The holder set as the tag is what bindView casts back, so the
        // two must stay in step.
        View view = LayoutInflater.from(context).inflate(R.layout.nim_message_item_ulink, null);
        ViewHolder holder = new ViewHolder();
        holder.typeImage = (ImageView) view.findViewById(R.id.message_item_avchat_type_img);
        holder.statusLabel = (TextView) view.findViewById(R.id.message_item_avchat_state);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, CustomHangupMessage data, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The text colour is set on every bind, not fixed once in newView.
        holder.statusLabel.setTextColor(Color.WHITE);
        // The label and getContentSummary build the same prefix plus TimeUtil.secToTime(duration),
        // so a wording change must be made in both places.
        holder.statusLabel.setText("通话时长 " + TimeUtil.secToTime(data.getDuration()));

    }

    @Override
    public Spannable getContentSummary(CustomHangupMessage data) {
        return new SpannableString("通话时长 " + TimeUtil.secToTime(data.getDuration()));
    }

    @Override
    public void onItemClick(View view, int i, CustomHangupMessage customHangupMessage, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int i, CustomHangupMessage customHangupMessage, UIMessage uiMessage) {

    }


    /**
     * Holds the views found in newView so that bindView can reuse them through the view's tag.
     */
    class ViewHolder {
        ImageView typeImage;
        TextView statusLabel;
    }

}

/*
 * Draws gift (flower) messages in the RongCloud conversation list. The ProviderTag binds this
 * provider to CustomFlowerMessage. newView inflates the flower item layout and caches its TextView
 * in a holder stored as the view's tag. bindView reads that holder back and writes the gift count,
 * but only for messages whose object name is the sendgift type. getContentSummary supplies the
 * preview text from the message body instead. Taps and long presses do nothing.
 */
package com.cyrelin.business.chat.rongcloud.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrelin.business.R;
import com.cyrelin.business.chat.rongcloud.message.CustomFlowerMessage;
import com.cyrelin.business.chat.rongcloud.message.CustomMessageType;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * 花朵PRovider
 */
@ProviderTag(messageContent = CustomFlowerMessage.class)
public class CustomFlowerItemProvider extends IContainerItemProvider.MessageProvider<CustomFlowerMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated without a parent. Keeping the holder in the view's tag lets bindView reach the
        // TextView without another lookup.
        View view = LayoutInflater.from(context).inflate(R.layout.nim_message_item_flower, null);
        ViewHolder holder = new ViewHolder();
        holder.tv_flower = (TextView) view.findViewById(R.id.message_item_flower_msg);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, CustomFlowerMessage data, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Only sendgift messages get the count text, so a gift number of 3 shows "x3". For any
        // other object name the text is left unchanged.
        if(uiMessage.getObjectName().equals(CustomMessageType.Flower)) {
            holder.tv_flower.setText("x" + data.getGiftNumber());
        }
    }

    @Override
    public Spannable getContentSummary(CustomFlowerMessage data) {
        // The preview shows the message's own text, not the "xN" gift count.
        return new SpannableString(data.getMsg());
    }

    /**
     * Item clicks and long clicks are deliberately empty.
     */
    @Override
    public void onItemClick(View view, int i, CustomFlowerMessage customFlowerMessage, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int i, CustomFlowerMessage customFlowerMessage, UIMessage uiMessage) {

    }

    class ViewHolder {
        TextView tv_flower;
    }

}

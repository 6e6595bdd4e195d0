/*
 * Shows a missed call in the RongCloud conversation list. The ProviderTag binds it to
 * CustomMissCallMessage. newView inflates the missed-call layout and keeps the image and label in
 * a holder on the view's tag. bindView writes the fixed text "未接听" without reading anything from
 * the message. getContentSummary returns the same text, so every missed call looks identical in
 * both the bubble and the preview.
 */
package com.cyrelin.business.chat.rongcloud.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelin.business.R;
import com.cyrelin.business.chat.rongcloud.message.CustomMissCallMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = CustomMissCallMessage.class)
public class CustomMissCallProvider extends IContainerItemProvider.MessageProvider<CustomMissCallMessage> {
    /**
     * Per-item cache of the views looked up in newView, stored as the item view's tag. Only
     * textView is written during binding.
     */
    class ViewHolder {
        private ImageView imageview;
        private TextView textView;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflated without a parent. The holder stored by setTag is what bindView retrieves by
        // cast.
        View view = LayoutInflater.from(context).inflate(R.layout.nim_message_item_missed_call, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imageview = (ImageView) view.findViewById(R.id.message_item_avchat_type_img);
        viewHolder.textView = (TextView) view.findViewById(R.id.message_item_avchat_state);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, int i, CustomMissCallMessage customMissCallMessage, UIMessage uiMessage) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The text is constant, so no field of the message affects the bubble.
        viewHolder.textView.setText("未接听");
    }

    @Override
    public Spannable getContentSummary(CustomMissCallMessage data) {
        // Must match the bubble text so the conversation preview reads the same.
        return new SpannableString("未接听");
    }

    /**
     * Clicks and long clicks are intentionally no-ops.
     */
    @Override
    public void onItemClick(View view, int i, CustomMissCallMessage customMissCallMessage, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int i, CustomMissCallMessage customMissCallMessage, UIMessage uiMessage) {

    }
}

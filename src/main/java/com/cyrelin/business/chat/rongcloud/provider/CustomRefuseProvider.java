/*
 * Shows a refused call in the RongCloud conversation list. The ProviderTag binds it to
 * CustomRefuseMessage. newView inflates the refuse layout and caches the image and label in a
 * holder stored as the view's tag. bindView then writes the fixed text "已拒绝", ignoring the message
 * contents. getContentSummary returns the same words for the list preview. Click and long-click
 * handlers do nothing.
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
import com.cyrelin.business.chat.rongcloud.message.CustomRefuseMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = CustomRefuseMessage.class)
public class CustomRefuseProvider extends IContainerItemProvider.MessageProvider<CustomRefuseMessage> {
    /**
     * View cache attached to each item by setTag. bindView only uses textView.
     */
    class ViewHolder {
        private ImageView imageview;
        private TextView textView;
    }
    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflated with no parent. The ViewHolder set as the tag here is cast back in bindView.
        View view = LayoutInflater.from(context).inflate(R.layout.nim_message_item_call_refuse, null);
        ViewHolder viewHolder=new ViewHolder();
        viewHolder.imageview= (ImageView) view.findViewById(R.id.message_item_avchat_type_img);
        viewHolder.textView= (TextView) view.findViewById(R.id.message_item_avchat_state);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, int i, CustomRefuseMessage customRefuseMessage, UIMessage uiMessage) {
        ViewHolder viewHolder= (ViewHolder) view.getTag();
        // Same constant for every refused call, since nothing is taken from the message.
        viewHolder.textView.setText("已拒绝");
    }

    @Override
    public Spannable getContentSummary(CustomRefuseMessage data) {
        // Kept identical to the bubble text so both read the same.
        return new SpannableString("已拒绝");
    }

    @Override
    public void onItemClick(View view, int i, CustomRefuseMessage customRefuseMessage, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int i, CustomRefuseMessage customRefuseMessage, UIMessage uiMessage) {

    }
}

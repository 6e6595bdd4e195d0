package com.cyrelin.business.chat.rongcloud.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrelin.business.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.TextMessage;

/**
 * 文本消息provider: the text bubble.
 */
@ProviderTag(messageContent = TextMessage.class)
public class CustomTextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.message_item_text, null);
        ViewHolder holder = new ViewHolder();
        holder.tv_text = (TextView) view.findViewById(R.id.message_item_text_content);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int position, TextMessage data, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.tv_text.setText(data.getContent());
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {
        return new SpannableString(data.getContent() == null ? "" : data.getContent());
    }

    @Override
    public void onItemClick(View view, int position, TextMessage textMessage, UIMessage uiMessage) {

    }

    @Override
    public void onItemLongClick(View view, int position, TextMessage textMessage, UIMessage uiMessage) {

    }

    class ViewHolder {
        TextView tv_text;
    }
}

/*
 * Stand-in for ConversationListFragment of RongCloud IMKit 2.x (not served here): the list of
 * conversations, newest first. A row shows the other user's portrait and name (from RongIM's
 * user-info cache or provider, the id while unknown), the summary of the latest message (from its
 * provider) and the unread count; tapping it opens the private chat. Views are built in code.
 */
package io.rong.imkit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class ConversationListFragment extends Fragment implements Runnable {
    private final List<Conversation> conversations = new ArrayList<>();
    private ArrayAdapter<Conversation> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<Conversation>(getActivity(), 0, conversations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return row(parent.getContext(), conversations.get(position));
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            String targetId = conversations.get(position).getTargetId();
            UserInfo info = RongIM.getInstance().getUserInfo(targetId);
            RongIM.getInstance().startPrivateChat(getActivity(), targetId, info == null ? null : info.getName());
        });
        return list;
    }

    @SuppressWarnings("unchecked")
    private View row(Context context, Conversation conversation) {
        UserInfo info = RongIM.getInstance().getUserInfo(conversation.getTargetId());
        LinearLayout row = new LinearLayout(context);
        ImageView portrait = new ImageView(context);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        row.addView(portrait, new LinearLayout.LayoutParams(size, size));
        if (info != null && info.getPortraitUri() != null) {
            Picasso.with(context).load(info.getPortraitUri()).into(portrait);
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView name = new TextView(context);
        name.setText(info != null && info.getName() != null ? info.getName() : conversation.getTargetId());
        texts.addView(name);
        IContainerItemProvider.MessageProvider provider = RongIM.getInstance().getMessageTemplate(conversation.getLatestMessage().getClass());
        TextView summary = new TextView(context);
        summary.setText(provider == null ? "" : provider.getContentSummary(conversation.getLatestMessage()));
        texts.addView(summary);
        TextView unread = new TextView(context);
        unread.setText(conversation.getUnreadMessageCount() > 0 ? String.valueOf(conversation.getUnreadMessageCount()) : "");
        row.addView(unread);
        return row;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.addObserver(this);
        run();
    }

    @Override
    public void onPause() {
        RongIMClient.removeObserver(this);
        super.onPause();
    }

    /** Reloads the conversations. */
    @Override
    public void run() {
        conversations.clear();
        conversations.addAll(RongIMClient.getConversationList());
        adapter.notifyDataSetChanged();
    }
}

/*
 * Stand-in for ConversationFragment of RongCloud IMKit 2.x (not served here): the messages of the
 * conversation named by its activity's data URI (rong://<package>/conversation/<type>?targetId=..),
 * oldest first, each made and filled by the provider registered for its content class (messages
 * of a class with no provider are left out). While shown, the conversation's messages count as
 * read. Views are built in code; there is no input area.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class ConversationFragment extends Fragment implements Runnable {
    private final List<Message> messages = new ArrayList<>();
    private Conversation.ConversationType type;
    private String targetId;
    private ArrayAdapter<Message> adapter;

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = getActivity().getIntent().getData();
        type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<Message>(getActivity(), 0, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Message message = messages.get(position);
                IContainerItemProvider.MessageProvider provider = provider(message);
                View view = provider.newView(parent.getContext(), parent);
                provider.bindView(view, position, message.getContent(), UIMessage.obtain(message));
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Message message = messages.get(position);
            provider(message).onItemClick(view, position, message.getContent(), UIMessage.obtain(message));
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            Message message = messages.get(position);
            provider(message).onItemLongClick(view, position, message.getContent(), UIMessage.obtain(message));
            return true;
        });
        return list;
    }

    private static IContainerItemProvider.MessageProvider provider(Message message) {
        return RongIM.getInstance().getMessageTemplate(message.getContent().getClass());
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

    /** Reloads the messages and marks them read. */
    @Override
    public void run() {
        RongIMClient.clearMessagesUnreadStatus(type, targetId);
        messages.clear();
        for (Message message : RongIMClient.getHistoryMessages(type, targetId)) {
            if (provider(message) != null) {
                messages.add(message);
            }
        }
        adapter.notifyDataSetChanged();
    }
}

package com.daltenia.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltenia.app.App;
import com.daltenia.app.activity.CallActivity;
import com.daltenia.app.activity.MessageActivity;
import com.daltenia.app.staging.R;

import im.ananse.sdk.ui.AtlasConversationsRecyclerView;
import im.ananse.sdk.ui.adapters.ConversationListAdapter;
import im.ananse.sdk.ui.api.ItemList;
import im.ananse.sdk.ui.messages.Conversation;

import java.util.ArrayList;

/**
 * The private (1:1) conversations that are not archived, filtered by the search text.
 */
public class ConversationFragment extends BaseFragment {
    AtlasConversationsRecyclerView conversationsList;
    RelativeLayout emptyStates;
    TextView errorText;
    ItemList<Conversation> conversations;
    /** The kind of conversation listed: 1 private, 2 group. */
    protected int type = 1;

    @Override
    public void onResume() {
        super.onResume();
        registerNetworkChanged(errorText);
        conversations.registerObserver();
        conversations.notifyDataChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterNetworkChanged();
        conversations.unregisterObserver();
    }

    private void showEmptyState() {
        boolean empty = conversationsList.getCount() == 0;
        conversationsList.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyStates.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_conversation, container, false);
        errorText = (TextView) v.findViewById(R.id.error_text);
        emptyStates = (RelativeLayout) v.findViewById(R.id.empty_states);
        conversations = App.getMessageStore().queryConversations(type);
        conversationsList = (AtlasConversationsRecyclerView) v.findViewById(R.id.conversations_list);
        conversationsList.init(App.getMessageStore(), App.getUserProvider(), conversations, App.getPicasso())
                .setItemActionListener(new ConversationListAdapter.ItemActionListener() {
                    @Override
                    public void onItemClick(ConversationListAdapter adapter, Conversation conversation) {
                        Intent intent = new Intent(getActivity(), MessageActivity.class);
                        intent.putExtra("CONVERSATION_ID", conversation.getId());
                        startActivity(intent);
                    }

                    @Override
                    public boolean onItemLongClick(ConversationListAdapter adapter, Conversation conversation) {
                        return false;
                    }

                    @Override
                    public void onCallClick(ConversationListAdapter adapter, Conversation conversation) {
                        Intent intent = new Intent(getActivity(), CallActivity.class);
                        intent.putStringArrayListExtra("PARTICIPANTS", new ArrayList<>(conversation.getParticipants()));
                        intent.putExtra("IS_CALLER", true);
                        intent.putExtra("CONVERSATION_ID", conversation.getId());
                        intent.putExtra("ACTION", "im.ananse.app.START_CALL");
                        startActivity(intent);
                    }
                });
        // The list and its notice follow every change of the list while it is observed.
        conversationsList.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showEmptyState();
            }
        });
        return v;
    }

    /**
     * Filters the list by conversation title; null or empty shows every conversation.
     */
    public void setSearchText(String searchQuery) {
        if (conversations != null) {
            conversations.setQuery(searchQuery);
            conversations.notifyDataChanged();
        }
    }
}

/*
 * Shows archived direct conversations and offers the same actions as the group archive: open a
 * conversation, call it, and unarchive the checked rows in bulk. onCreateView builds the list from
 * the app-wide store, user provider and image loader with the direct archive query, then attaches
 * the handlers. Each onResume shows either the list or the empty-state layout, depending on the
 * count. enableSelectMode and unarchiveSelected read the list stored in onCreateView, so they need
 * the view to exist first.
 */
package com.daltenia.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.daltenia.app.App;
import com.daltenia.app.activity.CallActivity;
import com.daltenia.app.activity.MainActivity;
import com.daltenia.app.activity.MessageActivity;
import com.daltenia.app.staging.R;

import im.ananse.sdk.ArchivedDirectConversationQuery;
import im.ananse.sdk.service.ChatController;
import im.ananse.sdk.ui.AtlasConversationsRecyclerView;
import im.ananse.sdk.ui.adapters.ConversationListAdapter;
import im.ananse.sdk.ui.messages.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Same screen as the archived group list, but the conversations come from ArchivedDirectConversationQuery.
 */
public class ArchivedPrivateFragment extends BaseFragment {
    AtlasConversationsRecyclerView conversationsList;
    RelativeLayout emptyStates;

    /**
     * Checked on every resume, so a count of 0 shows emptyStates in place of the list and any
     * other count shows the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (conversationsList.getCount() == 0) {
            conversationsList.setVisibility(View.GONE);
            emptyStates.setVisibility(View.VISIBLE);
        } else {
            conversationsList.setVisibility(View.VISIBLE);
            emptyStates.setVisibility(View.GONE);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_archived_private, container, false);
        this.emptyStates = (RelativeLayout) v.findViewById(R.id.empty_states);
        conversationsList = (AtlasConversationsRecyclerView) v.findViewById(R.id.conversations_list);
        // The direct-conversation query decides which rows appear, and the tap, long-press and
        // call handlers attach to the value init returns.
        conversationsList.init(App.getMessageStore(), App.getUserProvider(), new ArchivedDirectConversationQuery(getContext()), App.getPicasso())
                .setItemActionListener(new ConversationListAdapter.ItemActionListener() {
                    @Override
                    public void onItemClick(ConversationListAdapter adapter, Conversation conversation) {
                        Intent intent = new Intent(getActivity(), MessageActivity.class);
                        // The opened screen finds the conversation through the CONVERSATION_ID
                        // extra.
                        intent.putExtra("CONVERSATION_ID", conversation.getId());
                        startActivity(intent);
                    }

                    @Override
                    public boolean onItemLongClick(ConversationListAdapter adapter, Conversation conversation) {
                        // Returning false leaves the long press unhandled.
                        return false;
                    }

                    @Override
                    public void onCallClick(ConversationListAdapter adapter, Conversation conversation) {
                        Bundle bundle = new Bundle();
                        // putStringArrayList needs an ArrayList, hence the cast; IS_CALLER true
                        // together with the START_CALL action marks this device as the one placing
                        // the call.
                        bundle.putStringArrayList("PARTICIPANTS", (ArrayList<String>) conversation.getParticipants());
                        bundle.putBoolean("IS_CALLER", true);
                        bundle.putString("CONVERSATION_ID", conversation.getId());
                        bundle.putString("ACTION", "im.ananse.app.START_CALL");
                        Intent intent = new Intent(getActivity(), CallActivity.class);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    }
                });
        return v;
    }



    public void enableSelectMode() {
        // With an empty list, select mode stays off.
        if (conversationsList.getCount() > 0) {
            conversationsList.setSelectMode(true);
        }
    }

    /**
     * Without checked conversations nothing happens. Otherwise each checked id goes to
     * unarchiveConversation before returning to MainActivity.
     */
    public void unarchiveSelected() {
        List<String> conversationIds = conversationsList.getCheckedConversationIds();
        if (conversationIds.size() > 0) {
            // The controller is fetched with the application context, and then each checked id is
            // unarchived in list order.
            ChatController chatController = ChatController.getInstance(getActivity().getApplicationContext());
            for (String conversationId:conversationIds) {
                chatController.unarchiveConversation(conversationId);
            }
            Intent intent = new Intent(getContext(), MainActivity.class);
            // CLEAR_TOP finishes the activities above an existing MainActivity, and
            // ACTION_UNARCHIVE_SUCCESS is passed along for it to read.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ACTION", "ACTION_UNARCHIVE_SUCCESS");
            getContext().startActivity(intent);
        }
    }


}

/*
 * Shows archived group conversations and lets the user open one, call its participants, or check
 * several and unarchive them. onCreateView connects the list to the app-wide message store, user
 * provider and image loader, using the archived-group query, and attaches the tap, long-press and
 * call handlers. onResume then shows either the list or the empty-state layout, depending on the
 * item count. enableSelectMode and unarchiveSelected both act on the list stored in onCreateView,
 * so they work only after the view exists. unarchiveSelected reads the ids that were checked while
 * select mode was on.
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

import im.ananse.sdk.ArchivedGroupConversationQuery;
import im.ananse.sdk.service.ChatController;
import im.ananse.sdk.ui.AtlasConversationsRecyclerView;
import im.ananse.sdk.ui.adapters.ConversationListAdapter;
import im.ananse.sdk.ui.messages.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists conversations from ArchivedGroupConversationQuery. A tap opens MessageActivity, and the call button
 * starts CallActivity with this user as caller.
 */
public class ArchivedGroupFragment extends BaseFragment {


    /**
     * Set in onCreateView and read by onResume and by both public actions.
     */
    AtlasConversationsRecyclerView conversationsList;
    RelativeLayout emptyStates;

    /**
     * Runs on every return to the screen, so the layout follows the current count: 0 items hides
     * the list and shows emptyStates, and 1 or more does the reverse.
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
        View v = inflater.inflate(R.layout.fragment_archived_group, container, false);
        this.emptyStates = (RelativeLayout) v.findViewById(R.id.empty_states);
        conversationsList = (AtlasConversationsRecyclerView) v.findViewById(R.id.conversations_list);
        // The query passed to init decides which conversations fill the list, and the handlers
        // below are chained onto the value init returns.
        conversationsList.init(App.getMessageStore(), App.getUserProvider(), new ArchivedGroupConversationQuery(getContext()), App.getPicasso())
                .setItemActionListener(new ConversationListAdapter.ItemActionListener() {
                    @Override
                    public void onItemClick(ConversationListAdapter adapter, Conversation conversation) {
                        Intent intent = new Intent(getActivity(), MessageActivity.class);
                        // MessageActivity receives the conversation under the CONVERSATION_ID
                        // extra.
                        intent.putExtra("CONVERSATION_ID", conversation.getId());
                        startActivity(intent);
                    }

                    @Override
                    public boolean onItemLongClick(ConversationListAdapter adapter, Conversation conversation) {
                        // Returning false leaves the long press unhandled here.
                        return false;
                    }

                    @Override
                    public void onCallClick(ConversationListAdapter adapter, Conversation conversation) {
                        Bundle bundle = new Bundle();
                        // The participants are cast to ArrayList because putStringArrayList takes
                        // only that type, and IS_CALLER true marks this device as the one placing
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
        // Select mode turns on only when at least one conversation is listed, so with 0 items the
        // call does nothing.
        if (conversationsList.getCount() > 0) {
            conversationsList.setSelectMode(true);
        }
    }

    /**
     * Does nothing when no conversations are checked. Otherwise it calls unarchiveConversation for
     * each checked id, then returns to MainActivity with ACTION_UNARCHIVE_SUCCESS.
     */
    public void unarchiveSelected() {
        List<String> conversationIds = conversationsList.getCheckedConversationIds();
        if (conversationIds.size() > 0) {
            ChatController chatController = ChatController.getInstance(getContext());
            for (String conversationId:conversationIds) {
                chatController.unarchiveConversation(conversationId);
            }
            Intent intent = new Intent(getContext(), MainActivity.class);
            // CLEAR_TOP returns to an existing MainActivity by finishing the activities above it,
            // and the ACTION extra carries ACTION_UNARCHIVE_SUCCESS for it to read.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("ACTION", "ACTION_UNARCHIVE_SUCCESS");
            getContext().startActivity(intent);
        }
    }
}

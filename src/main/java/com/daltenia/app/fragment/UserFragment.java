/*
 * Lists the user's contacts from a participant query that search text can filter. It keeps the
 * list, an empty-state panel and a "no search results" panel in step. Pulling to refresh asks a
 * background sync service to fetch contacts matched from the address book. Tapping a full user
 * opens a one-to-one conversation, creating it if needed. While the fragment is resumed, a content
 * observer on the participant URI refreshes the list whenever participant data changes.
 */
package com.daltenia.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltenia.app.App;
import com.daltenia.app.activity.MessageActivity;
import com.daltenia.app.activity.UserAddActivity;
import com.daltenia.app.staging.R;

import im.ananse.realmpersistence.model.AnanseParticipant;
import im.ananse.sdk.ParticipantQuery;
import im.ananse.sdk.UriChangeObserver;
import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.service.AnanseEndpointSyncService;
import im.ananse.sdk.service.ChatController;
import im.ananse.sdk.ui.AnanseUserRecyclerView;
import im.ananse.sdk.ui.adapters.AddressBarAdapter;
import im.ananse.sdk.ui.api.ItemList;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.ConversationOptions;

import java.util.ArrayList;
import java.util.List;

public class UserFragment extends BaseFragment {
    TextView errorText;
    RelativeLayout emptyStates;
    RelativeLayout emptySearchStates;
    AnanseUserRecyclerView userList;
    SwipeRefreshLayout refreshLayout;
    ChatController chatController;

    /**
     * The search query may be set before the view exists. It is kept here and applied when the
     * query list is created.
     */
    String searchQuery;
    ItemList<User> users;
    /**
     * This observer is registered only between onResume and onPause.
     */
    UriChangeObserver contentObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user, container, false);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.user_refresh);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator is stopped at once because the fetch runs in the sync service and
                // this code does not wait for any result.
                refreshLayout.setRefreshing(false);
                User ourUser = App.getMessageStore().getAuthenticatedUser();
                // Without an authenticated user there is no email to match contacts against, so
                // the pull does nothing.
                if(ourUser != null) {
                    // Ask the sync service to fetch contacts matching the hashed address book
                    ArrayList<String> contacts = SdkHelpers.findContactsByEmail(getContext(), ourUser.getEmail());
                    Bundle extras = new Bundle();
                    extras.putStringArrayList("HASHES", contacts);

                    Intent contactsIntent = new Intent(getActivity(), AnanseEndpointSyncService.class);
                    contactsIntent.setAction("GET_CONTACTS");
                    contactsIntent.putExtras(extras);

                    getActivity().startService(contactsIntent);
                }
            }
        });

        errorText = (TextView) rootView.findViewById(R.id.error_text);

        emptyStates = (RelativeLayout) rootView.findViewById(R.id.empty_states);
        emptySearchStates = (RelativeLayout) rootView.findViewById(R.id.empty_search_states);

        users = new ParticipantQuery(App.getMessageStore(), getContext());
        // A query set before the view existed filters the new list too.
        users.setQuery(searchQuery);

        userList = (AnanseUserRecyclerView) rootView.findViewById(R.id.users_list);
        userList.init(App.getMessageStore(),
                   App.getUserProvider(),
                   users,
                   App.getPicasso())
                .setContactClickListener(new AddressBarAdapter.ContactClickListener() {
                    @Override
                    public void onContactClicked(User user) {
                        // Only full users can be messaged. Tapping any other entry does nothing.
                        if (user.getFullUser()) {
                            List<String> userIds = new ArrayList<>();
                            userIds.add(user.getId());

                            // The conversation id is derived from the current user's id and the
                            // single clicked user's id, so repeat taps on the same user look up
                            // the same conversation.
                            String conversationId = SdkHelpers.buildConversationId(App.getMessageStore().getUserId(), userIds);

                            Conversation conversation = chatController.loadConversation(conversationId);

                            // Start a new conversation when none exists with this user yet
                            if (conversation == null) {
                                conversation = App.getMessageStore().newConversation(App.getMessageStore().getUserId(),
                                        new ConversationOptions().withVibrate(true),
                                        userIds);
                            }

                            Intent messageIntent = new Intent(getActivity(), MessageActivity.class);
                            messageIntent.putExtra("CONVERSATION_ID", conversation.getId());
                            startActivity(messageIntent);
                        }
                    }
                });

        rootView.findViewById(R.id.floating_action_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UserAddActivity.class));
            }
        });

        // The handler is bound to the looper of the thread running onCreateView, which is the UI
        // thread. That lets handleMessage refresh the list view directly. It expects each message
        // to carry the changed URI under "URI".
        contentObserver = new UriChangeObserver(new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                Uri changedUri = bundle.getParcelable("URI");
                Log.i("UserFragment", "User changed: " + changedUri.toString());
                userList.refresh();
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatController = ChatController.getInstance(getActivity().getApplicationContext());
    }

    /**
     * Before onCreateView, users is null, so the query is only stored. Afterwards, the query is
     * applied and the list re-filtered. A null query changes the list but leaves panel visibility
     * as it was. A non-null query with zero matches shows the search-empty panel, for example "zz"
     * matching no contact. The panel choice reads users.size() only after notifyDataChanged has
     * run.
     */
    public void setSearchText(String searchQuery) {
        this.searchQuery = searchQuery;
        if (users != null) {
            users.setQuery(this.searchQuery);
            users.notifyDataChanged();

            if (searchQuery != null) {
                if(users.size() == 0) {
                    userList.setVisibility(View.GONE);
                    emptyStates.setVisibility(View.GONE);
                    emptySearchStates.setVisibility(View.VISIBLE);
                } else {
                    userList.setVisibility(View.VISIBLE);
                    emptyStates.setVisibility(View.GONE);
                    emptySearchStates.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        registerNetworkChanged(errorText);
        // Here a null query means no search is active, so an empty list shows the general empty
        // panel. Any non-null query, even an empty string, shows the search-empty panel instead.
        if(userList.getCount() == 0) {
            userList.setVisibility(View.GONE);
            if(searchQuery == null) {
                emptyStates.setVisibility(View.VISIBLE);
                emptySearchStates.setVisibility(View.GONE);
            } else {
                emptyStates.setVisibility(View.GONE);
                emptySearchStates.setVisibility(View.VISIBLE);
            }
        } else {
            userList.setVisibility(View.VISIBLE);
            emptyStates.setVisibility(View.GONE);
            emptySearchStates.setVisibility(View.GONE);
        }

        // notifyForDescendants is false, so only changes reported on this exact participant URI
        // reach the observer, not on URIs below it.
        getContext().getContentResolver().registerContentObserver(AnanseParticipant.getContentUri(getContext().getPackageName()),
                false,
                contentObserver);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering on pause pairs with the registration in onResume, so no refreshes reach
        // the list while the fragment is not resumed.
        getContext().getContentResolver().unregisterContentObserver(contentObserver);

        unregisterNetworkChanged();
    }
}

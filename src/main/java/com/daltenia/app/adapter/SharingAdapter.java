package com.daltenia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.squareup.picasso.Picasso;

import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.api.ItemList;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.util.ImageUtils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The conversations something can be shared into, by title; a tap checks or unchecks one.
 */
public class SharingAdapter extends RecyclerView.Adapter<SharingAdapter.ConversationViewHolder> {

    /** Events of the sharing list; the share screen needs none yet. */
    public interface SharingEvents {
    }

    private final Context context;
    private final ChatClient client;
    private final UserStore userStore;
    private final ItemList<Conversation> conversations;
    private final Map<String, Conversation> selected = new LinkedHashMap<>();

    public SharingAdapter(Context context, ChatClient client, UserStore userStore, Picasso picasso,
                          ItemList<Conversation> conversations, SharingEvents events) {
        this.context = context;
        this.client = client;
        this.userStore = userStore;
        this.conversations = conversations;
    }

    public Collection<Conversation> getSelectedConversations() {
        return selected.values();
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder holder, int position) {
        holder.conversation = conversations.get(position);
        holder.titleView.setText(ImageUtils.getConversationTitle(client, userStore, holder.conversation));
        holder.titleView.setChecked(selected.containsKey(holder.conversation.getId()));
    }

    class ConversationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final CheckedTextView titleView;
        Conversation conversation;

        ConversationViewHolder(View view) {
            super(view);
            titleView = (CheckedTextView) view.findViewById(android.R.id.text1);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (selected.remove(conversation.getId()) == null) {
                selected.put(conversation.getId(), conversation);
            }
            titleView.setChecked(selected.containsKey(conversation.getId()));
        }
    }
}

/*
 * Builds a ChatTheme from the app's colour resources and hands it, with the conversation ItemList,
 * to a ConversationListAdapter that does the row work. The remaining methods pass through to that
 * adapter: the action listener, the count, select mode and the checked ids. All of them require
 * init first.
 */
package im.ananse.sdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;

import im.ananse.sdk.ui.adapters.ConversationListAdapter;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.api.ItemList;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.util.ChatTheme;

import java.util.List;

/**
 * The list of conversations, one row each with avatar, title, last message and time; in select
 * mode each row gets a check box.
 */
public class AtlasConversationsRecyclerView extends RecyclerView {
    private ConversationListAdapter adapter;

    public AtlasConversationsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtlasConversationsRecyclerView init(ChatClient client, UserStore userStore, ItemList<Conversation> conversations, Picasso picasso) {
        setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ConversationListAdapter(getContext(), client, userStore, conversations, picasso);
        // The avatar style is shared with AtlasAddressBar, so avatars look the same in both lists.
        adapter.setStyle(buildTheme(getContext()));
        setAdapter(adapter);
        return this;
    }

    /**
     * Title (subtitle when unread), last message (time when unread), row background and date
     * colour, as ConversationListAdapter reads them.
     */
    private static ChatTheme buildTheme(Context context) {
        Resources res = context.getResources();
        ChatTheme theme = new ChatTheme.Builder()
                .withTitleColor(res.getColor(R.color.atlas_color_primary_text)).withTitleTypeface(Typeface.DEFAULT).withTitleSize(Typeface.NORMAL)
                .withSubtitleColor(res.getColor(R.color.atlas_color_primary_text)).withSubtitleTypeface(Typeface.DEFAULT).withSubtitleSize(Typeface.BOLD)
                .withCaptionColor(res.getColor(R.color.atlas_color_secondary_text)).withCaptionTypeface(Typeface.DEFAULT).withCaptionSize(Typeface.NORMAL)
                .withTimeColor(res.getColor(R.color.atlas_color_primary_text)).withTimeTypeface(Typeface.DEFAULT).withTimeSize(Typeface.BOLD)
                .withBackgroundColor(res.getColor(R.color.atlas_color_background))
                .withDateColor(res.getColor(R.color.atlas_color_secondary_text))
                .withTextStyle(AtlasAddressBar.buildAvatarStyle(context))
                .build();
        // Set on the built theme rather than through the builder.
        theme.setLinkTypeface(Typeface.DEFAULT);
        return theme;
    }

    public AtlasConversationsRecyclerView setItemActionListener(ConversationListAdapter.ItemActionListener listener) {
        adapter.setActionListener(listener);
        return this;
    }

    public int getCount() {
        return adapter.getItemCount();
    }

    /**
     * A full rebind is needed so rows already on screen show or hide their check boxes at once.
     */
    public void setSelectMode(boolean selectMode) {
        adapter.setSelectionMode(selectMode);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns whatever ids the adapter has recorded as selected, which depends on select mode
     * having been used.
     */
    public List<String> getCheckedConversationIds() {
        return adapter.getSelectedIds();
    }
}

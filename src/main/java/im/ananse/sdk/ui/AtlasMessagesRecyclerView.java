/*
 * Lists a conversation's messages through a MessageAdapter anchored to the bottom of the view.
 * init builds a single CellStyle from resources, and addCellFactories gives that style to each
 * factory before handing it to the adapter. setConversation switches the adapter's conversation
 * and jumps to the newest message. init must precede all other calls, since the adapter and the
 * style are created there.
 */
package im.ananse.sdk.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;

import im.ananse.sdk.ui.adapters.MessageAdapter;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.cells.CellFactory;
import im.ananse.sdk.ui.cells.CellStyle;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.Conversation;

/**
 * The messages of one conversation, oldest first, each drawn by the first cell factory that can
 * handle it.
 */
public class AtlasMessagesRecyclerView extends RecyclerView {
    private MessageAdapter adapter;
    private CellStyle cellStyle;

    public AtlasMessagesRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtlasMessagesRecyclerView init(ChatClient client, UserStore userStore, Picasso picasso) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Stacking from the end keeps the newest messages at the bottom when the list is shorter
        // than the view.
        layoutManager.setStackFromEnd(true);
        setLayoutManager(layoutManager);
        Resources res = getContext().getResources();
        // The same dimension is used for both sides, so own and others' messages have the same
        // text size.
        float textSize = res.getDimension(R.dimen.atlas_message_item_cell_text_size);
        cellStyle = new CellStyle.Builder()
                .withColorMe(res.getColor(R.color.atlas_cell_me)).withColorThem(res.getColor(R.color.atlas_cell_them))
                .withTextColorMe(res.getColor(R.color.atlas_text_white)).withTextColorThem(res.getColor(R.color.atlas_text_black))
                .withTextSizeMe(textSize).withTextSizeThem(textSize)
                .withFontMe(Typeface.DEFAULT).withFontThem(Typeface.DEFAULT)
                .withFontStyleMe(Typeface.NORMAL).withFontStyleThem(Typeface.NORMAL)
                .build();
        // The adapter is built over client.observeMessages(null); which conversation it shows is
        // chosen later through setConversation.
        adapter = new MessageAdapter(getContext(), client, userStore, client.observeMessages(null));
        setAdapter(adapter);
        return this;
    }

    public AtlasMessagesRecyclerView addCellFactories(CellFactory... factories) {
        for (CellFactory factory : factories) {
            // The style is applied here, so factories handed to the adapter by any other route
            // would not get it.
            factory.setStyle(cellStyle);
        }
        adapter.addCellFactories(factories);
        return this;
    }

    public AtlasMessagesRecyclerView setMessageListener(MessageAdapter.Listener listener) {
        adapter.setListener(listener);
        return this;
    }

    public void setConversation(Conversation conversation) {
        adapter.setConversation(conversation);
        // Skipped for an empty conversation, where the last position would be -1.
        if (adapter.getItemCount() > 0) {
            scrollToPosition(adapter.getItemCount() - 1);
        }
    }
}

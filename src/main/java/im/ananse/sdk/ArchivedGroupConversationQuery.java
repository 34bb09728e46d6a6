/*
 * Presents archived group conversations as an ItemList backed by the repository obtained once in
 * the constructor. size and get forward to the repository's archived-group count and position
 * lookup on every call, so results follow whatever the repository returns at that moment. setQuery
 * discards its filter. notifyDataChanged forwards to the callback stored by setCallback, so that
 * call must come first.
 */
package im.ananse.sdk;

import android.content.Context;
import android.util.Log;

import im.ananse.realmpersistence.model2.Repository;
import im.ananse.sdk.ui.api.Item;
import im.ananse.sdk.ui.api.ItemList;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.Request;

/**
 * Item list over archived group conversations. indexOf always returns -1. registerObserver and unregisterObserver only
 * log and register nothing.
 */
public class ArchivedGroupConversationQuery implements ItemList {
    Repository conversationDb;
    Context context;

    public ArchivedGroupConversationQuery(Context context) {
        conversationDb = Repository.getInstance(context);
        this.context = context;
    }

    @Override
    public int size() {
        // Nothing is cached. Every call queries the repository's archived group count anew.
        return conversationDb.getArchivedGroupConversationCount();
    }

    private Request.Callback listener;

    public Conversation getGroupArchivedConversation(int position) {
        return conversationDb.getGroupArchivedConversationByPosition(position);
    }

    @Override
    public Integer indexOf(Item conversation, int flag) {
        // The cast throws ClassCastException for any item that is not a Conversation, so only
        // Conversation items may be passed.
        return indexOf((Conversation) conversation, flag);
    }

    public Integer indexOf(Conversation conversation, int flag) {
        return -1;
    }

    @Override
    public void setCallback(Request.Callback listener) {
        this.listener = listener;
    }

    @Override
    public void setQuery(String filter) {
    }

    @Override
    public Item get(int index) {
        // The index is passed to the repository without comparing it to size(). Any range limit
        // comes from the repository lookup.
        return getGroupArchivedConversation(index);
    }

    @Override
    public void registerObserver() {
        Log.i("Query", "registerDataChanged");
    }

    @Override
    public void unregisterObserver() {
        Log.i("Query", "unregisterDataChanged");
    }

    @Override
    public void notifyDataChanged() {
        // Requires setCallback to have been called first, or listener is null.
        listener.onStart(null);
    }
}

/*
 * Backs a conversation list with counts and rows read from the Repository on each call, filtered
 * by the current query text and the conversation type given at construction. The callback set
 * through setCallback is told to restart through onStart(null) in two cases: when the caller
 * invokes notifyDataChanged, and when the content observer registered by registerObserver reports
 * an insert URI. registerObserver and unregisterObserver must be called in pairs by the owner so
 * the observer does not outlive the screen that uses it.
 */
package im.ananse.sdk;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import im.ananse.realmpersistence.model.AnanseMessage;
import im.ananse.realmpersistence.model2.Repository;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.api.Item;
import im.ananse.sdk.ui.api.ItemList;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.Request;

import java.util.List;

public class ConversationListQuery implements ItemList {
    private Context context;
    private Repository store;
    private UriChangeObserver observer;

    private Request.Callback listener;
    private String query = "";
    private int type;


    public ConversationListQuery(ChatClient host, Context context, int type) {
        this.store = Repository.getInstance(context);
        this.context = context;
        this.type = type;
        // Looper.myLooper() returns null on a thread without a looper, so this object must be
        // built on a looper thread such as the UI thread. Change callbacks are delivered on that
        // same thread.
        this.observer = new UriChangeObserver(new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (listener != null) {
                    Bundle data = msg.getData();
                    // Relies on UriChangeObserver putting the changed Uri into the message data
                    // under the key "URI".
                    Uri uri = data.getParcelable("URI");
                    Log.i("ConverQuery", "Message changed: " + uri.toString());

                    List<String> paths = uri.getPathSegments();
                    // Only a URI whose second path segment is "insert" triggers a reload. For
                    // example, path "/a/insert" gives segments ["a", "insert"] and reloads. Path
                    // "/a" has one segment and is ignored, as are updates and deletes under other
                    // paths.
                    if (paths.size() >= 2) {
                        if ("insert".equals(paths.get(1))) {
                            listener.onStart(null);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int size() {
        // Not cached: every call counts again in the repository with the current query and type. A
        // setQuery shows up on the next size or getItem call.
        return store.countConversations(query, type, false);
    }

    public Conversation getItem(int position) {
        return store.getConversationByPosition(position, query, type);
    }

    @Override
    public Integer indexOf(Item item, int position) {
        return findPosition((Conversation)item, position);
    }

    public Integer findPosition(Conversation item, int startAt) {
        return -1;
    }

    @Override
    public void setCallback(Request.Callback callback) {
        this.listener = callback;
    }

    @Override
    public void setQuery(String query) {
        // Only stores the text. Nothing is notified, so the caller has to refresh the view itself,
        // as AtlasAddressBar does with notifyDataSetChanged.
        this.query = query;
    }

    @Override
    public Item get(int position) {
        return getItem(position);
    }

    @Override
    public void registerObserver() {
        String packageName = context.getPackageName();
        // Watches the message content URI with "insert" appended. Passing true for
        // notifyForDescendants also delivers changes on deeper paths, which the handler then
        // filters by their second segment.
        context.getContentResolver().registerContentObserver(AnanseMessage.getContentUri(packageName).buildUpon()
                .appendPath("insert")
                .build(), true, observer);
    }

    @Override
    public void unregisterObserver() {
        ContentResolver cr = context.getContentResolver();
        cr.unregisterContentObserver(observer);
    }

    @Override
    public void notifyDataChanged() {
        if (listener != null) {
            listener.onStart(null);
        }
    }
}

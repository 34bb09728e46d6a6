package im.ananse.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import im.ananse.realmpersistence.model2.Repository;
import im.ananse.realmpersistence.model.AnanseCallHistory;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.api.Item;
import im.ananse.sdk.ui.api.ItemList;
import im.ananse.sdk.ui.messages.Request;
import im.ananse.sdk.ui.messages.HistoryItem;

/**
 * Item list over call history. After registerObserver, changes under the call-history content Uri reach the
 * listener set by setCallback.
 */
public class CallHistoryQuery implements ItemList {
    Repository callHistoryDb;
    Context context;
    private Request.Callback listener;
    private UriChangeObserver historyObserver;

    public CallHistoryQuery(ChatClient sdk, Context context) {
        callHistoryDb = Repository.getInstance(context);
        this.context = context;
        // Must be constructed on a thread with a Looper. Looper.myLooper() is null otherwise and
        // the Handler cannot be built. Change callbacks run on that thread.
        this.historyObserver = new UriChangeObserver(new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Changes arriving before setCallback are dropped.
                if (listener != null) {
                    Uri uri = msg.getData().getParcelable("URI");
                    Log.i("HistQuery", "CallHistory changed: " + uri.toString());
                    uri.getPathSegments();
                    listener.onStart(null);
                }
            }
        });
    }

    @Override
    public int size() {
        return callHistoryDb.getCallHistoryCount();
    }

    public HistoryItem getHistoryItem(int position) {
        return callHistoryDb.getCallHistoryByPosition(position);
    }

    @Override
    public Integer indexOf(Item callHistoryItem, int flag) {
        return indexOf((HistoryItem) callHistoryItem, flag);
    }

    public Integer indexOf(HistoryItem callHistoryItem, int flag) {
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
        return getHistoryItem(index);
    }

    @Override
    public void registerObserver() {
        Log.d("HistQuery", "registerDataChanged");
        // notifyForDescendants is true, so changes to any Uri below the content Uri are reported.
        // Pair each call with unregisterObserver.
        context.getContentResolver().registerContentObserver(AnanseCallHistory.getContentUri(context.getPackageName()), true, historyObserver);
    }

    @Override
    public void unregisterObserver() {
        Log.d("HistQuery", "unregisterDataChanged");
        context.getContentResolver().unregisterContentObserver(historyObserver);
    }

    @Override
    public void notifyDataChanged() {
        // Requires setCallback to have been called first, or listener is null.
        listener.onStart(null);
    }
}

/*
 * Lists the file-transfer history from the Repository, in the order the repository returns it by
 * position, with no filtering. Any change reported under the history content URI makes the handler
 * call the callback's onStart(null), whatever the path. The same happens when notifyDataChanged is
 * called directly. The observer is active only between registerObserver and unregisterObserver.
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

import im.ananse.realmpersistence.model.AnanseFileTransferHistory;
import im.ananse.realmpersistence.model2.Repository;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.api.Item;
import im.ananse.sdk.ui.api.ItemList;
import im.ananse.sdk.ui.messages.FileTransfer;
import im.ananse.sdk.ui.messages.Request;

public class FileTransferHistoryQuery implements ItemList {
    Context context;
    Repository store;
    private UriChangeObserver observer;
    private Request.Callback listener;

    public FileTransferHistoryQuery(ChatClient host, Context context) {
        this.store = Repository.getInstance(context);
        this.context = context;
        // Handler bound to the looper of the constructing thread, so the constructor must run on a
        // looper thread; change callbacks then arrive on that thread.
        this.observer = new UriChangeObserver(new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (listener != null) {
                    Bundle data = msg.getData();
                    Uri uri = data.getParcelable("URI");
                    Log.i("HistQuery", "FileTransferHistory changed: " + uri.toString());

                    uri.getPathSegments();
                    // Unlike the conversation query, this reloads on every change under the
                    // history URI, whether an insert, an update or a delete.
                    listener.onStart(null);
                }
            }
        });
    }

    @Override
    public int size() {
        // Counted afresh from the repository on every call; the query text plays no part here.
        return store.getFileTransferHistoryCount();
    }

    public FileTransfer getItem(int position) {
        return store.getFileTransferHistoryByPosition(position);
    }

    @Override
    public Integer indexOf(Item item, int position) {
        return findPosition((FileTransfer) item, position);
    }

    public Integer findPosition(FileTransfer item, int startAt) {
        return -1;
    }

    @Override
    public void setCallback(Request.Callback callback) {
        this.listener = callback;
    }

    @Override
    public void setQuery(String query) {
    }

    @Override
    public Item get(int index) {
        return getItem(index);
    }

    @Override
    public void registerObserver() {
        Log.d("HistQuery", "registerDataChanged");
        String packageName = context.getPackageName();
        // notifyForDescendants is true, so changes to single history rows under this URI also
        // reach the observer.
        context.getContentResolver().registerContentObserver(AnanseFileTransferHistory.getContentUri(packageName), true, observer);
    }

    @Override
    public void unregisterObserver() {
        Log.d("HistQuery", "unregisterDataChanged");
        ContentResolver cr = context.getContentResolver();
        cr.unregisterContentObserver(observer);
    }

    @Override
    public void notifyDataChanged() {
        // Uses listener without a null check, so setCallback must have been called before this.
        listener.onStart(null);
    }
}

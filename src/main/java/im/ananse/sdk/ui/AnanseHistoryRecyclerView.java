/*
 * Shows one list widget that can switch between two adapters: calls and file transfers. init
 * builds both adapters with the same colour scheme and shows the calls first. showCalls and
 * showFiles swap the adapter the view displays.
 */
package im.ananse.sdk.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;

import im.ananse.sdk.ui.adapters.CallHistoryAdapter;
import im.ananse.sdk.ui.adapters.FileHistoryAdapter;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.api.ItemList;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.FileTransfer;
import im.ananse.sdk.ui.messages.HistoryItem;

/**
 * The call history or the file history, one at a time; it starts with the calls.
 */
public class AnanseHistoryRecyclerView extends RecyclerView {
    private CallHistoryAdapter callAdapter;
    private FileHistoryAdapter fileAdapter;

    public AnanseHistoryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before the listener setters, refresh and getCount, since the adapters and the
     * layout manager are created here.
     */
    public AnanseHistoryRecyclerView init(ChatClient client, UserStore userStore, ItemList<HistoryItem> calls, ItemList<FileTransfer> files, Picasso picasso) {
        setLayoutManager(new LinearLayoutManager(getContext()));
        callAdapter = new CallHistoryAdapter(getContext(), client, userStore, calls, picasso);
        callAdapter.setColorScheme(AtlasAddressBar.buildColors(getContext()));
        fileAdapter = new FileHistoryAdapter(getContext(), client, userStore, files, picasso);
        fileAdapter.setColorScheme(AtlasAddressBar.buildColors(getContext()));
        showCalls();
        return this;
    }

    public AnanseHistoryRecyclerView setCallActionListener(CallHistoryAdapter.CallActionListener listener) {
        callAdapter.setListener(listener);
        return this;
    }

    public AnanseHistoryRecyclerView setFileActionListener(FileHistoryAdapter.FileActionListener listener) {
        fileAdapter.setListener(listener);
        return this;
    }

    public void showCalls() {
        setAdapter(callAdapter);
    }

    public void showFiles() {
        setAdapter(fileAdapter);
    }

    public int getCount() {
        // Returns 0 before init, while no adapter is set.
        return getAdapter() == null ? 0 : getAdapter().getItemCount();
    }

    /**
     * Shows the history on screen again as its ItemList now holds it.
     */
    public void refresh() {
        // Acts on whichever adapter is showing, so after showFiles only the file list is redrawn;
        // requires init first.
        getAdapter().notifyDataSetChanged();
    }
}

/*
 * Wraps an AddressBarAdapter over the given user ItemList in a vertical list. init must run before
 * any other method, because the adapter is created there and used without null checks.
 */
package im.ananse.sdk.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;

import im.ananse.sdk.ui.adapters.AddressBarAdapter;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.api.ItemList;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.contacts.UserStore;

/**
 * The list of users, narrowed by its ItemList's query.
 */
public class AnanseUserRecyclerView extends RecyclerView {
    private AddressBarAdapter adapter;

    public AnanseUserRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The colours come from AtlasAddressBar.buildColors, so this list and the address bar
     * suggestions look alike.
     */
    public AnanseUserRecyclerView init(ChatClient client, UserStore userStore, ItemList<User> users, Picasso picasso) {
        setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AddressBarAdapter(client, userStore, users, picasso);
        adapter.setColorScheme(AtlasAddressBar.buildColors(getContext()));
        setAdapter(adapter);
        return this;
    }

    public AnanseUserRecyclerView setContactClickListener(AddressBarAdapter.ContactClickListener listener) {
        adapter.setListener(listener);
        return this;
    }

    /**
     * Shows the list again as its ItemList now holds it.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public int getCount() {
        // Delegates to the adapter, which is created in init.
        return adapter.getItemCount();
    }
}

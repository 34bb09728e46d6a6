package com.daltenia.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.daltenia.app.notification.NotificationHelper;

/**
 * Base of the app's fragments: keeps the network and update banner of the screen in step with
 * connectivity changes while the fragment is registered.
 */
public class BaseFragment extends Fragment {

    private BroadcastReceiver networkReceiver;

    public void registerNetworkChanged(final TextView errorText) {
        unregisterNetworkChanged();
        NotificationHelper.bindUpdateBanner(getContext(), errorText);
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NotificationHelper.bindUpdateBanner(context, errorText);
            }
        };
        getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregisterNetworkChanged() {
        if (networkReceiver != null) {
            getContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }
}

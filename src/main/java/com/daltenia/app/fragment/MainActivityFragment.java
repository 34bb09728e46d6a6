/*
 * Hosts a four-tab pager for private conversations, groups, users and history, with custom tab
 * headers that carry unread-count badges, plus a toolbar search box whose text is passed to the
 * selected tab among the first three. Badge counts come from ChatController. They are refreshed on
 * every resume and whenever the content observer, registered in onStart and removed in onStop, is
 * notified about the message URI's "insert" path. Changing tabs resets and collapses the search,
 * and the box is hidden on the history tab. Each resume also requests missing permissions, at most
 * one group per pass.
 */
package com.daltenia.app.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltenia.app.adapter.TabPagerAdapter;
import com.daltenia.app.notification.NotificationHelper;
import com.daltenia.app.staging.R;

import im.ananse.realmpersistence.model.AnanseMessage;
import im.ananse.sdk.UriChangeObserver;
import im.ananse.sdk.service.ChatController;

public class MainActivityFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private UriChangeObserver messageObserver;
    private ChatController ananseService;

    /**
     * Kept so that search text can be pushed to them; setupViewPager assigns them.
     */
    ConversationFragment privateFragment;
    GroupFragment groupFragment;
    UserFragment userFragment;

    private TextView privateBadge;
    private TextView groupBadge;
    private TextView historyBadge;

    /**
     * Stays null until onCreateOptionsMenu finds the action_search item, so the tab listener
     * checks it first.
     */
    SearchView searchView = null;

    /**
     * Positions follow the addFragment order in setupViewPager: 0 private, 1 group, 2 user. Any
     * other position, such as history at 3, is ignored. A null query is passed to clear a tab's
     * filter.
     */
    private void applyQueryToTab(int tabPosition, String query) {
        switch (tabPosition) {
            case 0:
                privateFragment.setSearchText(query);
                break;
            case 1:
                groupFragment.setSearchText(query);
                break;
            case 2:
                userFragment.setSearchText(query);
                break;
        }
    }

    /**
     * The order of these addFragment calls fixes the tab indexes that applyQueryToTab, the tab
     * header setup in onCreateView and the history check in the tab listener all rely on.
     */
    private void setupViewPager(ViewPager viewPager) {
        privateFragment = new ConversationFragment();
        userFragment = new UserFragment();
        groupFragment = new GroupFragment();
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(privateFragment, getString(R.string.tab_name_private));
        adapter.addFragment(groupFragment, getString(R.string.tab_name_group));
        adapter.addFragment(userFragment, getString(R.string.tab_name_user));
        adapter.addFragment(new HistoryFragment(), getString(R.string.tab_name_history));
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is unregistered while stopped, so counts that changed in that time are
        // picked up here.
        updateBadges();
        NotificationHelper.cancelNotification(getContext(), 1);
        // check for needed permissions
        if (!(android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED)) {
            String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(getActivity(), permissions, 1);
        } else if (!(android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED)) {
            String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};
            ActivityCompat.requestPermissions(getActivity(), permissions, 2);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // The application context is passed to the shared ChatController instance rather than the
        // activity.
        ananseService = ChatController.getInstance(getActivity().getApplicationContext());

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout)rootView.findViewById(R.id.tab_layout);
        // setupWithViewPager creates one tab per adapter page, which is why getTabAt(0) through
        // getTabAt(3) below exist for the four pages.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The search view is cleared without submitting, the newly selected tab's filter
                // is reset with null, and the box is collapsed and loses focus.
                if(searchView != null) {
                    searchView.setQuery("", false);
                    applyQueryToTab(tabLayout.getSelectedTabPosition(), null);
                    searchView.clearFocus();
                    searchView.setIconified(true);
                    // Index 3 is the history tab, which has no search handler in applyQueryToTab,
                    // so the box is hidden there.
                    if(tab.getPosition() == 3) {
                        searchView.setVisibility(View.GONE);
                    } else {
                        searchView.setVisibility(View.VISIBLE);
                    }

                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        View tabView;

        //TAB ITEM
        tabView = inflater.inflate(R.layout.tablayout_header, null);
        ((ImageView)tabView.findViewById(R.id.icon)).setImageResource(R.drawable.selector_private);
        ((TextView)tabView.findViewById(R.id.name)).setText(R.string.tab_name_private);
        // Badge views are stored for tabs 0, 1 and 3 only. The user tab's badge is not kept, so
        // updateBadges never changes it.
        privateBadge = ((TextView)tabView.findViewById(R.id.badge));
        tabLayout.getTabAt(0).setCustomView(tabView);

        tabView = inflater.inflate(R.layout.tablayout_header, null);
        ((ImageView)tabView.findViewById(R.id.icon)).setImageResource(R.drawable.selector_group);
        ((TextView)tabView.findViewById(R.id.name)).setText(R.string.tab_name_group);
        groupBadge = ((TextView)tabView.findViewById(R.id.badge));
        tabLayout.getTabAt(1).setCustomView(tabView);

        tabView = inflater.inflate(R.layout.tablayout_header, null);
        ((ImageView)tabView.findViewById(R.id.icon)).setImageResource(R.drawable.selector_user);
        ((TextView)tabView.findViewById(R.id.name)).setText(R.string.tab_name_user);
        tabLayout.getTabAt(2).setCustomView(tabView);


        tabView = inflater.inflate(R.layout.tablayout_header, null);
        ((ImageView)tabView.findViewById(R.id.icon)).setImageResource(R.drawable.selector_history);
        ((TextView)tabView.findViewById(R.id.name)).setText(R.string.tab_name_history);
        historyBadge = ((TextView)tabView.findViewById(R.id.badge));
        tabLayout.getTabAt(3).setCustomView(tabView);

        return rootView;
    }


    /**
     * For each of the three counts, hides the badge at zero and otherwise shows the number; for
     * example, 3 unread group conversations show "3" on the group tab. It requires onCreateView to
     * have assigned the badge views, and each Integer is unboxed for the == 0 test.
     */
    public void updateBadges() {

        Integer count = ananseService.getUnreadDirectConversationCount();

        if (count == 0) {
            privateBadge.setVisibility(View.GONE);
        } else {
            privateBadge.setVisibility(View.VISIBLE);
            privateBadge.setText(String.format("%s", count));
        }

        count = ananseService.getUnreadGroupConversationCount();
        if (count == 0) {
            groupBadge.setVisibility(View.GONE);
        } else {
            groupBadge.setVisibility(View.VISIBLE);
            groupBadge.setText(String.format("%s", count));
        }

        count = ananseService.getUnreadCallHistoryCount();
        if (count == 0) {
            historyBadge.setVisibility(View.GONE);
        } else {
            historyBadge.setVisibility(View.VISIBLE);
            historyBadge.setText(String.format("%s", count));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Handler is bound to the looper of the thread running onCreate, so the observer's
        // callback runs updateBadges on that thread, where the badge views can be changed.
        messageObserver = new UriChangeObserver(new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                updateBadges();
            }
        });
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        if (searchMenuItem != null) {
            searchView = (SearchView) searchMenuItem.getActionView();
        }

        if (searchView != null) {

            // A zero-size layout removes the magnifier icon, and the padding is stripped from the
            // edit frame and text field.
            searchView.findViewById(R.id.search_mag_icon).setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            searchView.findViewById(R.id.search_edit_frame).setPadding(0,0,0,0);
            searchView.findViewById(R.id.search_src_text).setPadding(0,0,0,0);
            searchView.setMaxWidth(900);
            int imeOptions = searchView.getImeOptions();
            // Adds the search action and the no-fullscreen and no-extract flags to the existing
            // IME options, which keeps the keyboard from taking over the screen with its own
            // editor in landscape.
            searchView.setImeOptions(imeOptions | EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submission to the SearchView's default handling.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filters live on every text change, using whichever tab is selected at that
                    // moment.
                    applyQueryToTab(tabLayout.getSelectedTabPosition(), newText);
                    return false;
                }
            });
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Passing true for descendants means changes at the "insert" path or anywhere below it
        // trigger a badge refresh. The matching unregister is in onStop.
        getContext().getContentResolver().registerContentObserver(AnanseMessage.getContentUri(getContext().getPackageName())
                .buildUpon()
                .appendPath("insert")
                .build(), true, messageObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        getContext().getContentResolver().unregisterContentObserver(messageObserver);
    }

}

package com.daltenia.app.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.daltenia.app.fragment.ArchivedGroupFragment;
import com.daltenia.app.fragment.ArchivedPrivateFragment;
import com.daltenia.app.staging.R;

/**
 * Hosts the archived private conversations, or the archived groups when the GROUP extra is true.
 * Its menu selects conversations and unarchives the selected ones.
 */
public class ArchivedActivity extends BaseActivity {

    private ArchivedPrivateFragment privateFragment;
    private ArchivedGroupFragment groupFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archived);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setHomeActionContentDescription(R.string.action_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (getIntent().getBooleanExtra("GROUP", false)) {
            setTitle(R.string.action_archived_group);
            groupFragment = new ArchivedGroupFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, groupFragment).commit();
        } else {
            setTitle(R.string.action_archived_private);
            privateFragment = new ArchivedPrivateFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, privateFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_archived, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_select) {
            if (groupFragment != null) {
                groupFragment.enableSelectMode();
            } else {
                privateFragment.enableSelectMode();
            }
            return true;
        } else if (item.getItemId() == R.id.action_unarchive) {
            if (groupFragment != null) {
                groupFragment.unarchiveSelected();
            } else {
                privateFragment.unarchiveSelected();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

package com.daltenia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.daltenia.app.App;
import com.daltenia.app.notification.NotificationHelper;
import com.daltenia.app.staging.R;

/**
 * The launcher. A user who is not signed in goes to IntroActivity; otherwise it hosts
 * MainActivityFragment with its tabs. Its menu holds the search view of the tabs and reaches
 * settings, the archived conversations, privacy and log out. The ACTION extra reports an archive
 * or unarchive done elsewhere.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!App.getMessageStore().isConnected()) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        showActionResult(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showActionResult(intent);
    }

    private void showActionResult(Intent intent) {
        String action = intent.getStringExtra("ACTION");
        if ("ACTION_ARCHIVE_SUCCESS".equals(action)) {
            Snackbar.make(findViewById(R.id.fragment), R.string.archive_success, Snackbar.LENGTH_LONG).show();
        } else if ("ACTION_UNARCHIVE_SUCCESS".equals(action)) {
            Snackbar.make(findViewById(R.id.fragment), R.string.unarchive_success, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.action_archived_private) {
            startActivity(new Intent(this, ArchivedActivity.class));
        } else if (id == R.id.action_archived_group) {
            startActivity(new Intent(this, ArchivedActivity.class).putExtra("GROUP", true));
        } else if (id == R.id.action_privacy) {
            startActivity(new Intent(this, PrivacyActivity.class));
        } else if (id == R.id.action_logout) {
            NotificationHelper.logout(this);
            Intent intent = new Intent(this, IntroActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}

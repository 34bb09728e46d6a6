/*
 * Base for the app's activities: each pause marks the app as in the background and each resume
 * marks it as running, and setTitle goes to the support action bar when one is set.
 */
package com.daltenia.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.daltenia.app.App;

import im.ananse.sdk.service.AnanseEndpointSyncService;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ((App) getApplication()).setCallActivityEnabled(false);

        // App is going into background
        SharedPreferences.Editor sharedPrefsEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        sharedPrefsEditor.putBoolean("APP_RUNNING", false);
        sharedPrefsEditor.apply();

        // Pausing one activity to open another also runs this, so every switch between these
        // screens sends APP_BACKGROUND. The next activity's onResume then sets APP_RUNNING back to
        // true.
        Intent intent = new Intent(getApplicationContext(), AnanseEndpointSyncService.class);
        intent.setAction("APP_BACKGROUND");
        startService(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();

        ((App) getApplication()).setCallActivityEnabled(true);

        SharedPreferences.Editor sharedPrefsEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        sharedPrefsEditor.putBoolean("APP_RUNNING", true);
        sharedPrefsEditor.apply();
    }

    @Override
    public void setTitle(int titleId) {
        // With a Toolbar set as the support action bar, the title goes there; without one, the
        // window's own title is used.
        ActionBar ab = getSupportActionBar();
        if (ab == null) {
            super.setTitle(titleId);
        } else {
            ab.setTitle(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        ActionBar ab = getSupportActionBar();
        if (ab == null) {
            super.setTitle(title);
        } else {
            ab.setTitle(title);
        }
    }

}

/*
 * Hosts MessageFragment under a toolbar with a back arrow, and forwards activity results and
 * permission results to that fragment.
 */
package com.daltenia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.daltenia.app.fragment.MessageFragment;
import com.daltenia.app.staging.R;

public class MessageActivity extends BaseActivity {
    /**
     * Every result reaches the fragment in R.id.fragment with its request code as received, before
     * super does its own fragment dispatch. The cast requires that fragment to be a
     * MessageFragment, and nothing is forwarded when the slot is empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MessageFragment f = (MessageFragment) getSupportFragmentManager()
            .findFragmentById(R.id.fragment);

        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setHomeActionContentDescription(R.string.action_back);

        // The arrow acts as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // super runs first, then the same results go to the fragment, whichever component made the
        // request.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        MessageFragment f = (MessageFragment) getSupportFragmentManager()
            .findFragmentById(R.id.fragment);

        if (f != null) {
            f.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

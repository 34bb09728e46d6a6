/*
 * Lets a signed-in user pick a username and create their account through the sync service. Each
 * edit re-checks the text locally and, when it passes, asks the service whether the name is taken.
 * The Next menu item re-checks the name and starts account creation behind a spinner. Answers
 * arrive as local broadcasts to a receiver registered in onCreate and removed in onDestroy. A
 * check result sets the field's icon and usernameValid, while a create result saves the session,
 * sends contact hashes, calls initAxolotl when a device id exists and opens the invite screen.
 */
package com.daltenia.app.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daltenia.app.App;
import com.daltenia.app.activity.InviteFriendActivity;
import com.daltenia.app.staging.R;

import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.jni.AnanseLibrary;
import im.ananse.sdk.service.AnanseEndpointSyncService;
import im.ananse.sdk.service.ChatController;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class UsernameFragment extends BaseFragment{


    private ChatController chatController;
    private EditText usernameField;
    String username;
    String userId;
    String accessToken;
    /**
     * Shared flag set by validateUsername and overwritten by each check-result broadcast; callers
     * test this field, not the return value.
     */
    Boolean usernameValid;
    private TextView errorText;
    private ProgressDialog progressDialog;
    String email;
    String name;
    String avatarUrl;

    private BroadcastReceiver resultReceiver;


    /**
     * A name passes only if it is one or more ASCII letters or digits: ab12 passes, while ab 12,
     * a_b and the empty string fail. The field shows a done or error icon to match.
     */
    private boolean validateUsername() {
        boolean valid = true;

        if ("".equals(username) || username.contains(" ") || !Pattern.matches("[A-Za-z0-9]+", username)) {
            usernameField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_error, 0);
            valid = false;
            usernameValid = false;
        } else {
            usernameField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_done, 0);
            usernameValid = true;
        }

        return valid;
    }

    /**
     * Sends only the name and waits for nothing; any answer goes to the broadcast receiver set up
     * in onCreate.
     */
    private void checkUsername() {
        final Intent intent = new Intent(getActivity(), AnanseEndpointSyncService.class);
        intent.setAction("CHECK_USER");
        Bundle params = new Bundle();
        params.putString("USER_NAME", username);
        intent.putExtras(params);
        getActivity().startService(intent);
    }

    private void createUser() {
        final Intent intent = new Intent(getActivity(), AnanseEndpointSyncService.class);
        intent.setAction("CREATE_USER");

        Bundle params = new Bundle();
        params.putString("USER_NAME", username);
        params.putString("USER_ID", userId);
        params.putString("ACCESS_TOKEN", accessToken);
        // Only the SHA-256 hex hash of the stored email is sent, not the address itself.
        String[] hashes =  new String[]{SdkHelpers.sha256Hex(email)};
        params.putStringArray("HASHES", hashes);
        intent.putExtras(params);
        getActivity().startService(intent);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_username, container, false);
        this.chatController = ChatController.getInstance(getActivity());

        errorText = (TextView) v.findViewById(R.id.error);
        usernameField = (EditText) v.findViewById(R.id.username);
        usernameField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence chars, int start, int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence chars, int start, int before, int count) {
                // Every edit updates username and, for a well-formed name, starts a check with the
                // service.
                username = chars.toString();
                validateUsername();
                if (usernameValid) {
                    checkUsername();
                }
            }



            @Override
            public void afterTextChanged(Editable editable) {

            }



        });

        // Built once here, shown by the Next action and dismissed by the create-result handler.
        // Because it cannot be cancelled, the user stays on it until that result arrives.
        progressDialog = new ProgressDialog(getActivity(), R.style.AtlasAlertDialog);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_creating));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Include menu with actions for this section
        setHasOptionsMenu(true);
        // Get saved preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Missing preferences read as empty strings, not null.
        this.userId = preferences.getString("USER_ID", "");
        this.email = preferences.getString("EMAIL", "");
        this.name = preferences.getString("NAME", "");
        this.accessToken = preferences.getString("ACCESS_TOKEN", "");
        this.avatarUrl = preferences.getString("AVATAR_URL", "");

        this.resultReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("ACTION_CREATE_USER_RESULT".equals(intent.getAction())  ) {
                    progressDialog.dismiss();
                    SdkHelpers.enableNotificationPrefs(getContext());
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    final SharedPreferences.Editor editor = preferences.edit();
                    // The chosen name is stored under USER_NAME alongside the session saved next.
                    editor.putString("USER_NAME", username);
                    editor.apply();

                    App.getMessageStore().saveUserSession(userId, username, name, email, avatarUrl, accessToken);


                    // The list from findContactsByEmail goes to the service under HASHES with the
                    // action GET_CONTACTS.
                    final ArrayList<String> hashes = SdkHelpers.findContactsByEmail(getContext(), email);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("HASHES", hashes);
                    final Intent emailIntent = new Intent(getActivity(), AnanseEndpointSyncService.class);
                    emailIntent.setAction("GET_CONTACTS");
                    emailIntent.putExtras(bundle);
                    getActivity().startService(emailIntent);


                    final String deviceId = SdkHelpers.getDeviceId(getContext());
                    // initAxolotl runs only when a device id is present, and that id must parse as
                    // an int or parseInt throws.
                    if (userId != null && !"".equals(deviceId)) {
                        AnanseLibrary.initAxolotl(userId, Integer.parseInt(deviceId));
                    }

                    Intent inviteIntent = new Intent(getActivity(), InviteFriendActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back does not
                    // return to this screen.
                    inviteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(inviteIntent);
                } else if ("ACTION_CHECK_USER_RESULT".equals(intent.getAction()) ) {
                        // A true RESULT marks the name as unusable with the error icon; false, or
                        // a missing extra, marks it usable.
                        Boolean result = intent.getBooleanExtra("RESULT", false);
                        if (result) {
                            usernameField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_error, 0);
                            usernameValid = false;
                        } else {
                            usernameField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_done, 0);
                            usernameValid = true;
                        }

                    }
                }
        };
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_CHECK_USER_RESULT");
        filter.addAction("ACTION_CREATE_USER_RESULT");
        // This registration pairs with unregisterReceiver in onDestroy.
        localBroadcastManager.registerReceiver(resultReceiver, filter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_next, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        switch (itemId) {
            // Next re-reads the field and starts creation only for a well-formed name. The item
            // counts as handled either way, since the method returns true.
            case R.id.action_next:
                username = usernameField.getText().toString();
                validateUsername();
                if (usernameValid) {
                    progressDialog.show();
                    createUser();


                }

                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(resultReceiver);
    }

}

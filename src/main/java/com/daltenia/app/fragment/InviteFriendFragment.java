/*
 * Shows the device's contact email addresses that do not belong to existing chat participants,
 * lets the user toggle contacts into a selection, and on confirmation starts one background invite
 * request per selected address. buildSelection turns the ChatController participant list into a
 * SQL filter, which onCreateLoader passes to a CursorLoader over the contacts Email table;
 * onLoadFinished swaps the resulting cursor into ContactsAdapter. Selected contacts live in two
 * parallel lists, emails and names, which must stay index-aligned because the invite loop reads
 * names.get(i) for emails.get(i). Contacts load only once READ_CONTACTS is granted, either
 * straight from onCreateView or from the permission callback.
 */
package com.daltenia.app.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daltenia.app.activity.MainActivity;
import com.daltenia.app.adapter.ContactsAdapter;
import com.daltenia.app.staging.R;

import im.ananse.sdk.service.AnanseEndpointSyncService;
import im.ananse.sdk.service.ChatController;
import im.ananse.sdk.ui.contacts.User;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private RecyclerView recyclerView;
    private ContactsAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private Button inviteButton;
    private ChatController ananseService;
    /**
     * Created empty in onCreateView; entry i of names is the display name chosen for entry i of
     * emails.
     */
    private List<String> emails;
    private List<String> names;

    /**
     * Returns null when there are no participants, so the loader then queries every email row.
     * Otherwise each participant email goes through sqlEscapeString, which wraps it in single
     * quotes and escapes any quote inside it, and the results are comma-joined. Example:
     * participants a@x and b@y give ADDRESS NOT IN ('a@x','b@y').
     */
    private String buildSelection() {
        String selection = null;
        List<User> users = ananseService.getAllParticipants();
        if(users.size()>0) {
            String quotedEmails = "";
            for(int i = 0; i < users.size(); i++) {
                quotedEmails = quotedEmails + DatabaseUtils.sqlEscapeString(String.valueOf(users.get(i).getEmail()));
                // Adds a comma after every element except the last, so the list never ends with a
                // separator.
                if(i != users.size() - 1) {
                    quotedEmails = quotedEmails + ",";
                }
            }
            selection =  ContactsContract.CommonDataKinds.Email.ADDRESS + " NOT IN (" + quotedEmails + ")";
        }
        return selection;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = {
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                "display_name",
                ContactsContract.CommonDataKinds.Email.ADDRESS};
        // The filter is built when the loader is created, so participants added later are excluded
        // only once the loader is created again.
        String selection = buildSelection();
        // The values are escaped into the selection text itself, so no separate selection
        // arguments are needed.
        String[] selectionArgs = null;
        String sortOrder = null;
        // The CursorLoader runs the query off the main thread and delivers the cursor to
        // onLoadFinished.
        Loader<Cursor> cursorLoader = new CursorLoader(getActivity(),
                ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, selection, selectionArgs,
                sortOrder);
        return cursorLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invite_friend, container, false);

        ananseService = ChatController.getInstance(getActivity());
        emails = new ArrayList<>();
        names = new ArrayList<>();
        inviteButton = (Button)rootView.findViewById(R.id.invite_button);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click with nothing selected does nothing.
                if (emails.size() > 0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.invite_friends_invite_alert_text)
                            .setCancelable(false)
                            .setNegativeButton(R.string.alert_button_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The sender name comes from default preferences under "NAME"
                                    // and is empty if it was never stored.
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                                    String fromName = prefs.getString("NAME", "");
                                    // Starts one service per selected contact. Each Intent carries
                                    // ACTION=INVITE_FRIEND plus the EMAIL, TO_NAME and FROM_NAME
                                    // extras, so three selections start the service three times.
                                    for (int i = 0; i < emails.size(); i++) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("EMAIL", emails.get(i));
                                        bundle.putString("TO_NAME", names.get(i));
                                        bundle.putString("FROM_NAME", fromName);
                                        Intent service = new Intent(getActivity(), AnanseEndpointSyncService.class);
                                        service.putExtra("ACTION", "INVITE_FRIEND");
                                        service.putExtras(bundle);
                                        getActivity().startService(service);
                                    }
                                }
                            }).show();

                    // Runs after show() so that the dialog's views exist. The title view is found
                    // through its framework resource name rather than through a compile-time id.
                    TextView textView = (TextView) alertDialog.findViewById(alertDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
                    textView.setTextColor(getResources().getColor(R.color.atlas_color_primary_black));
                    Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    okButton.setTextColor(getResources().getColor(R.color.atlas_color_accent));
                }
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ContactsAdapter(new ContactsAdapter.ContactSelectionListener() {
            @Override
            public void onContactSelected(int contactId, String name, String email) {
                // Toggles a contact. If its email is already selected, the entry at the same index
                // is removed from both lists; otherwise the email and name are appended. The
                // button label then shows the count: with two selected it reads the label followed
                // by "(2)", and with none it reads the plain label.
                String text;
                Log.i("Username", email);

                // The email is stored with the name as the recipient name; picking the same
                // contact again removes it.
                if (emails.contains(email)) {
                    // keep both lists aligned by position
                    int index = emails.indexOf(email);
                    // indexOf with an int argument makes these calls remove by position, not by
                    // value.
                    emails.remove(index);
                    names.remove(index);
                } else {
                    emails.add(email);
                    names.add(name);
                }

                text = getString(R.string.invite_friends_invite_button);
                if(emails.size()>0) {
                    text = text + "(" + emails.size() + ")";
                }
                inviteButton.setText(text);

            }
        });
        adapter.setSelectionMode(ContactsAdapter.MODE_SELECTION);
        recyclerView.setAdapter(adapter);

        // When the permission is missing, the request uses code 1 and loading waits for
        // onRequestPermissionsResult. Otherwise loader id 5 starts at once.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.READ_CONTACTS};
            ActivityCompat.requestPermissions(getActivity(), permissions, 1);
        } else {
            getLoaderManager().initLoader(5, null, this);
        }
        return rootView;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 1 matches the request made in onCreateView. The same loader id 5 is used, so both
        // paths start the same loader.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // A denied or cancelled request leaves the list unloaded.
                    getLoaderManager().initLoader(5, null, this);

                }
                break;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so that it no longer reads the cursor the loader is
        // releasing.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty result clears the adapter. The list is made visible only when at least one row
        // arrives, and nothing here hides it again.
        if (data.getCount() > 0) {
            adapter.swapCursor(data);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_skip, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_skip:
                // CLEAR_TASK together with NEW_TASK starts MainActivity as the only activity in a
                // fresh task, so Back cannot return to this screen.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            default:
                break;

        }
        // Returns true for every item, including ids not handled here, so each selection counts as
        // consumed.
        return true;
    }
}

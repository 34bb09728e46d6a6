/*
 * Builds a contacts-provider query over email rows, shows the results in a RecyclerView and sends
 * invites through the sync service. onCreateView wires up the views, the adapter's selection
 * callback and two buttons. It then either starts loader 5 or requests READ_CONTACTS, and on a
 * grant the permission handler starts the same loader. onCreateLoader combines an exclusion list,
 * built from the chat controller's participants, with a name-or-address match on filterText.
 * setSearchText updates filterText and restarts the loader, so the list follows the search.
 * onLoadFinished swaps the cursor into the adapter, picks which layout to show and records it in
 * visibleView as the anchor for invite-result snackbars.
 */
package com.daltenia.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltenia.app.adapter.ContactsAdapter;
import com.daltenia.app.notification.InviteResultReceiver;
import com.daltenia.app.notification.NotificationHelper;
import com.daltenia.app.staging.R;

import im.ananse.sdk.service.AnanseEndpointSyncService;
import im.ananse.sdk.service.ChatController;
import im.ananse.sdk.ui.contacts.User;

import java.util.List;

/**
 * Lists device contacts that have an email address, leaving out addresses already returned by
 * getAllParticipants, and lets the user invite a picked contact or the typed search text.
 */
public class UserAddActivityFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {


    private ContactsAdapter adapter;
    /**
     * Set in onCreateView; buildExcludeSelection reads it, so no load can run before that point.
     */
    private ChatController chatController;
    private LinearLayout noContactLayout;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private Button noContactButton;
    private TextView inviteFriendsButton;
    /**
     * Current search text. It starts empty, which turns the LIKE pattern into '%%', so the first
     * load matches every contact with a non-null name or address.
     */
    private String filterText = "";
    /**
     * The layout that onLoadFinished last made visible; invite results are shown as snackbars
     * anchored on it.
     */
    View visibleView;

    private String buildExcludeSelection() {
        String selection = null;
        final List<User> participants = chatController.getAllParticipants();
        if (participants.size() > 0) {
            StringBuilder contactSelection = new StringBuilder();
            for (int i = 0; i < (participants.size()); i++) {
                // Quote and escape each address so it cannot break the selection
                contactSelection.append(DatabaseUtils.sqlEscapeString(String.valueOf(participants.get(i).getEmail())));
                // A comma goes between items but not after the last one.
                if (i != participants.size() - 1) {
                    contactSelection.append(",");
                }
            }
            selection = "data1 NOT IN (" + contactSelection.toString() + ")";
        }
        return selection;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.DATA};


        // Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        String selection = buildExcludeSelection();
        // The single argument is bound to ?1, which the search clause uses twice.
        String[] selectionArgs = new String[1];
        selectionArgs[0] = filterText;
        // The search text keeps the contacts whose name or address contains it.
        String search = "(display_name LIKE '%' || ?1 || '%' OR data1 LIKE '%' || ?1 || '%')";
        // Exclusion and search are joined with AND, and with no participants the search alone is
        // the selection. For example, filterText an keeps rows whose display name or address
        // contains an.
        selection = selection == null ? search : selection + " AND " + search;
        // No sort order is given, so rows arrive in the provider's default order.
        return new CursorLoader(getActivity(), ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, selection, selectionArgs, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_user_add, container, false);
        // Must be set before any loader starts, since onCreateLoader calls buildExcludeSelection
        // on it.
        this.chatController = ChatController.getInstance(getActivity().getApplicationContext());
        this.noContactLayout = (LinearLayout) v.findViewById(R.id.add_user_no_contact_layout);
        this.noContactButton = (Button) v.findViewById(R.id.add_user_no_contact_button);
        this.inviteFriendsButton = (TextView) v.findViewById(R.id.invite_friends_button);
        this.recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview_list);
        this.recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Picking a contact hides the soft keyboard if a view has focus, then opens the invite
        // dialog with that contact's address and name.
        adapter = new ContactsAdapter(new ContactsAdapter.ContactSelectionListener() {
            @Override
            public void onContactSelected(int contactId, String contactName, String contactEmail) {
                Log.i("UserAdd", contactEmail);
                // Check if no view has focus:
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                showInviteDialog(contactEmail, contactName);
            }
        });
        recyclerView.setAdapter(adapter);

        // Invites the typed search text directly. It must pass isValidEmail; otherwise an error
        // dialog is shown and nothing is sent. No recipient name is passed in this case.
        noContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check if no view has focus:
                View focusedView = getActivity().getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                if (!NotificationHelper.isValidEmail(filterText)) {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.error_invalid_email)
                            .setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    // Alert Title
                    int titleId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
                    TextView tvTitle = (TextView) dialog.findViewById(titleId);
                    tvTitle.setTextColor(getResources().getColor(R.color.atlas_color_primary_black));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.atlas_color_accent));

                } else {
                    showInviteDialog(filterText, null);
                }


            }
        });

        // Shares a fixed invitation text through the system chooser instead of the sync service.
        inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String message = getResources().getString(R.string.invitation_message);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_message_to)));
            }
        });



        // Check for the READ_CONTACTS permission and prompt the user for it if it is missing.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS_CONTACTS = {
                    Manifest.permission.READ_CONTACTS};
            // Request code 1 must match the case handled in onRequestPermissionsResult, which
            // starts the loader once access is granted.
            int REQUEST_READ_CONTACTS = 1;
            ActivityCompat.requestPermissions(getActivity(),
                    PERMISSIONS_CONTACTS,
                    REQUEST_READ_CONTACTS);

        } else {
            // Initializes the loader
            getLoaderManager().initLoader(5, null, this);
        }

        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only code 1 is handled. On a grant it starts loader 5, the same id that
            // setSearchText restarts.
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    getLoaderManager().initLoader(5, null, this);

                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its cursor so it stops reading rows the loader is about to release.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // A non-empty result replaces the adapter's cursor, shows the list and makes it the
        // snackbar anchor.
        if (cursor.getCount() > 0) {
            adapter.swapCursor(cursor);
            noContactLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            visibleView = recyclerView;

        } else {
            adapter.swapCursor(null);
            // With no rows and no search text (empty or the literal %%), both views are hidden and
            // visibleView keeps its previous value. With a search text, the no-contact layout
            // appears so the typed text can be invited.
            if (filterText.equals("") || filterText.equals("%%")) {
                noContactLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else {
                noContactLayout.setVisibility(View.VISIBLE);
                inviteFriendsButton.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                visibleView = noContactLayout;
            }
        }

    }


    /**
     * Asks the user to confirm an invite to email; toName is null when the address was typed. On
     * confirm it starts the sync service with ACTION INVITE_FRIEND, the address, both names and a
     * result receiver. The sender name comes from the NAME preference and defaults to empty.
     */
    public void showInviteDialog(final String email, final String toName) {
        View content = getActivity().getLayoutInflater().inflate(R.layout.organisation_selection, null);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(content)
                .setNegativeButton(R.string.alert_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.alert_button_invite, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String fromName = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("NAME", "");
                        Bundle bundle = new Bundle();
                        bundle.putString("EMAIL", email);
                        bundle.putString("TO_NAME", toName);
                        bundle.putString("FROM_NAME", fromName);

                        // Invite a single friend
                        final Intent intent = new Intent(getActivity(), AnanseEndpointSyncService.class);
                        intent.putExtra("ACTION", "INVITE_FRIEND");
                        intent.putExtras(bundle);
                        // The handler runs on the main looper, so the snackbar is built on the UI
                        // thread. An arg1 equal to RESULT_OK shows the sent message, and any other
                        // value shows the failure message.
                        final InviteResultReceiver resultReceiver = new InviteResultReceiver(new Handler(Looper.getMainLooper()) {

                            @Override
                            public void handleMessage(Message msg) {
                                if (msg.arg1 == Activity.RESULT_OK) {
                                    Snackbar
                                            .make(visibleView, getText(R.string.add_user_invite_email_sent), Snackbar.LENGTH_LONG)
                                            .show();
                                } else {
                                    Snackbar
                                            .make(visibleView, getText(R.string.add_user_invite_failed), Snackbar.LENGTH_LONG)
                                            .show();
                                }

                            }

                        });
                        resultReceiver.setContext(getContext());
                        // The receiver travels inside the intent, which gives the service a way to
                        // report back.
                        intent.putExtra("RESULT_RECEIVER", resultReceiver);
                        getActivity().startService(intent);
                        dialog.dismiss();
                    }
                })
                .show();
        // Alert Title
        int titleId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
        TextView tvTitle = (TextView) dialog.findViewById(titleId);
        tvTitle.setTextColor(getResources().getColor(R.color.atlas_color_primary_black));

// Alert Buttons
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.atlas_color_accent));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.atlas_color_accent));
    }

    /**
     * Shows the invite-friends button only for an empty search, then restarts loader 5 so
     * onCreateLoader rebuilds the query with the new text. Without READ_CONTACTS, only filterText
     * and the button change.
     */
    public void setSearchText(String searchText) {
        this.filterText = searchText;
        if ("".equals(searchText)) {
            inviteFriendsButton.setVisibility(View.VISIBLE);
        } else {
            inviteFriendsButton.setVisibility(View.GONE);
        }
        // Reload the contacts for the new search text, once they may be read
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            getLoaderManager().restartLoader(5, null, this);
        }
    }


}

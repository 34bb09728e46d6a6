package com.daltenia.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltenia.app.App;
import com.daltenia.app.activity.BaseActivity;
import com.daltenia.app.activity.MessageActivity;
import com.daltenia.app.staging.R;

import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.service.ChatController;
import im.ananse.sdk.ui.AddUserView;
import im.ananse.sdk.ui.messages.Conversation;

import java.util.ArrayList;
import java.util.List;

public class GroupInviteFragment extends BaseFragment {

    private AddUserView addUserView;
    private ChatController conversationService;
    /**
     * Set only in onCreateView and read by the add action; stays null when the id is missing or
     * unknown.
     */
    private Conversation conversation;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_group_invite, container, false);

        conversationService = ChatController.getInstance(getActivity());

        Intent intent = getActivity().getIntent();

        if (intent != null) {

            String conversationId = intent.getStringExtra("CONVERSATION_ID");

            // The activity title shows the conversation title as soon as it is found.
            conversation = conversationService.getConversation(conversationId);

            if (conversation != null) {
                ((BaseActivity) getActivity()).setTitle(conversation.getTitle());
            }
        }

        // Without a stored conversation there is nothing to invite to: the screen closes.
        if (conversation == null) {
            getActivity().finish();
            // The returned view is left unconfigured: the picker is never initialized on this
            // path.
            return view;
        }

        addUserView = ((AddUserView) view.findViewById(R.id.add_user_view))
                .init(App.getMessageStore(), App.getUserProvider(), App.getPicasso())
                .setInviteMode(true)
                .setExistingParticipants(conversation.getParticipants())
                .setTextWatcher(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_add:
                List<String> selectedParticipants = addUserView.getSelectedParticipantIds();

                // Unlike group creation, a single selected person is enough to invite.
                if (selectedParticipants.isEmpty()) {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.group_create_group_error_empty)
                            .setCancelable(false)
                            .setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .show();

                    TextView textView = (TextView) dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
                    textView.setTextColor(getResources().getColor(R.color.atlas_color_primary_black));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.atlas_color_accent));
                } else {

                    try {

                        String senderId = SdkHelpers.getUserId(getContext());

                        List<String> oldParticipants = new ArrayList<>();
                        // Copied into a new list before addParticipants runs, so it reflects the
                        // membership as read before the invite.
                        oldParticipants.addAll(conversation.getParticipants());

                        List<String> newParticipants = new ArrayList<>();
                        newParticipants.addAll(oldParticipants);
                        // Example: old [a, b] plus selected [c] gives [a, b, c], used only to
                        // build the new default title.
                        newParticipants.addAll(selectedParticipants);

                        conversationService.addParticipants(conversation.getId(), selectedParticipants);

                        // Only replace the title if it is still the default one built from the participants
                        String oldTitle = conversationService.buildParticipantTitle(senderId, oldParticipants);
                        // Example: if the title still equals the text built from sender and [a,
                        // b], it becomes the text built from [a, b, c]; a title the user set by
                        // hand stays as is.
                        if (oldTitle.equals(conversation.getTitle())) {
                            conversationService.setTitleFor(conversation.getId(), conversationService.buildParticipantTitle(senderId, newParticipants));
                        }

                        // The cast holds because oldParticipants was created as an ArrayList
                        // above; the command carries both the previous members and the added ones.
                        conversationService.sendUpdateCommand(senderId, (ArrayList<String>) oldParticipants, conversation, selectedParticipants);

                        Intent intent = new Intent(getActivity(), MessageActivity.class);
                        intent.putExtra("CONVERSATION_ID", conversation.getId());
                        // CLEAR_TOP with NEW_TASK brings an existing MessageActivity to the front
                        // and clears activities above it instead of stacking another copy.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    } catch (Exception e) {
                        // On failure the error is logged and the screen stays open.
                        Log.i("GroupInvite", e.getMessage(), e);
                    }
                }
                break;
        }

        return true;
    }
}

/*
 * Builds a new group conversation from a participant picker, an optional name and an optional
 * photo taken with the camera. Tapping the photo button either asks for camera permission or
 * starts a capture; the permission callback and the activity result feed back into the same path,
 * and photoPath is shared state between the capture, the preview and the final create step. The
 * create menu action looks up or makes a distinct conversation for the selected participants,
 * applies title and avatar, then hands off to MessageActivity and closes this screen.
 */
package com.daltenia.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daltenia.app.App;
import com.daltenia.app.activity.MessageActivity;
import com.daltenia.app.staging.R;

import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.service.ChatController;
import im.ananse.sdk.ui.AddUserView;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.ConversationOptions;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class GroupCreateFragment extends BaseFragment {

    /**
     * Holds the absolute path of the file most recently handed to the camera, or null before any
     * capture; it is set before the camera starts, so it can point to a file that was never
     * written if the capture is cancelled.
     */
    private final AtomicReference<String> photoPath = new AtomicReference<>(null);

    private AddUserView addUserView;
    private ChatController conversationService;
    private EditText nameInput;
    private ImageButton addPhotoButton;

    /**
     * Builds a unique JPEG target in the app's external pictures directory and passes it to the
     * camera as a content URI; the path is remembered first so the result and create steps can
     * find the same file.
     */
    private void launchCamera(Activity activity) {

        // The millisecond timestamp makes each capture a new file, so an earlier photo is never
        // overwritten by a later attempt.
        String fileName = "cameraOutput" + System.currentTimeMillis() + ".jpg";

        File photoFile = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
        photoPath.set(photoFile.getAbsolutePath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // FileProvider.getUriForFile needs this authority to match a provider declared by the app,
        // otherwise it throws IllegalArgumentException.
        String authority = getContext().getPackageName() + ".provider";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), authority, photoFile));
        // Request code 22: camera capture result
        activity.startActivityForResult(intent, 22);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, so the participants passed in the launching
        // intent's PARTICIPANTS extra are applied again each time the screen returns to the
        // foreground, for example after the camera closes.
        Intent intent = getActivity().getIntent();

        if (intent != null) {

            List<String> participants = intent.getStringArrayListExtra("PARTICIPANTS");
            if (participants != null) {
                for (String participant : participants) {
                    addUserView.addParticipant(participant);
                }
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_group_create, container, false);

        // The controller is fetched per activity and used later by the create action for lookup,
        // title and avatar updates.
        conversationService = ChatController.getInstance(getActivity());

        nameInput = (EditText) view.findViewById(R.id.name);

        addPhotoButton = (ImageButton) view.findViewById(R.id.add_photo);

        addUserView = ((AddUserView) view.findViewById(R.id.add_user_view))
                .init(App.getMessageStore(), App.getUserProvider(), App.getPicasso())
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

        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Camera permission is checked on every tap; when it is missing the camera is
                // started from onRequestPermissionsResult instead of here.
                int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // Request code 21: camera permission
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 21);
                } else {
                    launchCamera(getActivity());
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the camera request is handled; any other result arriving at this fragment is
        // ignored.
        if (requestCode != 22) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            Log.e("GroupCreate", "Result: " + requestCode + ", data: " + data);
            return;
        }
        try {
            // Shows the captured file scaled to the button; if photoPath is still null, new
            // File(null) throws NullPointerException, which the catch below logs.
            App.getPicasso().load(new File(photoPath.get())).fit().into(addPhotoButton);

        } catch (Exception e) {
            Log.e("GroupCreate", e.getMessage(), e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 21) {
            return;
        }

        // An empty result array means the permission request was interrupted, so the camera is not
        // started.
        if (grantResults.length == 0) {
            return;
        }

        // Only the first entry is read because the request asked for the CAMERA permission alone.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchCamera(getActivity());
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment's create menu item would not be added to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_create, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_create_group:
                List<String> selectedParticipants = addUserView.getSelectedParticipantIds();

                // Rejects fewer than two selected participants: zero or one shows the error
                // dialog, two or more go on to create the group.
                if (selectedParticipants.isEmpty() || selectedParticipants.size() == 1) {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.group_create_group_error_empty)
                            .setCancelable(false)
                            .setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .show();

                    // Looks up the platform alert title view by resource name so it and the OK
                    // button can take the app's colours after the dialog is shown.
                    TextView textView = (TextView) dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
                    textView.setTextColor(getResources().getColor(R.color.atlas_color_primary_black));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.atlas_color_accent));
                } else {

                    try {

                        // A conversation id is derived from the current user and the selection, so
                        // choosing the same people again reuses the existing conversation instead
                        // of making a second one.
                        Conversation conversation = conversationService.loadConversation(SdkHelpers.buildConversationId(App.getMessageStore().getUserId(), selectedParticipants));

                        if (conversation == null) {
                            // Created as distinct only when the lookup finds nothing.
                            conversation = App.getMessageStore().newConversation(App.getMessageStore().getUserId(), new ConversationOptions().setDistinct(true), selectedParticipants);
                        }

                        String name = nameInput.getText().toString();

                        // An empty name field leaves the conversation's existing title untouched.
                        if (!"".equals(name)) {
                            conversationService.setTitleFor(conversation.getId(), name);
                        }

                        // The existence check skips the avatar when no capture happened or the
                        // camera was cancelled after photoPath was set.
                        if (photoPath.get() != null && new File(photoPath.get()).exists()) {
                            conversationService.updateConversationAvatar(conversation.getId(), photoPath.get());
                        }

                        Intent intent = new Intent(getActivity(), MessageActivity.class);
                        intent.putExtra("CONVERSATION_ID", conversation.getId());
                        startActivity(intent);
                        // Finishing removes the create screen so Back from the conversation does
                        // not return here.
                        getActivity().finish();
                    } catch (Exception e) {
                        // Any failure is logged and the screen stays open with the selection
                        // intact.
                        Log.i("GroupCreate", e.getMessage(), e);
                    }
                }
                break;
        }

        // Returns true for every item, so all menu selections are consumed here.
        return true;
    }
}

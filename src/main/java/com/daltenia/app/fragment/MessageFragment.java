/*
 * Shows one chat conversation in a fragment. onCreateView builds the address bar, message list,
 * typing indicator and composer. onResume then picks the conversation from the activity intent,
 * either as a conversation id or as a participant list; address-bar edits and restored state can
 * also pick it. setConversation passes the chosen conversation to every view, and setComposerMode
 * switches which views are visible. The options menu depends on the current conversation and
 * drives calls, contact lookup, group edits, archiving and leaving. Permission prompts continue in
 * onRequestPermissionsResult, and the hasUpdateShown flag from updateParticipantNotice blocks
 * calls from both the menu and call-history cells.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.daltenia.app.App;
import com.daltenia.app.activity.BaseActivity;
import com.daltenia.app.activity.CallActivity;
import com.daltenia.app.activity.GroupCreateActivity;
import com.daltenia.app.activity.GroupInviteActivity;
import com.daltenia.app.activity.MainActivity;
import com.daltenia.app.notification.NotificationHelper;
import com.daltenia.app.staging.R;

import im.ananse.sdk.SdkConstants;
import im.ananse.sdk.SdkManager;
import im.ananse.sdk.audio.CallService;
import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.service.AnanseEndpointSyncService;
import im.ananse.sdk.service.ChatController;
import im.ananse.sdk.ui.AtlasAddressBar;
import im.ananse.sdk.ui.AtlasMessageComposer;
import im.ananse.sdk.ui.AtlasMessagesRecyclerView;
import im.ananse.sdk.ui.ParticipantChip;
import im.ananse.sdk.ui.adapters.MessageAdapter;
import im.ananse.sdk.ui.cells.calls.CallHistoryCell;
import im.ananse.sdk.ui.cells.contact.ContactCellPresenter;
import im.ananse.sdk.ui.cells.file.FileCellPresenter;
import im.ananse.sdk.ui.cells.image.ImageCellPresenter;
import im.ananse.sdk.ui.cells.location.LocationCellPresenter;
import im.ananse.sdk.ui.cells.media.CameraAttachmentItem;
import im.ananse.sdk.ui.cells.media.GalleryAttachmentItem;
import im.ananse.sdk.ui.cells.media.MediaCellPresenter;
import im.ananse.sdk.ui.cells.system.ComposerSystemMessages;
import im.ananse.sdk.ui.cells.system.SystemMessages;
import im.ananse.sdk.ui.cells.text.TextCellPresenter;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.ConversationOptions;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.typing.TypingIndicatorAdapter;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.util.ImageUtils;
import im.ananse.sdk.ui.util.views.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class MessageFragment extends BaseFragment {

    /**
     * Visible layout states of the screen. ADDRESS shows only the address bar and its suggestions.
     * The ADDRESS_* states add the composer, and CONVERSATION_COMPOSER hides the address bar
     * entirely.
     */
    private enum ComposerMode {
        ADDRESS,
        ADDRESS_COMPOSER,
        ADDRESS_CONVERSATION_COMPOSER,
        CONVERSATION_COMPOSER;
    }


    private TextView errorText;
    private FlowLayout participantsLayout;
    /**
     * Banner that updateParticipantNotice shows or hides above the composer.
     */
    TextView notificationText;

    /**
     * Typing indicator built in code rather than looked up in the layout; setConversation keeps it
     * bound to the current conversation.
     */
    private im.ananse.sdk.ui.LayerView typingIndicator;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Current conversation, or null while the user is still choosing recipients. Many menu and
     * sheet handlers read it without a null check, so they must only be reachable once it is set.
     */
    private Conversation conversation;
    private ChatController conversationService;

    private AtlasAddressBar addressBar;
    private AtlasMessagesRecyclerView messagesList;
    private AtlasMessageComposer composer;

    /**
     * Last applied mode. setComposerMode compares against it, so it starts null and the first call
     * always applies.
     */
    private ComposerMode composerMode;

    /**
     * Absolute path of the file handed to the camera. It is set before the capture intent starts
     * and read in onActivityResult for request code 21.
     */
    private final AtomicReference<String> cameraOutputPath = new AtomicReference<>(null);

    /**
     * True while a participant notice has disabled sending. The call-history cell callback and
     * onCreateOptionsMenu read it to block calling.
     */
    Boolean hasUpdateShown = false;

    /**
     * Does nothing when the mode is unchanged, so repeated calls from focus or participant events
     * do not reset visibility. ADDRESS leaves participantsLayout untouched, while every other mode
     * hides it.
     */
    private void setComposerMode(MessageFragment.ComposerMode composerMode) {
        if (this.composerMode != composerMode) {
            this.composerMode = composerMode;
            switch (composerMode) {
                case ADDRESS:
                    addressBar.setVisibility(View.VISIBLE);
                    addressBar.setSuggestionsVisibility(View.VISIBLE);
                    composer.setVisibility(View.GONE);
                    break;
                case ADDRESS_COMPOSER:
                    addressBar.setVisibility(View.VISIBLE);
                    addressBar.setSuggestionsVisibility(View.VISIBLE);
                    composer.setVisibility(View.VISIBLE);
                    participantsLayout.setVisibility(View.GONE);
                    break;
                case ADDRESS_CONVERSATION_COMPOSER:
                    addressBar.setVisibility(View.VISIBLE);
                    addressBar.setSuggestionsVisibility(View.GONE);
                    composer.setVisibility(View.VISIBLE);
                    participantsLayout.setVisibility(View.GONE);
                    break;
                case CONVERSATION_COMPOSER:
                    addressBar.setVisibility(View.GONE);
                    addressBar.setSuggestionsVisibility(View.GONE);
                    composer.setVisibility(View.VISIBLE);
                    participantsLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Keeps the field and the list, typing indicator and composer in step, then chooses the mode.
     * A null conversation gives ADDRESS, an open one gives CONVERSATION_COMPOSER, and one chosen
     * from the address bar gives ADDRESS_CONVERSATION_COMPOSER. Only that last case invalidates
     * the options menu, so onCreateOptionsMenu can inflate the menu for the new conversation.
     */
    private void setConversation(Conversation conversation, boolean isOpen) {
        this.conversation = conversation;
        this.messagesList.setConversation(conversation);
        this.typingIndicator.setConversation(conversation);
        this.composer.setConversation(conversation);
        if (conversation == null) {
            setComposerMode(ComposerMode.ADDRESS);
        } else if (isOpen) {
            setComposerMode(ComposerMode.CONVERSATION_COMPOSER);
        } else {
            setComposerMode(ComposerMode.ADDRESS_CONVERSATION_COMPOSER);
            // Rebuilds the menu, which was empty while no conversation was set.
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Bottom sheet offering retry or delete for a tapped message. Both actions pass the adapter
     * position through to the message store so it can update that row.
     */
    private void showMessageFailSheet(final Message message, final Integer position, final LayoutInflater inflater) {
        final View sheetView = inflater.inflate(R.layout.bottom_sheet_message_fail, null);
        final BottomSheetDialog messageFailBottomSheet = new BottomSheetDialog(getContext());
        messageFailBottomSheet.setContentView(sheetView);
        messageFailBottomSheet.show();

        sheetView.findViewById(R.id.message_bottom_sheet_try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.getMessageStore().resendMessage(message, position);
                messageFailBottomSheet.hide();
            }
        });

        View deleteMessageBtn = sheetView.findViewById(R.id.message_bottom_sheet_delete);
        deleteMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.getMessageStore().deleteMessage(message, position);
                messageFailBottomSheet.hide();
            }
        });
        // Group conversations get only the retry action.
        if (conversation.isGroup()) {
            deleteMessageBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Bottom sheet for picking a new group photo from the camera or the gallery. Each branch
     * checks its permission first; without it, the branch asks and resumes from
     * onRequestPermissionsResult under codes 30 and 32. The sheet closes in both cases.
     */
    private void showChangePhotoSheet() {
        // Inflate change photo
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        final View sheetView = layoutInflater.inflate(R.layout.bottom_sheet_change_photo, null);
        final BottomSheetDialog changePhotoBottomSheet = new BottomSheetDialog(getContext());
        changePhotoBottomSheet.setContentView(sheetView);
        changePhotoBottomSheet.show();

        sheetView.findViewById(R.id.message_bottom_sheet_photo_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Camera permission is needed before launching the capture intent; code 30 is
                // routed back to startCameraCapture.
                if ((android.support.v4.content.ContextCompat.checkSelfPermission(MessageFragment.this.getActivity(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED)) {
                    MessageFragment.this.requestPermissions(
                            new String[]{Manifest.permission.CAMERA},
                            30);
                } else {
                    startCameraCapture(MessageFragment.this.getActivity());
                }
                changePhotoBottomSheet.hide();
            }
        });
        sheetView.findViewById(R.id.message_bottom_sheet_photo_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storage read permission gates the gallery picker; code 32 is routed back to
                // startGalleryPick.
                if ((android.support.v4.content.ContextCompat.checkSelfPermission(MessageFragment.this.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    MessageFragment.this.requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            32);
                } else {
                    startGalleryPick(MessageFragment.this.getActivity());
                }
                changePhotoBottomSheet.hide();
            }
        });
    }

    /**
     * Builds a unique file name from the current time in milliseconds, for example
     * cameraOutput1700000000000.jpg, inside the app's external Pictures directory. It stores the
     * absolute path for onActivityResult and exposes the file to the camera app through a
     * FileProvider content Uri. The result returns under request code 21.
     */
    private void startCameraCapture(Activity activity) {
        String fileName = "cameraOutput" + System.currentTimeMillis() + ".jpg";
        File outputFile = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
        this.cameraOutputPath.set(outputFile.getAbsolutePath());
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // FileProvider.getUriForFile throws unless a provider with exactly this authority (package
        // name plus ".provider") covers the target directory.
        String fileProviderAuthority = getContext().getPackageName() + ".provider";
        Uri captureUri = FileProvider.getUriForFile(getContext(), fileProviderAuthority, outputFile);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        activity.startActivityForResult(cameraIntent, 21);
    }

    /**
     * Opens a chooser over apps that can pick an image from shared media. The result returns under
     * request code 22 with the picked Uri in the data intent.
     */
    private void startGalleryPick(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, getContext().getString(R.string.atlas_gallery_sender_chooser)), 22);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A CONVERSATION_ID extra takes priority over participantIds. With neither extra, the
        // conversation stays null and the existing field is kept.
        Conversation conversation = null;

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            if (intent.hasExtra("CONVERSATION_ID")) {
                String conversationId = intent.getStringExtra("CONVERSATION_ID");
                conversation = conversationService.getConversation(conversationId);
            } else if (intent.hasExtra("participantIds")) {
                String[] participantIds = intent.getStringArrayExtra("participantIds");
                try {
                    // Creates a conversation between the current user and the given participants
                    // with vibration enabled. If creation throws, the conversation stays null and
                    // the screen keeps its previous state.
                    conversation = App.getMessageStore().newConversation(App.getMessageStore().getUserId(), new ConversationOptions().withVibrate(true), Arrays.asList(participantIds));
                } catch (Exception e) {
                }
            }
        }

        if (conversation != null) {
            // Set current conversation
            setConversation(conversation, conversation != null);
            // Records which conversation is in the foreground; onPause clears it again.
            SdkManager.openConversationId = conversation.getId();

            // Marks the conversation read on entry; onPause does the same on exit.
            conversationService.resetUnreadCount(this.conversation.getId(), true);

            // Groups show one participant chip per member, rebuilt from scratch each resume so it
            // reflects current membership. One-to-one chats hide the strip.
            if (conversation.isGroup()) {
                participantsLayout.setVisibility(View.VISIBLE);
                participantsLayout.removeAllViews();
                for (int i = 0; i < conversation.getParticipants().size(); i++) {
                    String id = conversation.getParticipants().get(i);
                    ParticipantChip participantChip = new ParticipantChip(getContext(), App.getUserProvider(), id, App.getPicasso(), ParticipantChip.Size.MEDIUM);
                    participantsLayout.addView(participantChip, participantsLayout.getChildCount() - 1);
                }
            } else {
                participantsLayout.setVisibility(View.GONE);
            }

            updateParticipantNotice(conversation);

            // Clear out any notifications relating to this conversation
            NotificationHelper.cancelNotification(getContext(), conversation.getNotificationId());
        }

        // Update title to show correct state
        updateTitle(this.conversation != null);

        App.getMessageStore().refresh();

        // Network-change registration is paired with unregisterNetworkChanged in onPause, and
        // errorText is the view it updates.
        registerNetworkChanged(errorText);

        // Asks the sync service to fetch delivery status. The bundle is empty, so only the ACTION
        // extra matters.
        Bundle bundle = new Bundle();
        Intent getMessagesStatusIntent = new Intent(getContext(), AnanseEndpointSyncService.class);
        getMessagesStatusIntent.putExtra("ACTION", "GET_MESSAGE_STATUS");
        getMessagesStatusIntent.putExtras(bundle);
        getActivity().startService(getMessagesStatusIntent);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterNetworkChanged();
        // Cleared so the SDK no longer sees this conversation as open once the screen is paused.
        SdkManager.openConversationId = "";

        // A second unread reset covers messages that arrived while the screen was showing.
        if (conversation != null) {
            conversationService.resetUnreadCount(this.conversation.getId(), true);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.fragment_message, container, false);
        errorText = (TextView) v.findViewById(R.id.error_text);
        participantsLayout = (FlowLayout) v.findViewById(R.id.participants);
        notificationText = (TextView) v.findViewById(R.id.update_notification);

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.message_refresh);
        // Pull-to-refresh stops the spinner immediately and leaves fetching to the sync service.
        // New messages appear through the message store rather than through this callback.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(false);
                Intent getMessagesIntent = new Intent(getActivity(), AnanseEndpointSyncService.class);
                getMessagesIntent.putExtra("ACTION", "GET_MESSAGES");
                getActivity().startService(getMessagesIntent);
            }
        });

        addressBar = ((AtlasAddressBar) v.findViewById(R.id.conversation_launcher))
                .init(App.getMessageStore(), App.getUserProvider(), App.getPicasso())
                .setAddressBarCallback(new AtlasAddressBar.AddressBarCallback() {
                })
                .setOnParticipantsChangedListener(new AtlasAddressBar.OnParticipantsChangedListener() {
                    @Override
                    public void onParticipantsChanged(AtlasAddressBar addressBar, List<String> addresses) {
                        if (addresses.isEmpty()) {
                            // Clear state
                            setConversation(null, false);
                        } else if (!addresses.isEmpty()) {

                            // Create or load conversation
                            conversation = conversationService.loadConversation(SdkHelpers.buildConversationId(App.getMessageStore().getUserId(), addresses));
                            if (conversation == null) {
                                conversation = App.getMessageStore().newConversation(App.getMessageStore().getUserId(),
                                        new ConversationOptions().withVibrate(true), addresses);
                            }
                            setConversation(conversation, false);
                            updateTitle(true);
                            // Hide soft keyboard
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Closes the keyboard so the message list and composer are visible
                            // after the recipients are chosen.
                            inputManager.hideSoftInputFromWindow(MessageFragment.this.getView().getWindowToken(), 0);
                            updateParticipantNotice(conversation);
                        }
                    }
                })
                .setTextWatcher(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (MessageFragment.this.composerMode == ComposerMode.ADDRESS_CONVERSATION_COMPOSER) {
                            addressBar.setSuggestionsVisibility(s.toString().isEmpty() ? View.GONE : View.VISIBLE);
                        }
                    }
                });

        // Cell factories render the different message kinds; each message is shown by a factory
        // that accepts it. The plain text presenter comes last.
        messagesList = ((AtlasMessagesRecyclerView) v.findViewById(R.id.messages_list))
                .init(App.getMessageStore(), App.getUserProvider(), App.getPicasso())
                .addCellFactories(new SystemMessages(),
                        new CallHistoryCell(getActivity(), App.getMessageStore(), new CallHistoryCell.Callback() {

                            @Override
                            public void onCallClicked() {
                                // A visible participant notice blocks starting a call from a
                                // call-history cell.
                                if (!hasUpdateShown) {
                                    startCall();
                                }
                            }
                        }),
                        new MediaCellPresenter(getActivity(), App.getMessageStore(), App.getUserProvider(), App.getPicasso()),
                        new ContactCellPresenter(getActivity(), App.getPicasso()),
                        new ImageCellPresenter(getActivity(), App.getMessageStore(), App.getUserProvider(), App.getPicasso()),
                        new LocationCellPresenter(getActivity(), App.getMessageStore(), App.getUserProvider(), App.getPicasso()),
                        new FileCellPresenter(getActivity(), App.getMessageStore()),
                        new TextCellPresenter()
                )
                .setMessageListener(new MessageAdapter.Listener() {
                    // Tap and long press both open the retry/delete sheet for the message.
                    @Override
                    public void onMessageClick(MessageAdapter messageAdapter, Message message, Integer position) {
                        showMessageFailSheet(message, position, inflater);
                    }

                    @Override
                    public void onMessageLongClick(MessageAdapter messageAdapter, Message message, Integer position) {
                        showMessageFailSheet(message, position, inflater);
                    }
                });
        typingIndicator = new im.ananse.sdk.ui.LayerView(getActivity())
                .init(App.getMessageStore())
                .setIndicatorAdapter(new TypingIndicatorAdapter())
                .setRenderer(new im.ananse.sdk.ui.LayerView.Renderer() {
                });

        // The composer offers camera and gallery attachments. Their activity and permission
        // results are passed back through handleActivityResult and handleRequestPermissionsResult.
        composer = ((AtlasMessageComposer) v.findViewById(R.id.message_composer))
                .init(App.getMessageStore(), App.getUserProvider())
                .setSystemMessages(new ComposerSystemMessages()).addAttachmentItems(
                        new CameraAttachmentItem(R.string.attachment_menu_camera,
                                R.drawable.ic_photo_camera_white_24dp,
                                getActivity()),
                        new GalleryAttachmentItem(R.string.attachment_menu_gallery,
                                R.drawable.ic_photo_white_24dp,
                                getActivity())
                )
                .setOnTextFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // Focusing the message field hides the address bar, so the user is
                        // committed to the current recipients.
                        if (hasFocus) {
                            MessageFragment.this.setComposerMode(ComposerMode.CONVERSATION_COMPOSER);
                            updateTitle(true);
                        }
                    }
                });

        return v;
    }

    /**
     * Opens the device contact matching the first participant's email. It finds the contact id
     * through the Contacts provider email lookup and then views that contact. If no row matches,
     * it shows a dialog instead. Participants with an empty email are skipped silently.
     */
    void showContact() {
        List<String> participants = conversation.getParticipants();
        User participant = conversationService.getParticipant(conversation.getParticipants().get(0));

        if (participant != null) {
            if (!"".equals(participant.getEmail())) {
                Uri lookupUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                        Uri.encode(participant.getEmail()));

                Cursor c = getActivity().getContentResolver().query(lookupUri,
                        new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
                // The cursor is closed on both paths before any UI is shown.
                if (c != null && c.getCount() >= 1) {
                    c.moveToFirst();
                    int contactId = c.getInt(c.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    c.close();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId)));
                    getActivity().startActivity(intent);
                } else {
                    if (c != null) c.close();
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.alert_message_no_contact)
                            .setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    // The dialog title view is found by its framework id name, so the recolour
                    // applies to the platform AlertDialog layout.
                    TextView textView = (TextView) dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null));
                    textView.setTextColor(getResources().getColor(R.color.atlas_color_primary_black));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.atlas_color_accent));
                }
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The composer sees every result first, because its attachment items launch their own
        // activities.
        composer.handleActivityResult(getActivity(), requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is only logged, and neither request code changes the
        // avatar.
        if (resultCode != Activity.RESULT_OK) {
            Log.e("MessageFragment", "Result: " + requestCode + ", data: " + data);
        } else {
            switch (requestCode) {
                case 21:
                    // camera
                    conversationService.updateConversationAvatar(conversation.getId(), this.cameraOutputPath.get());
                    Snackbar.make(getView(), getString(R.string.message_group_photo_changed), Snackbar.LENGTH_LONG).show();
                    break;
                case 22:
                    // gallery
                    String path = ImageUtils.getPath(getContext(), data.getData());
                    conversationService.updateConversationAvatar(conversation.getId(), path);
                    Snackbar.make(getView(), getString(R.string.message_group_photo_changed), Snackbar.LENGTH_LONG).show();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The composer checks the result first, for its own attachment permission requests.
        composer.handleRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request code resumes the action that asked for it: 23 view contact, 24 call, 30
        // camera, 32 gallery. An empty grantResults array, which can happen when the request is
        // interrupted, counts as a denial.
        switch (requestCode) {
            case 23: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showContact();
                }
                break;
            }

            case 24: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCall();
                }
                break;
            }
            case 30: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCameraCapture(getActivity());
                }
                break;
            }
            case 32: {
                // image
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startGalleryPick(getActivity());
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // The chat controller is obtained with the application context rather than the activity.
        conversationService = ChatController.getInstance(getActivity().getApplicationContext());
    }

 @Override
 public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
  super.onCreateOptionsMenu(menu, inflater);
  if (conversation != null) {
   if (conversation.isGroup()) {
    inflater.inflate(R.menu.menu_message_group, menu);
   } else {
    inflater.inflate(R.menu.menu_message, menu);
    MenuItem action_view_contact = menu.findItem(R.id.action_view_contact);
    int index = 0;
    if (this.conversation.getParticipants().size() > index) {
     User participant = conversationService.getParticipant(conversation.getParticipants().get(0));
     if (participant != null && participant.getContactId() == null) {
      action_view_contact.setVisible(false);
     }
    }
   }

            // The archive item switches to "unarchive" for archived conversations, which matches
            // the toggle in onOptionsItemSelected.
            MenuItem action_archive = menu.findItem(R.id.action_archive);
            if (conversation.isArchived()) {
                action_archive.setTitle(R.string.action_unarchive);
            }

            // Calling is disabled from the menu while a participant notice is shown.
            if (hasUpdateShown) {
                MenuItem action_call= menu.findItem(R.id.action_call);
                action_call.setEnabled(false);
            }
        }


 }
 

    /**
     * Resets hasUpdateShown and then decides whether to show the notice banner. A shown notice
     * disables the composer and sets the flag; otherwise the banner is hidden and the composer
     * takes focus. The singular or group wording depends on the participant count.
     */
    public void updateParticipantNotice(Conversation conversation) {
        Integer min_sdk = SdkConstants.MIN_SDK_VERSION;
        List<String> current = new ArrayList<>();
        hasUpdateShown = false;

        List<User> participants = conversationService.getParticipantsByIds(conversation.getParticipants());

        if (hasUpdateShown) {
            notificationText.setVisibility(View.VISIBLE);
            if (conversation.getParticipants().size() == 1) {
                notificationText.setText(R.string.update_private_my);
            } else {
                notificationText.setText(R.string.update_group_my);
            }
            composer.setEnabledView(false);
        } else {
            if (current.size() > 0) {
                notificationText.setVisibility(View.VISIBLE);
                if (participants.size() == 1) {
                    notificationText.setText(R.string.update_private_friend);
                } else {
                    // The group notice lists the affected entries comma-separated, followed by the
                    // localized suffix.
                    String noticeText = TextUtils.join(",", current) + " " + getString(R.string.update_group_friend);
                    notificationText.setText(noticeText);
                }
                composer.setEnabledView(false);
                hasUpdateShown = true;
            } else {
                notificationText.setVisibility(View.GONE);
                composer.requestFocus();
            }
        }
    }

    /**
     * With false, the title prompts the user to pick a conversation. With true, it uses the
     * conversation's own title, or a title built from its participants when the own title is null
     * or empty. True with no conversation leaves the title unchanged.
     */
    public void updateTitle(boolean isConversation) {
        if (!isConversation) {
            ((BaseActivity) getActivity()).setTitle(R.string.title_select_conversation);
        } else if (this.conversation != null){
            if (this.conversation.getTitle() != null && !"".equals(this.conversation.getTitle())) {
                ((BaseActivity) getActivity()).setTitle(this.conversation.getTitle());
            } else {
                ((BaseActivity) getActivity()).setTitle(ImageUtils.getConversationTitle(App.getMessageStore(), App.getUserProvider(), this.conversation));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent intent;

        switch (menuItem.getItemId()) {
            // User info
            case R.id.action_call:
                // Before Android M, permissions are granted at install time, so only newer
                // versions need the runtime check.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)) {
                    startCall();
                } else {
                    // Audio recording and audio-setting permissions are requested together under
                    // code 24. Returning true marks the item as handled while the prompt is open.
                    ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS},
                        24);
                    return true;
                }
                break;
            case R.id.action_view_contact:
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
                    showContact();
                } else {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_CONTACTS},
                            23);
                    return true;
                }

                break;

            // Group info
            case R.id.action_create_group:
                intent = new Intent(getActivity(), GroupCreateActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The participant list is cast to ArrayList for the intent extra, so
                // getParticipants must return an ArrayList here.
                intent.putStringArrayListExtra("PARTICIPANTS", (ArrayList<String>) conversation.getParticipants());
                startActivity(intent);
                break;
            case R.id.action_invite:
                intent = new Intent(getContext(), GroupInviteActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("CONVERSATION_ID", conversation.getId());
                getContext().startActivity(intent);
                break;
            case R.id.action_leave_group:
                // Sends a leave command naming the current user as the one leaving, then deletes
                // the conversation locally. It then returns to the main screen with the back stack
                // cleared above it.
                String owner = SdkHelpers.getUserId(getContext());
                conversationService.sendLeaveCommand(owner, (ArrayList<String>) conversation.getParticipants(), conversation, Arrays.asList(owner));
                // Delete the conversation from the conversation list
                conversationService.deleteConversation(conversation.getId());

                // Go back to all conversations
                intent = new Intent(getContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);
                break;
          case R.id.action_change_name:
              showChangeNameDialog();
              break;
          case R.id.action_change_photo:
              showChangePhotoSheet();
              break;

          case R.id.action_archive:
              // Toggles archiving to match the menu title set in onCreateOptionsMenu. The main
              // screen is told which action succeeded through the ACTION extra.
              if (!conversation.isArchived()) {
                  conversationService.archiveConversation(conversation.getId());
                  // Call a new Intent for archive succeed
                  Intent archiveSucceedIntent = new Intent(getContext(), MainActivity.class);
                  archiveSucceedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  archiveSucceedIntent.putExtra("ACTION", "ACTION_ARCHIVE_SUCCESS");
                  getContext().startActivity(archiveSucceedIntent);
              } else {
                  conversationService.unarchiveConversation(conversation.getId());
                  // Call a new Intent for unarchive succeed
                  Intent unarchiveSucceedIntent = new Intent(getContext(), MainActivity.class);
                  unarchiveSucceedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  unarchiveSucceedIntent.putExtra("ACTION", "ACTION_UNARCHIVE_SUCCESS");
                  getContext().startActivity(unarchiveSucceedIntent);
              }
              break;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Asks CallService through the "exist" action whether it can start a call, and gets the answer
     * on a ResultReceiver bound to the main looper, so onReceiveResult runs on the UI thread. Code
     * 0 opens CallActivity as the caller for this conversation. Any other code opens CallActivity
     * with the bundle the service returned.
     */
    void startCall() {
        ResultReceiver resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("PARTICIPANTS", (ArrayList<String>) conversation.getParticipants());
                    bundle.putBoolean("IS_CALLER", true);
                    bundle.putString("CONVERSATION_ID", conversation.getId());
                    bundle.putString("ACTION", "im.ananse.app.START_CALL");

                    Intent intent = new Intent(getActivity(), CallActivity.class);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), CallActivity.class);
                    intent.putExtras(resultData);
                    getActivity().startActivity(intent);
                }
            }
        };

        Intent callServiceIntent = new Intent(getContext(), CallService.class);
        callServiceIntent.setAction("im.ananse.action.exist");
        callServiceIntent.putExtra("RESULT_RECEIVER", resultReceiver);
        getContext().startService(callServiceIntent);
    }

    /**
     * Renames the group from a dialog. An empty entry is ignored, while a non-empty one is saved
     * through the chat controller and shown as the title at once.
     */
    void showChangeNameDialog() {
        View changeNameDialogView = getActivity().getLayoutInflater().inflate(R.layout.view_change_group_name, null);
        final EditText nameEditText = (EditText) changeNameDialogView.findViewById(R.id.name);
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).
                setView(changeNameDialogView).
                setNegativeButton(R.string.alert_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).
                setPositiveButton(R.string.alert_button_change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameEditText.getText().toString();
                        if (!"".equals(name)) {
                            conversationService.setTitleFor(conversation.getId(), name);
                            ((BaseActivity) getActivity()).setTitle(name);
                        }
                    }
                }).
                show();
        // AlertDialog buttons exist only after show(), so they are recoloured afterwards.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.atlas_color_accent));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.atlas_color_accent));
    }

    /**
     * Registering here and unregistering in onStop() keeps the two calls paired.
     */
    @Override
    public void onStart() {
        super.onStart();
        App.getMessageStore().register();
    }
    @Override
    public void onStop() {
        super.onStop();
        App.getMessageStore().unregister();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // getLayoutManager must be non-null here, since the list is initialised in onCreateView.
        super.onSaveInstanceState(outState);
        // The list's scroll state and the conversation id are saved together and read back in onViewStateRestored().
        outState.putParcelable("MESSAGE_LIST_STATE", messagesList.getLayoutManager().onSaveInstanceState());
        if (conversation != null) {
            outState.putString("CONVERSATION_ID", conversation.getId());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            Parcelable listState = savedInstanceState.getParcelable("MESSAGE_LIST_STATE");
            // The scroll position is restored before the conversation is rebound, and the layout
            // manager applies it once the adapter has items.
            messagesList.getLayoutManager().onRestoreInstanceState(listState);
            String conversationId = savedInstanceState.getString("CONVERSATION_ID");
            if (conversationId != null) {
                // The conversation is re-fetched by id. If it no longer exists, setConversation
                // receives null and the screen falls back to ADDRESS mode.
                conversation = conversationService.getConversation(conversationId);
                setConversation(conversation, conversation != null);
            }
        }
    }
}

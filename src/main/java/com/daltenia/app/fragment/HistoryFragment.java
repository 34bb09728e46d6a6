/*
 * Shows the user's call history and file transfers in one list that a spinner switches between,
 * with a separate empty-state panel for each mode. onCreate stores the chat controller before the
 * view exists, and onPause later uses it to mark call history read. Tapping a call starts
 * CallActivity as caller. Tapping a file first checks storage permission, then either downloads a
 * generic binary part or opens an image popup with metadata read from the message. The lifecycle
 * callbacks pair each foreground entry with a leave: onStart with onStop and onResume with
 * onPause.
 */
package com.daltenia.app.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.daltenia.app.App;
import com.daltenia.app.activity.CallActivity;
import com.daltenia.app.staging.R;

import im.ananse.sdk.ui.AnanseHistoryRecyclerView;
import im.ananse.sdk.ui.adapters.CallHistoryAdapter;
import im.ananse.sdk.ui.adapters.FileHistoryAdapter;
import im.ananse.sdk.ui.api.ItemList;
import im.ananse.sdk.ui.cells.file.FileCellPresenter;
import im.ananse.sdk.ui.cells.file.MessageParts;
import im.ananse.sdk.ui.cells.image.ImageCellPresenter;
import im.ananse.sdk.ui.cells.image.ImageMessageParts;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.FileTransfer;
import im.ananse.sdk.ui.messages.HistoryItem;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.service.ChatController;
import im.ananse.sdk.ui.util.ImageUtils;
import im.ananse.sdk.ui.util.imagepopup.AtlasImagePopupActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class HistoryFragment extends BaseFragment {
    TextView errorText;
    RelativeLayout emptyCallStates;
    RelativeLayout emptyFileStates;
    AnanseHistoryRecyclerView historyList;
    ChatController chatController;
    Spinner typeSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        errorText = (TextView) rootView.findViewById(R.id.error_text);
        emptyCallStates = (RelativeLayout) rootView.findViewById(R.id.empty_states_call);
        emptyFileStates = (RelativeLayout) rootView.findViewById(R.id.empty_states_file);

        typeSpinner = (Spinner) rootView.findViewById(R.id.history_type_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.history_type_array, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first entry lists calls, any other entry lists files
                if(position == 0) {
                    historyList.showCalls();
                } else {
                    historyList.showFiles();
                }

                updateEmptyStates();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both item lists are built before init so the list can switch between them without
        // reloading.
        ItemList<HistoryItem> callHistory = App.getMessageStore().getCallHistory();
        ItemList<FileTransfer> fileTransfers = App.getMessageStore().getFileTransfers();

        historyList = (AnanseHistoryRecyclerView) rootView.findViewById(R.id.history_list);
        historyList.init(App.getMessageStore(),
                          App.getUserProvider(),
                          callHistory,
                          fileTransfers,
                          App.getPicasso())
                .setCallActionListener(new CallHistoryAdapter.CallActionListener() {
                    @Override
                    public void onItemLongClicked(HistoryItem item) {

                    }

                    @Override
                    public void onItemClicked(HistoryItem item) {
                        Bundle args = new Bundle();
                        // putStringArrayList needs an ArrayList, so this cast holds only if the
                        // participant ids are an ArrayList at runtime.
                        args.putStringArrayList("PARTICIPANTS", (ArrayList<String>) item.getParticipantIds());
                        args.putBoolean("IS_CALLER", true);
                        args.putString("CONVERSATION_ID", item.getConversationId());
                        args.putString("ACTION", "im.ananse.app.START_CALL");

                        Intent callIntent = new Intent(getActivity(), CallActivity.class);
                        callIntent.putExtras(args);
                        getActivity().startActivity(callIntent);
                    }
                }).setFileActionListener(new FileHistoryAdapter.FileActionListener() {
                    @Override
                    public void onItemLongClicked(FileTransfer item) {

                    }

                    @Override
                    public void onItemClicked(FileTransfer item) {
                        // Opening a file needs storage access; ask for it first
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int writeStoragePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
                                // When permission is missing, this click only triggers the request
                                // and returns without opening anything. A later click goes on to
                                // open the file once access has been granted.
                                ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.READ_EXTERNAL_STORAGE},
                                        28);
                                return;
                            }
                        }
                        Message message = item.getMessage();
                        Conversation convo = message.getConversation();

                        // Items that are neither a generic binary stream nor an image fall through
                        // both branches, and a click on them does nothing.
                        if(FileCellPresenter.isOctetStream(message)) {
                            MessagePart messagePart = MessageParts.getFirstPart(message);
                            App.getMessageStore().downloadMessagePart(item.getMessage().getId(), messagePart.getMessageId(), 2);
                        } else if(ImageCellPresenter.isImage(message)) {
                            // The popup activity takes its message store, user provider and image
                            // loader from this static init rather than from the intent, so init
                            // must run before the activity starts.
                            AtlasImagePopupActivity.init(App.getMessageStore(), App.getUserProvider(), App.getPicasso());

                            MessagePart messagePart = ImageMessageParts.getThumbnailPart(message);
                            MessagePart fullPart = ImageMessageParts.getFilePart(message);
                            MessagePart infoPart = ImageMessageParts.getInfoPart(message);

                            // Fetch the full image if it is not stored locally yet
                            if(fullPart.getLocalPath() == null || "".equals(fullPart.getLocalPath())) {
                                App.getMessageStore().downloadMessagePart(message.getId(), fullPart.getMessageId(), 0);
                            }
                            Intent intent = new Intent(getActivity(), AtlasImagePopupActivity.class);
                            intent.putExtra("previewId", messagePart.getMessageId());
                            intent.putExtra("fullId", fullPart.getMessageId());

                            ImageCellPresenter.ImageInfo info = new ImageCellPresenter.ImageInfo();
                            // The info part is parsed as JSON holding orientation, width and
                            // height. If parsing fails or a key is missing, the exception is
                            // swallowed and the fields set so far keep their values. For example,
                            // with no "width" key, orientation is filled while width, height and
                            // every id stay at their defaults, and the popup still opens with that
                            // partial info.
                            try {
                                JSONObject obj = new JSONObject(new String(infoPart.getData()));
                                info.orientation = obj.getInt("orientation");
                                info.width = obj.getInt("width");
                                info.height = obj.getInt("height");
                                info.previewPartId = messagePart.getMessageId();
                                info.fullPartId = fullPart.getMessageId();
                                info.messageId = message.getId();
                                info.senderId = message.getSender().getId();
                                info.conversationTitle = convo.getTitle();
                                info.conversationId = convo.getId();
                                info.sentTime = ImageUtils.formatTime(getContext(), message.getSentAt());
                            } catch (Exception e) {
                            }

                            intent.putExtra("info", info);

                            // NO_HISTORY keeps the popup out of the back stack, so leaving it does
                            // not return to it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            getActivity().startActivity(intent);
                        }



                    }
                });
        // Selecting position 0 shows the calls list and, through the listener, sets the matching
        // empty state.
        typeSpinner.setSelection(0);
        return rootView;
    }

    /**
     * Hides the badge on the fourth tab (index 3) of the host activity's tab layout. The host must
     * have a tab_layout with at least four tabs, each with a custom view that holds a badge, or
     * these lookups fail. It runs on every resume, so viewing history clears the badge.
     */
    public void hideTabBadge() {
        TabLayout tabs = (TabLayout) getActivity().findViewById(R.id.tab_layout);
        View tab = tabs.getTabAt(3).getCustomView().findViewById(R.id.badge);
        tab.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatController = ChatController.getInstance(getActivity().getApplicationContext());
    }

    /**
     * getCount reflects whichever mode the list is showing. With no items, the spinner position
     * picks the panel: position 0 shows the call empty state and any other position shows the file
     * one. With items, both panels are hidden.
     */
    private void updateEmptyStates() {
        if(historyList.getCount() == 0) {
            historyList.setVisibility(View.GONE);
            if(typeSpinner.getSelectedItemPosition() == 0) {
                emptyCallStates.setVisibility(View.VISIBLE);
                emptyFileStates.setVisibility(View.GONE);
            } else {
                emptyCallStates.setVisibility(View.GONE);
                emptyFileStates.setVisibility(View.VISIBLE);
            }
        } else {
            historyList.setVisibility(View.VISIBLE);
            emptyCallStates.setVisibility(View.GONE);
            emptyFileStates.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onStart has already entered the foreground, so each visible session enters twice and
        // leaves twice, keeping the enter and leave calls balanced.
        App.getMessageStore().enterForeground();
        registerNetworkChanged(errorText);
        // Refreshing on resume picks up calls and transfers that arrived while the fragment was
        // hidden.
        historyList.refresh();
        hideTabBadge();
    }

    @Override
    public void onPause() {
        super.onPause();
        App.getMessageStore().leaveForeground();
        unregisterNetworkChanged();
        // History is marked read on pause rather than on resume, so items that arrive while the
        // tab is open are also cleared when leaving it.
        chatController.markCallHistoryRead();
    }

    @Override
    public void onStart() {
        super.onStart();
        App.getMessageStore().enterForeground();
    }

    @Override
    public void onStop() {
        super.onStop();
        App.getMessageStore().leaveForeground();
    }
}

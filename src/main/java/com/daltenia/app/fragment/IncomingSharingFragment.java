/*
 * Receives content shared into the app from other apps and sends it to one or more conversations.
 * onViewCreated classifies the incoming intent by action and MIME type into shareType, stores the
 * text or stream URIs in fields and shows a preview; shareToConversations later reads those same
 * fields to build messages. The target comes either from a CONVERSATION_ID or USER_ID extra, which
 * sends immediately, or from the user's selection in the conversation list via the send menu item.
 * Stream URIs are turned into file paths by resolveSharedPath before any file is attached.
 */
package com.daltenia.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltenia.app.App;
import com.daltenia.app.activity.MainActivity;
import com.daltenia.app.activity.MessageActivity;
import com.daltenia.app.adapter.SharingAdapter;
import com.daltenia.app.staging.R;

import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.ui.cells.image.ImageMessageFactory;
import im.ananse.sdk.ui.cells.video.VideoMessageFactory;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.ConversationOptions;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.messages.MessageType;
import im.ananse.sdk.ui.util.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IncomingSharingFragment extends BaseFragment {

    TextView sharingText;
    ImageView sharingImage;
    ImageView playIcon;
    RelativeLayout imageLayout;
    LinearLayout sharingImages;
    HorizontalScrollView sharingScrollView;
    Uri streamUri;
    ArrayList<Uri> streamUris;
    String mimeType;
    String sharedText;
    RecyclerView conversationsList;
    SharingAdapter conversationsAdapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Share kind chosen in onViewCreated: 0 none, 1 plain text, 2 one image, 3 one video, 4 any
     * other single file, 5 several images; shareToConversations switches on it.
     */
    int shareType = 0;

    public IncomingSharingFragment() {

        // Set in the constructor so the send action is added to the options menu whenever this
        // fragment is shown.
        setHasOptionsMenu(true);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_incoming_sharing, container, false);

        sharingText = (TextView) view.findViewById(R.id.sharing_text);

        sharingImage = (ImageView) view.findViewById(R.id.sharing_image);
        playIcon = (ImageView) view.findViewById(R.id.play_icon);
        imageLayout = (RelativeLayout) view.findViewById(R.id.image_layout);
        sharingImages = (LinearLayout) view.findViewById(R.id.sharing_images);
        sharingScrollView = (HorizontalScrollView) view.findViewById(R.id.sharing_scroll_views);

        conversationsList = (RecyclerView) view.findViewById(R.id.conversations_list);
        conversationsList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        conversationsList.setLayoutManager(layoutManager);

        // The adapter lists stored conversations and tracks which ones the user selects for the
        // send action.
        conversationsAdapter = new SharingAdapter(getContext(), App.getMessageStore(), App.getUserProvider(), App.getPicasso(), App.getMessageStore().queryConversations(0), new SharingAdapter.SharingEvents() {
        });

        conversationsList.setAdapter(conversationsAdapter);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_send, menu);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        mimeType = intent.getType();
        // A missing MIME type falls through to the final branch even when the action is SEND.
        if (Intent.ACTION_SEND.equals(action) && mimeType != null) {
            if ("text/plain".equals(mimeType)) {
                shareType = 1;
                handleTextShare(intent);
            } else if (mimeType.startsWith("image/")) {
                shareType = 2;
                handleImageShare(intent);
            } else if (mimeType.startsWith("video/")) {
                shareType = 3;
                handleVideoShare(intent);
            } else {
                // Any single non-text, non-image, non-video type is treated as a generic file.
                shareType = 4;
                handleFileShare(intent);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && mimeType != null) {
            // Multiple shares of non-image types set no share kind, so shareType stays 0 and
            // nothing is sent later.
            if (mimeType.startsWith("image/")) {
                shareType = 5;
                handleMultipleImagesShare(intent);
            }
        } else {
            // Handle other intents by opening the main screen
            Intent activityIntent = new Intent(getContext(), MainActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(activityIntent);
        }

        // A given conversation id takes priority over a user id; with neither, the user picks
        // targets from the list.
        String id = intent.getStringExtra("CONVERSATION_ID");
        if (id != null) {

            Collection<Conversation> shareTo = new ArrayList<>();
            Conversation conversation = App.getMessageStore().getConversation(id);
            // A conversation that is no longer stored leaves the choice to the list.
            if (conversation != null) {
                shareTo.add(conversation);
                shareToConversations(shareTo);
            }
        } else {
            String userId = intent.getStringExtra("USER_ID");
            if (userId != null) {
                List<String> userIds = new ArrayList<>();
                userIds.add(userId);
                // Builds the one-to-one conversation id for the current user and this user, and
                // creates a distinct conversation when none is stored yet.
                String convId = SdkHelpers.generateConversationId(App.getMessageStore().getUserId(), userIds);
                Collection<Conversation> shareTo = new ArrayList<>();
                Conversation conversation = App.getMessageStore().getConversation(convId);
                if(conversation == null)
                    conversation = App.getMessageStore().newConversation(App.getMessageStore().getUserId(), new ConversationOptions().setDistinct(true), userIds);

                shareTo.add(conversation);
                shareToConversations(shareTo);
            }
        }
    }

    /**
     * Builds and sends one message per target for the current share kind, then opens the single
     * target conversation or, for several targets, the main screen, and always finishes this
     * activity.
     */
    void shareToConversations(Collection<Conversation> shareToConversations) {

        switch (shareType) {
            case 1:
                for (Conversation conversation : shareToConversations) {
                    // A new part and message are built per conversation, so each target receives
                    // its own message object.
                    MessagePart messagePart = App.getMessageStore().createTextPart(sharedText);
                    Message message = App.getMessageStore().newMessage(new MessagePart[]{messagePart});

                    message.setMessageType(MessageType.Text);
                    message.setConversation(conversation);
                    message.setConvId(conversation.getId());
                    App.getMessageStore().sendMessage(message);
                }
                break;
            case 2:
                try {

                    // The path is resolved once and reused for every target; a null or empty path
                    // skips sending entirely.
                    String filePath = resolveSharedPath(streamUri);
                    if (filePath != null && !"".equals(filePath)) {
                        for (Conversation conversation : shareToConversations) {

                            Message message = ImageMessageFactory.create(getActivity(), App.getMessageStore(), new File(filePath));
                            message.setConversation(conversation);
                            message.setConvId(conversation.getId());
                            message.setMessageType(MessageType.Image);
                            App.getMessageStore().sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    Log.e("SharingFragment", e.getMessage(), e);
                }
                break;
            case 3:
                try {

                    String filePath = resolveSharedPath(streamUri);
                    if (filePath != null && !"".equals(filePath)) {
                        for (Conversation conversation : shareToConversations) {

                            // The shared MIME type is passed through so the video message keeps
                            // the sender's type.
                            Message message = VideoMessageFactory.create(getActivity(), App.getMessageStore(), new File(filePath), mimeType);
                            message.setConversation(conversation);
                            message.setConvId(conversation.getId());
                            message.setMessageType(MessageType.Video);
                            App.getMessageStore().sendMessage(message);
                        }
                    }
                } catch (Exception e) {
                    Log.e("SharingFragment", e.getMessage(), e);
                }
                break;
            case 4:
                String filePath = resolveSharedPath(streamUri);
                if (filePath != null && !"".equals(filePath)) {

                    File file = new File(filePath);

                    // Example: "/storage/emulated/0/Download/report.pdf" yields "report.pdf"; a
                    // path with no slash gives lastIndexOf -1, so the substring starts at 0 and
                    // returns the whole string.
                    String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                    for (Conversation conversation : shareToConversations) {

                        // The part is typed application/octet-stream whatever the real MIME type,
                        // and is given the name's bytes together with the file path and length.
                        MessagePart msgPart = App.getMessageStore().createPartFromBytesWithType("application/octet-stream", fileName.getBytes(), filePath, file.length());
                        msgPart.setFileName(file.getName());
                        msgPart.setSize(file.length());
                        msgPart.setFilePath(filePath);
                        Message message = App.getMessageStore().newMessage(new MessagePart[]{msgPart});
                        message.setMessageType(MessageType.File);
                        message.setConversation(conversation);
                        message.setConvId(conversation.getId());
                        App.getMessageStore().sendMessage(message);
                    }
                }
                break;
            case 5:
                // Each URI is resolved again for every conversation, and a failure on one image is
                // logged without stopping the others.
                for (Conversation conversation : shareToConversations) {

                    for (Uri uri : streamUris) {

                        try {

                            String filePathMultiple = resolveSharedPath(uri);
                            if (filePathMultiple != null && !"".equals(filePathMultiple)) {

                                Message message = ImageMessageFactory.create(getActivity(), App.getMessageStore(), new File(filePathMultiple));
                                message.setConversation(conversation);
                                message.setConvId(conversation.getId());
                                message.setMessageType(MessageType.Image);
                                App.getMessageStore().sendMessage(message);
                            }
                        } catch (Exception e) {
                            Log.e("SharingFragment", e.getMessage(), e);
                        }
                    }
                }
                break;
        }

        // Exactly one target opens that conversation directly; zero or several targets return to
        // the main screen.
        if (shareToConversations.size() == 1) {
            Intent intent = new Intent(getActivity(), MessageActivity.class);
            // A Collection has no index, so it is copied to an array to take its only element.
            intent.putExtra("CONVERSATION_ID", shareToConversations.toArray(new Conversation[]{})[0].getId());

            // CLEAR_TASK with NEW_TASK starts the conversation in a fresh task, so Back does not
            // return to the sharing screen or the app that shared.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        getActivity().finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_send:

                Collection<Conversation> shareToConversations = conversationsAdapter.getSelectedConversations();

                // With nothing selected a short Snackbar prompts the user and no message is sent.
                if (shareToConversations.size() == 0) {
                    Snackbar.make(getView(), R.string.select_a_conversation, Snackbar.LENGTH_SHORT).show();

                    break;
                }

                shareToConversations(shareToConversations);

                break;
        }

        // The superclass result is returned for every item, including the handled send action.
        return super.onOptionsItemSelected(item);
    }

    void handleTextShare(Intent intent) {

        // A share without EXTRA_TEXT leaves the preview hidden.
        sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);

        if (sharedText != null) {

            sharingText.setVisibility(View.VISIBLE);
            sharingText.setText(sharedText);

        }
    }

    void handleImageShare(Intent intent) {

        streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        if (streamUri != null) {

            imageLayout.setVisibility(View.VISIBLE);
            sharingImage.setVisibility(View.VISIBLE);

            // The image preview is loaded straight from the content URI, without resolving a file
            // path.
            App.getPicasso().load(streamUri).into(sharingImage);
        }
    }

    void handleVideoShare(Intent intent) {

        streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        if (streamUri != null) {

            // Unlike the image case, the video preview needs a real file path for the thumbnail,
            // so an unresolvable or rejected URI shows no preview.
            String filePath = resolveSharedPath(streamUri);

            if (filePath != null) {

                imageLayout.setVisibility(View.VISIBLE);
                sharingImage.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE);

                // MINI_KIND asks for the smaller of the platform's thumbnail sizes.
                Bitmap bm = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
                sharingImage.setImageBitmap(bm);
            }
        }
    }

    void handleFileShare(Intent intent) {
        streamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        if (streamUri != null) {

            String filePath = resolveSharedPath(streamUri);

            if (filePath != null) {

                sharingText.setVisibility(View.VISIBLE);

                // Only the file name is previewed, taken after the last slash as in the send step.
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

                sharingText.setText(fileName);
            }
        }
    }

    void handleMultipleImagesShare(Intent intent) {

        streamUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

        if (streamUris != null) {

            sharingScrollView.setVisibility(View.VISIBLE);

            for (Uri uri : streamUris) {

                // Each shared image gets its own inflated view appended to the horizontal strip,
                // in the order the URIs arrive.
                View view = getActivity().getLayoutInflater().inflate(R.layout.image_view, null);
                ImageView sharingImageMultiple = (ImageView) view.findViewById(R.id.sharing_image);

                App.getPicasso().load(uri).into(sharingImageMultiple);
                sharingImages.addView(view);
            }
        }
    }

    /**
     * Maps a content URI to a file path, returning null when ImageUtils cannot resolve it or when
     * the file lies inside this app's own data directory, so the app's private files are never
     * attached to outgoing messages.
     */
    private String resolveSharedPath(Uri uri) {

        String filePath = ImageUtils.getPath(getContext(), uri);
        if (filePath == null) {
            return null;
        }
        try {
            String dataDir = new File(getContext().getApplicationInfo().dataDir).getCanonicalPath();
            // Canonical paths are compared so "..", "." and symbolic links are resolved before the
            // check; a path that escapes and re-enters the data directory is still caught.
            String canonicalPath = new File(filePath).getCanonicalPath();
            // Appending the separator keeps a sibling such as "/data/data/app2/x" from matching
            // the data directory "/data/data/app", while "/data/data/app/x" and the directory
            // itself are rejected.
            if (canonicalPath.equals(dataDir) || canonicalPath.startsWith(dataDir + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            Log.e("SharingFragment", e.getMessage(), e);
            // If either path cannot be made canonical the URI is refused rather than used
            // unchecked.
            return null;
        }
        return filePath;
    }
}

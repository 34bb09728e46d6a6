/*
 * Implements the chat client as a process-wide singleton that turns SDK calls into ChatController
 * persistence calls, query objects and service Intents. Conversation, message, call-history and
 * file-transfer queries are created on request and kept in fields, so later register, notify and
 * send calls reach the latest one. A file part moves from download through the endpoint sync
 * service, to decryption by the encryption service, and then to share or open, with the requested
 * action kept per part id along the way. Upload callbacks update part status and send the message
 * once both of its parts are uploaded. Session values live in the default shared preferences.
 */
package im.ananse.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.google.firebase.crash.FirebaseCrash;

import im.ananse.realmpersistence.model.AnanseConversation;
import im.ananse.realmpersistence.model.AnanseMessage;
import im.ananse.realmpersistence.model.AnanseParticipant;
import im.ananse.sdk.common.FileUtility;
import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.service.AnanseEndpointSyncService;
import im.ananse.sdk.service.ChatController;
import im.ananse.sdk.storage.DownloadListener;
import im.ananse.sdk.storage.FileEncryptionIntentService;
import im.ananse.sdk.storage.UploadListener;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.api.Item;
import im.ananse.sdk.ui.api.ItemList;
import im.ananse.sdk.ui.api.ObservableList;
import im.ananse.sdk.ui.cells.file.MessageParts;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.listeners.PlaybackListener;
import im.ananse.sdk.ui.messages.CallStatus;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.ConversationOptions;
import im.ananse.sdk.ui.messages.Request;
import im.ananse.sdk.ui.messages.DefaultMessage;
import im.ananse.sdk.ui.messages.FileTransfer;
import im.ananse.sdk.ui.messages.HistoryItem;
import im.ananse.sdk.ui.messages.MessageOptions;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.messages.TransferStatus;
import im.ananse.sdk.ui.util.LayerAtlasLogger;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SdkManager implements ChatClient {
    public static String openConversationId = "";
    private static SdkManager instance = null;
    private ObservableList<Message> messageQuery;
    /**
     * Replaced by queryConversations; the Boolean-taking register, unregister and notify methods
     * choose between this field and the group one.
     */
    private ItemList<Conversation> conversationQuery;
    private ItemList<Conversation> groupConversationQuery;
    /**
     * Replaced on each getCallHistory call, so enterForeground and leaveForeground only ever reach
     * the latest instance.
     */
    private ItemList<HistoryItem> callHistoryQuery;
    private ItemList<FileTransfer> fileTransferQuery;
    private ChatController controller;
    private Context context;
    /**
     * Rebuilt on every getDownloadListener call; all instances share postActions and the
     * controller.
     */
    private DownloadListener downloadListener;
    private UploadListener uploadListener;
    // What to do with each part once downloaded (1 share, 2 open), by part id.
    private final Map<String, Integer> postActions = new HashMap<>();

    /**
     * All persistence goes through the ChatController singleton, obtained with the same Context.
     */
    private SdkManager(Context context) {
        this.context = context;
        controller = ChatController.getInstance(this.context);
    }

    /**
     * Lazily creates the single instance; the Context from the first call is kept, and Contexts
     * passed later are ignored.
     */
    public static SdkManager getInstance(Context context) {
        if (instance == null) {
            instance = new SdkManager(context);
        }
        return instance;
    }

    /**
     * Only non-image parts are handled: for a MIME type starting with "image" the method returns
     * without doing anything. Otherwise it starts a chooser for ACTION_VIEW on the part's local
     * path.
     */
    private void openFile(MessagePart file) {
        if (!file.getMimeType().startsWith("image")) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getFileName());
            // When MimeTypeMap yields no extension, the text after the last dot is used: "report
            // v2.pdf" gives "pdf". A name with no dot has lastIndexOf -1, so the whole name
            // becomes the extension.
            if (extension == null || "".equals(extension)) {
                extension = file.getFileName().substring(file.getFileName().lastIndexOf(".") + 1);
            }
            // The authority must match the FileProvider this package declares, and the file must
            // lie under a path that provider exposes, or getUriForFile throws
            // IllegalArgumentException.
            String authority = context.getPackageName() + ".provider";
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, authority, new File(file.getLocalPath()));
            } else {
                uri = Uri.fromFile(new File(file.getLocalPath()));
            }
            String mimeType = mime.getMimeTypeFromExtension(extension);
            // Without a known MIME type only the data Uri is set, so activities are matched on the
            // Uri alone.
            if (mimeType != null && !"".equals(mimeType)) {
                newIntent.setDataAndType(uri, mimeType);
            } else {
                newIntent.setData(uri);
            }
            // NEW_TASK is needed because context need not be an Activity; the chooser is the
            // Intent actually started, so it gets the flag too.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                Intent intentChooser = Intent.createChooser(newIntent, context.getString(Resources2.StringIds.app_chooser_text));
                intentChooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentChooser);
            } catch (ActivityNotFoundException e) {
                // A missing handler is only logged, and nothing is retried.
                LayerAtlasLogger.logException(e.getMessage(), e);
            }
        }
    }

    /**
     * Hands the encrypted file at localUrl, together with the part's password, to
     * FileEncryptionIntentService; the result comes back asynchronously. mode picks the follow-up:
     * 1 shares, 2 opens, and any other value only records the decrypted path.
     */
    private void decryptFile(final String messageId, final String messagePartId, String localUrl, final MessagePart part, final int mode) {
        Intent intent = new Intent(this.context, FileEncryptionIntentService.class);
        intent.setAction("DECRYPT_FILE");
        intent.putExtra("FILE_NAME", part.getFileName());
        intent.putExtra("FILE_PATH", localUrl);
        intent.putExtra("FILE_PASSWORD", part.getFilePassword());
        intent.putExtra("IS_EXTERNAL", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The service reports the decrypted file path back through this receiver
        intent.putExtra("RESULT_RECEIVER", new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // A null bundle is ignored and leaves the part's stored status unchanged; a bundle
                // without FILE_PATH marks the part DecryptFailed.
                if (resultData != null) {
                    String filePath = resultData.getString("FILE_PATH");
                    if (filePath != null) {
                        // The in-memory part gets the path first so shareFile or openFile below
                        // can read it. The stored part path and this device's status (OK, for the
                        // user and device ids in preferences) are updated as well.
                        part.setLocalPath(filePath);
                        controller.updateDeviceStatus(messageId, getUserId(), getDeviceId(), Message.MessageStatus.OK);
                        controller.setMessagePartFilePath(messageId, messagePartId, filePath);
                        if (mode == 1)
                            shareFile(part);
                        else if (mode == 2)
                            openFile(part);
                    } else {
                        controller.setMessagePartFileStatus(messageId, messagePartId, TransferStatus.DecryptFailed.value());
                    }
                }
            }
        });
        context.startService(intent);
    }

    private void shareFile(MessagePart part) {
        String authority = context.getPackageName() + ".provider";
        // Unlike openFile, this always uses a FileProvider Uri, regardless of API level, and sends
        // with the part's own MIME type.
        Uri uri = FileProvider.getUriForFile(context, authority, new File(part.getLocalPath()));
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType(part.getMimeType());
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intentChooser = Intent.createChooser(sendIntent, context.getString(Resources2.StringIds.share));
        intentChooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentChooser);
    }

    /**
     * Each call builds a new listener and replaces the field.
     */
    public DownloadListener getDownloadListener() {
        downloadListener = new DownloadListener() {
            @Override
            public void onDownloadFailed(String messageId, String messagePartId) {
                // The postActions entry for this part stays until a later completion for the same
                // part removes it.
                controller.setMessagePartFileStatus(messageId, messagePartId, TransferStatus.DownloadFailed.value());
            }

            @Override
            public void onDownloadProgress(String messageId, String messagePartId, int percent) {
                MessagePart part = controller.getMessagePart(messagePartId);
                // && binds tighter than ||, so a write happens in three cases: at the start
                // (percent 0 or 1 while stored progress is negative), at completion (100 while
                // stored progress is below 100), or after a gain of more than 5 points. For
                // example, with 10 stored, 15 is skipped because 15-5 is not above 10, while 16 is
                // written.
                if (percent <= 1 && part.getProgress() < 0 ||
                        percent == 100 && part.getProgress() < 100 ||
                        percent - 5 > part.getProgress()) {
                    controller.setMessagePartProgress(messageId, messagePartId, percent);
                }
            }

            @Override
            public void onDownloadComplete(String messageId, String messagePartId, String localUrl, int mode) {
                controller.setMessagePartFileStatus(messageId, messagePartId, TransferStatus.Downloaded.value());
                // The encrypted file's location is recorded before decryption, so a later
                // downloadMessagePart finds it and goes straight to decryptFile.
                controller.setMessagePartEncryptedPath(messageId, messagePartId, localUrl);
                MessagePart part = controller.getMessagePart(messagePartId);
                // The mode saved by downloadMessagePart for this part takes precedence over the
                // one passed in. remove also clears it, so a later download of the same part
                // cannot reuse it.
                Integer postAction = postActions.remove(messagePartId);
                decryptFile(messageId, messagePartId, localUrl, part, postAction != null ? postAction : mode);
            }
        };
        return downloadListener;
    }

    @Override
    public ChatClient setListener(PlaybackListener listener) {
        return null;
    }

    @Override
    public ChatClient saveUserSession(String userId, String username, String name, String email, String avatarUrl, String accessToken) {
        // Nothing is saved when userId is null.
        if (userId != null) {
            // Only a participant record built from the arguments is saved through the controller;
            // none of the preference keys read by getUserId or isConnected is written here.
            im.ananse.sdk.ui.contacts.User user = new AnanseParticipant();
            user.setId(userId);
            user.setName(name);
            user.setUsername(username);
            user.setEmail(email);
            user.setAvatarUrl(avatarUrl);
            controller.saveParticipant(user);
        }
        return this;
    }

    @Override
    public ItemList<Conversation> queryConversations(int mode) {
        // Mode 2 replaces the group query; every other mode replaces the main conversation query.
        if (mode == 2) {
            // The replaced query is dropped as it is, and unregisterConversationObserver reaches
            // only the current one, so unregister before asking for a new query of the same kind.
            groupConversationQuery = new ConversationListQuery(this, context, mode);
            return groupConversationQuery;
        } else {
            conversationQuery = new ConversationListQuery(this, context, mode);
            return conversationQuery;
        }
    }

    @Override
    public ObservableList<Message> observeMessages(Request.Callback callback) {
        // Each call replaces messageQuery, which sendMessage, resendMessage,
        // deleteMessage, refresh, register and unregister then use.
        messageQuery = new MessageQuery(this, context);
        messageQuery.setCallback(callback);
        messageQuery.registerObserver();
        return messageQuery;
    }

    @Override
    public Item openAttachment(Uri contentUri) {
        return null;
    }

    @Override
    public Conversation getConversation(String conversationId) {
        return controller.getConversation(conversationId);
    }

    @Override
    public Conversation newConversation(String participantId, ConversationOptions options, List<String> participantIdList) {
        Conversation conversation = new AnanseConversation();
        // The id comes from generateConversationId and the participants string from
        // buildConversationId, both over the same inputs; the conversation is persisted before it
        // is returned.
        conversation.setId(SdkHelpers.generateConversationId(participantId, participantIdList));
        conversation.addParticipants(participantIdList);
        conversation.setOptions(options);
        conversation.setParticipantsIdString(SdkHelpers.buildConversationId(participantId, participantIdList));
        controller.saveConversation(conversation);
        return conversation;
    }

    @Override
    public Message newMessage(MessageOptions options, MessagePart... parts) {
        // Arrays.asList wraps the varargs array as a fixed-size list, which is empty when no parts
        // are given. The sender is the participant stored under the USER_ID preference.
        Message message = new AnanseMessage(options, Arrays.asList(parts));
        message.setSender(getAuthenticatedUser());
        return message;
    }

    @Override
    public Message newMessage(MessagePart... parts) {
        // Same as the overload above, but with null options.
        Message message = new AnanseMessage(null, Arrays.asList(parts));
        message.setSender(getAuthenticatedUser());
        return message;
    }

    @Override
    public MessagePart createPartFromStream(String fileName, InputStream stream, long size) {
        return new DefaultMessage(fileName, stream, size);
    }

    @Override
    public MessagePart createPartFromText(String participantId, String localUrl, String action) {
        // Concatenates action, participantId, "@" and localUrl: action "Incoming call:", id "u1"
        // and localUrl "r1" give "Incoming call:u1@r1", and a null localUrl gives "Incoming
        // call:u1@". getBytes uses the platform default charset, which is UTF-8 on Android.
        String callData = localUrl != null ? String.format("%s%s@%s", action, participantId, localUrl) : String.format("%s%s@", action, participantId);
        MessagePart part = createPartFromBytes("asm/call", callData.getBytes());
        // The part id is a fresh UUID from createPartFromBytes, while the call id is set to the
        // participant id.
        part.setCallId(participantId);

        // Incoming sets Waiting, Accept sets Started, Busy sets Decline, and Stop maps Started to
        // Stoped and Waiting to Decline. Any other action leaves the status DefaultMessage assigned.
        if ("Incoming call:".equals(action))
            part.setCallStatus(CallStatus.Waiting);
        else if ("Accept call:".equals(action))
            part.setCallStatus(CallStatus.Started);
        else if ("Stop call:".equals(action)) {
            if (part.getCallStatus() == CallStatus.Started)
                part.setCallStatus(CallStatus.Stoped);
            else if (part.getCallStatus() == CallStatus.Waiting)
                part.setCallStatus(CallStatus.Decline);
        } else if ("Busy call:".equals(action))
            part.setCallStatus(CallStatus.Decline);
        return part;
    }

    @Override
    public MessagePart createPartFromBytes(String mimeType, byte[] data) {
        // Every part made this way gets a new random UUID as its first constructor argument.
        return new DefaultMessage(UUID.randomUUID().toString(), mimeType, data);
    }

    @Override
    public MessagePart createPartFromBytesWithType(String mimeType, byte[] data, String localUrl, long size) {
        // Built through the no-argument constructor and setters, so no UUID is passed here, unlike
        // createPartFromBytes.
        MessagePart part = new DefaultMessage();
        part.setMimeType(mimeType);
        part.setData(data);
        part.setLocalPath(localUrl);
        part.setSize(size);
        return part;
    }

    @Override
    public void addEventListener(PlaybackListener listener) {
    }

    @Override
    public void sendMessage(Message message) {
        // Without an earlier observeMessages, this creates the query with a null callback and
        // registers its observer.
        if (messageQuery == null)
            messageQuery = observeMessages(null);
        // false marks a first send, in contrast to the true passed by resendMessage.
        messageQuery.sendMessage(message, false);
    }

    @Override
    public void resendMessage(Message message, Integer status) {
        // Requires messageQuery to exist, through observeMessages or sendMessage.
        messageQuery.sendMessage(message, true);
    }

    @Override
    public void notifyConversationsChanged(Boolean groups) {
        // true acts on the group query, false on the main one. A null Boolean throws on unboxing.
        if (groups) {
            if (groupConversationQuery != null)
                groupConversationQuery.notifyDataChanged();
        } else if (conversationQuery != null)
            conversationQuery.notifyDataChanged();
    }

    @Override
    public void downloadMessagePart(String messageId, String messagePartId, int mode) {
        MessagePart part = controller.getMessagePart(messagePartId);
        // Three cases: with no local URL a download starts; with a local URL but no local path,
        // that URL is handed to decryptFile as the encrypted file; with both set, mode acts on the
        // local path at once.
        if (part.getLocalUrl() == null || "".equals(part.getLocalUrl())) {
            // A part without a local URL whose progress is already 100 or more gets no action at
            // all.
            if (part.getProgress() < 100) {
                controller.setMessagePartFileStatus(messageId, messagePartId, TransferStatus.Downloading.value());
                // Saved so that onDownloadComplete applies this mode, whatever mode the completion
                // itself reports.
                postActions.put(messagePartId, mode);
                String fileName = part.getFileName();
                if (fileName == null || "".equals(fileName))
                    fileName = part.getObjectName() + ".jpg";
                Intent service = new Intent(this.context, AnanseEndpointSyncService.class);
                // The sync service gets the ids, file name and object name in the Bundle, and the
                // ACTION extra selects what it does with them.
                service.putExtra("ACTION", "GET_GET_PRESIGNED_URL");
                Bundle bundle = new Bundle();
                bundle.putString("MESSAGE_ID", messageId);
                bundle.putString("MESSAGE_PART_ID", messagePartId);
                bundle.putString("FILE_NAME", fileName);
                bundle.putString("NAME", part.getObjectName());
                service.putExtras(bundle);
                service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(service);
            }
        } else if (part.getLocalPath() == null || "".equals(part.getLocalPath())) {
            decryptFile(messageId, messagePartId, part.getLocalUrl(), part, mode);
        } else {
            // A mode other than 1 or 2 leaves the ready file untouched.
            if (mode == 1)
                shareFile(part);
            else if (mode == 2)
                openFile(part);
        }
    }

    public UploadListener getUploadListener() {
        // Created once and then reused, unlike the download listener.
        if (uploadListener == null) {
            uploadListener = new UploadListener() {
                @Override
                public void onUploadFailed(String messageId, String messagePartId) {
                    Message message = controller.getMessage(messageId);
                    // The status is written before the report is built, so UploadFailed is
                    // recorded even if reading the message's sender or server id throws.
                    controller.setMessagePartFileStatus(messageId, messagePartId, TransferStatus.UploadFailed.value());
                    FirebaseCrash.report(new Throwable(String.format("Upload failed: sender=%s - serverId=%s - messageId=%s - messagePartId=%s",
                            message.getSender().getId(),
                            message.getServerId(),
                            messageId,
                            messagePartId)));
                }

                @Override
                public void onUploadProgress(String messageId, String messagePartId, int percent) {
                    MessagePart part = controller.getMessagePart(messagePartId);
                    // Same thresholds as download progress, except that the start is accepted only
                    // at exactly 0.
                    if (percent == 0 && part.getProgress() < 0 ||
                            percent == 100 && part.getProgress() < 100 ||
                            percent - 5 > part.getProgress()) {
                        controller.setMessagePartProgress(messageId, messagePartId, percent);
                    }
                }

                @Override
                public synchronized void onUploadComplete(String messageId, String messagePartId, String objectName) {
                    controller.setMessagePartFileStatus(messageId, messagePartId, TransferStatus.Uploaded.value());

                    Message message = controller.getMessage(messageId);
                    // Both parts must be non-null, because the matching below dereferences each of
                    // them.
                    MessagePart text = MessageParts.getTextPart(message);
                    MessagePart file = MessageParts.getFilePart(message);
                    // Only the text or the file part whose id matches gets the object name. The
                    // message is sent only once both parts have non-empty object names, so only
                    // the later of the two completions sends it; they arrive on the HTTP client's
                    // threads, one at a time here, so the later one sees the earlier one's name.
                    if (text.getMessageId().equals(messagePartId)) {
                        controller.setMessagePartObjectName(messageId, text.getMessageId(), objectName);
                        text.setObjectName(objectName);
                    } else if (file.getMessageId().equals(messagePartId)) {
                        controller.setMessagePartObjectName(messageId, file.getMessageId(), objectName);
                        file.setObjectName(objectName);
                    }
                    if (text.getObjectName() != null && !"".equals(text.getObjectName()) &&
                            file.getObjectName() != null && !"".equals(file.getObjectName())) {
                        // The whole message, now carrying both object names, is serialized to JSON
                        // and sent with IS_CALL false to the conversation's participants.
                        String content = FileUtility.messageToJson(message);
                        Intent service = new Intent(context, AnanseEndpointSyncService.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("MESSAGE_ID", message.getId());
                        bundle.putString("SENDER_ID", message.getSender().getId());
                        bundle.putString("MESSAGE", content);
                        bundle.putBoolean("IS_CALL", false);
                        bundle.putString("CONVERSATION_ID", message.getConversation().getId());
                        // The cast requires getParticipants to return an ArrayList; any other List
                        // type throws ClassCastException.
                        bundle.putStringArrayList("RECEIVERS", (ArrayList<String>) message.getConversation().getParticipants());
                        service.putExtras(bundle);
                        service.putExtra("ACTION", "SEND_MESSAGE");
                        context.startService(service);
                    }
                }
            };
        }
        return uploadListener;
    }

    @Override
    public Message getMessage(String conversationId) {
        // Returns the controller's last message for the given conversation id.
        return controller.getLastMessage(conversationId);
    }

    @Override
    public void deleteMessage(Message message, Integer state) {
        // Requires messageQuery to exist, through observeMessages or sendMessage.
        messageQuery.deleteMessage(message, state);
    }

    @Override
    public void registerConversationObserver(Boolean groups) {
        if (groups) {
            if (groupConversationQuery != null)
                groupConversationQuery.registerObserver();
        } else if (conversationQuery != null)
            conversationQuery.registerObserver();
    }

    @Override
    public Boolean isConnected() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String userID = pref.getString("USER_ID", null);
        String userName = pref.getString("USER_NAME", null);
        // Counts as connected when both USER_ID and USER_NAME are stored; no network check is
        // made.
        return userID != null && userName != null;
    }

    @Override
    public void unregisterConversationObserver(Boolean groups) {
        if (groups) {
            if (groupConversationQuery != null)
                groupConversationQuery.unregisterObserver();
        } else if (conversationQuery != null)
            conversationQuery.unregisterObserver();
    }

    @Override
    public MessagePart getPart(String messagePartId) {
        return controller.getMessagePart(messagePartId);
    }

    @Override
    public ChatClient reset() {
        // Clears the session keys but keeps DEVICE_ID, so getDeviceId returns the same value after
        // reset. apply updates the in-memory preferences at once and writes to disk in the
        // background.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.remove("USER_ID");
        prefs.remove("EMAIL");
        prefs.remove("NAME");
        prefs.remove("USER_NAME");
        prefs.remove("ACCESS_TOKEN");
        prefs.remove("REFRESH_TOKEN");
        prefs.remove("MESSAGE_LIST_STATE");
        prefs.apply();
        // Only the message query is reset; the conversation, call-history and file-transfer
        // queries stay as they are.
        if (messageQuery != null)
            messageQuery.reset();
        return this;
    }

    @Override
    public MessagePart createTextPart(String text) {
        // A new text/plain part whose bytes are the given text, under a fresh UUID. UTF-8 is
        // always available on Android.
        try {
            return createPartFromBytes("text/plain", text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("No UTF-8 encoding: " + e.getMessage());
        }
    }

    @Override
    public im.ananse.sdk.ui.contacts.User getIdentity(String userId) {
        return controller.getParticipant(userId);
    }

    @Override
    public String getUserId() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString("USER_ID", null);
    }

    public String getDeviceId() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString("DEVICE_ID", null);
    }

    @Override
    public ItemList<HistoryItem> getCallHistory() {
        // Each call makes a new query. CallHistoryQuery builds its Handler on the calling thread's
        // Looper, so its change callbacks run on that thread.
        callHistoryQuery = new CallHistoryQuery(this, context);
        return callHistoryQuery;
    }

    @Override
    public ItemList<FileTransfer> getFileTransfers() {
        // Each call replaces the field; no observer is registered on the new query here.
        fileTransferQuery = new FileTransferHistoryQuery(this, context);
        return fileTransferQuery;
    }

    @Override
    public User getAuthenticatedUser() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String userId = pref.getString("USER_ID", null);
        // With no USER_ID stored, the lookup is made with a null id.
        return controller.getParticipant(userId);
    }

    @Override
    public void refresh() {
        // refresh, register and unregister act only on the current message query and do nothing
        // before one exists.
        if (messageQuery != null)
            messageQuery.notifyDataChanged();
    }

    @Override
    public void register() {
        if (messageQuery != null)
            messageQuery.registerObserver();
    }

    @Override
    public void unregister() {
        if (messageQuery != null)
            messageQuery.unregisterObserver();
    }

    @Override
    public void enterForeground() {
        // Pair with leaveForeground, which unregisters this same query's observer.
        if (callHistoryQuery != null)
            callHistoryQuery.registerObserver();
    }

    @Override
    public void leaveForeground() {
        if (callHistoryQuery != null)
            callHistoryQuery.unregisterObserver();
    }

}

/*
 * Handles everything this app does with server messages and keeps local data in step with the sync
 * service. It decrypts and sorts batches of server messages, turns each one into a stored chat
 * message, a call signal or a group command, and reports back which ones were handled, which
 * failed and which the server can delete. Most state lives in the Repository. The only state kept
 * here is messageTimestamps, which lets a redelivered message that failed to decrypt be skipped
 * while its timestamp is unchanged. Outgoing work goes to AnanseEndpointSyncService as intents
 * carrying an action string and a Bundle. Call signals go to CallService, which answers through a
 * ResultReceiver on the main looper.
 */
package im.ananse.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.koushikdutta.async.http.WebSocket;

import im.ananse.realmpersistence.model2.Repository;
import im.ananse.realmpersistence.model.AnanseCallHistory;
import im.ananse.realmpersistence.model.AnanseFileTransferHistory;
import im.ananse.realmpersistence.model.AnanseMessage;
import im.ananse.realmpersistence.model.AnanseParticipant;
import im.ananse.realmpersistence.model.EncryptedMessage;
import im.ananse.sdk.Resources2;
import im.ananse.sdk.SdkManager;
import im.ananse.sdk.AxolotlEncryption;
import im.ananse.sdk.common.DeliveryStatus;
import im.ananse.sdk.common.ErrorCode;
import im.ananse.sdk.common.FileUtility;
import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.audio.CallActions;
import im.ananse.sdk.audio.CallService;
import im.ananse.sdk.audio.HostPort;
import im.ananse.sdk.jni.AnanseLibrary;
import im.ananse.sdk.ui.cells.file.FileCellPresenter;
import im.ananse.sdk.ui.cells.image.ImageCellPresenter;
import im.ananse.sdk.ui.cells.text.TextCellPresenter;
import im.ananse.sdk.ui.cells.video.VideoCellPresenter;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.ConversationOptions;
import im.ananse.sdk.ui.messages.FileTransfer;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.messages.MessageType;
import im.ananse.sdk.ui.contacts.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatController {
    /**
     * Built on the first getInstance call and kept for the life of the process, together with the
     * context and repository it holds.
     */
    private static ChatController instance;
    /**
     * Application context, so the singleton holds no reference to the caller's activity or
     * service.
     */
    private Context appContext;
    private Repository repository;
    /**
     * Maps a server message id to the timestamp seen when that message last failed to decrypt.
     * processServerMessages skips a message whose timestamp still matches and removes the entry
     * once the message is stored. Only map lookups are made, so the linked order is not relied on.
     */
    HashMap<String, Date> messageTimestamps = new LinkedHashMap<>();

    // Constructor, making it private forces to use the getInstance method
    private ChatController(Context context) {
        this.repository = Repository.getInstance(context);
        this.appContext = context.getApplicationContext();
    }

    // Lazily created singleton, not thread-safe
    public static ChatController getInstance(Context context) {
        // Only the first call's context is used; later calls get the existing instance and their
        // argument is ignored.
        if (instance == null) {
            instance = new ChatController(context);
        }
        return instance;
    }

    // Stores a decrypted incoming message and broadcasts a notification for it
    public int storeIncomingMessage(ServerMessage sm, AnanseMessage message) {
        // Counts rows the Repository reports as changed; processServerMessages sums these to send
        // one content notification per batch.
        int modifiedSms = 0;
        String selfOriginator = SdkHelpers.getUserId(appContext);
        // first is the sender's user id and second its device id; processServerMessages parses
        // second as a long for decryption.
        Pair<String, String> senderData = SdkHelpers.splitPath(sm.getSenderOriginatorId());

        // Set message to unread and take over the server's message id
        message.setRead(false);
        message.setId(sm.getMessageId().toString());

        // Call signals are recognised only by the mime type of the first part. They are never
        // stored as chat messages: they go to handleCallMessage and are then deleted from the
        // server. A message with no parts takes the chat branch.
        if(message.getMessageParts().size() > 0 && "asm/call".equals(message.getMessageParts().get(0).getMimeType())) {
            // A first call from a contact gets its conversation, as a first message would: the call and its history need it.
            if (getConversation(message.getConvId()) == null) SdkManager.getInstance(appContext).newConversation(selfOriginator, new ConversationOptions(), Collections.singletonList(senderData.first));
            handleCallMessage(message, message.getConvId());

            ArrayList<String> messages = new ArrayList<>();
            messages.add(sm.getMessageId());

            Bundle messageBundle = new Bundle();
            Intent requestDeleteIntent = new Intent(appContext, AnanseEndpointSyncService.class);
            requestDeleteIntent.setAction("DELETE_MESSAGES");
            messageBundle.putStringArrayList("MESSAGE_ID", messages);
            requestDeleteIntent.putExtras(messageBundle);
            requestDeleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Built the same way as requestMessageDeletion's request, for this single id.
            // processServerMessages has already added the id to its OK list, so the server also
            // gets an OK status for it.
            appContext.startService(requestDeleteIntent);
        } else {
            String rightPath = "";
            ServerMessage storedMessage = null;

            // rightPath is the id built from the sender and every receiver, and it is what
            // insertMessage receives as the path. conversationId below prefers the id carried
            // inside the message.
            rightPath = SdkHelpers.buildConversationId(senderData.first, sm.getReceiverOriginatorIds());

            String conversationId;
            conversationId = message.getConvId();
            // When called from processServerMessages the convId is already filled, so this
            // fallback only applies to other callers.
            if (conversationId == null) conversationId = rightPath;

            if (storedMessage != null) {
                // Check which has newer timestamp and only in that case update it
                if (sm.getTimestamp().getTime() > storedMessage.getTimestamp().getTime()) {
                    message = message;
                } else {
                    message = null;
                }
            } else {
                message = message;
            }

            String notificationText = "";

            // The checks run in this order, so a message matching several of them gets the first
            // type that fits: file, then image, then video, otherwise text.
            if (FileCellPresenter.isOctetStream(message)) {
                message.setMessageType(MessageType.File);
                Map<String, Message.MessageStatus> messageStatusHashMap = new HashMap<>();
                // File messages store only this device's entry, set to OK, instead of the server's
                // per-device map. The key is the combined user and device path, the same form
                // processServerMessages uses to read its own status.
                messageStatusHashMap.put(SdkHelpers.combinePath(selfOriginator, SdkHelpers.getDeviceId(appContext)), Message.MessageStatus.OK);

                modifiedSms += repository.insertMessage(message, sm.getMessageId(), selfOriginator, senderData.first, senderData.second, sm.getReceiverOriginatorIds(), rightPath, messageStatusHashMap);
                notificationText = appContext.getString(Resources2.StringIds.atlas_message_preview_file);

                // Every file, image and video message also gets a transfer history row tied to it;
                // text messages get none.
                FileTransfer transfer = new AnanseFileTransferHistory();
                transfer.setMessage(message);
                repository.insertFileTransferHistory(transfer);
            } else if (ImageCellPresenter.isImage(message)) {
                message.setMessageType(MessageType.Image);
                modifiedSms += repository.insertMessage(message, sm.getMessageId(), selfOriginator, senderData.first, senderData.second, sm.getReceiverOriginatorIds(), rightPath, sm.getDeviceStatus());
                notificationText = appContext.getString(Resources2.StringIds.atlas_message_preview_image);

                FileTransfer transfer = new AnanseFileTransferHistory();
                transfer.setMessage(message);
                repository.insertFileTransferHistory(transfer);
            } else if (VideoCellPresenter.isVideo(message)) {
                message.setMessageType(MessageType.Video);
                modifiedSms += repository.insertMessage(message, sm.getMessageId(), selfOriginator, senderData.first, senderData.second, sm.getReceiverOriginatorIds(), rightPath, sm.getDeviceStatus());
                notificationText = appContext.getString(Resources2.StringIds.atlas_message_preview_video);

                FileTransfer transfer = new AnanseFileTransferHistory();
                transfer.setMessage(message);
                repository.insertFileTransferHistory(transfer);
            } else {
                message.setMessageType(MessageType.Text);
                modifiedSms += repository.insertMessage(message, sm.getMessageId(), selfOriginator, senderData.first, senderData.second, sm.getReceiverOriginatorIds(), rightPath, sm.getDeviceStatus());
                // The preview is the raw bytes of the first part decoded with the platform default
                // charset, so a text message needs at least one part.
                byte[] content = message.getMessageParts().get(0).getData();
                notificationText = new String(content);
            }

            // No notification is built unless insertMessage reported a change.
            if (modifiedSms > 0) {
                // Create some broadcast for update
                Conversation conversation = getConversation(conversationId);
                User sender = repository.getParticipant(senderData.first);
                // The conversation and the sender must both be stored already; otherwise the
                // message stays saved but no broadcast goes out.
                if (conversation != null && sender != null) {
                    String title = "";
                    if (conversation.isGroup()) {
                        // A group message from a sender who is not yet listed adds that sender to
                        // the stored conversation's participants.
                        if (!conversation.getParticipants().contains(senderData.first)) {
                            List<String> newParticipants = new ArrayList<>();
                            newParticipants.add(senderData.first);
                            addParticipants(message.getConvId(), newParticipants);
                        }

                        // An untitled group gets the names of all participants joined with dots;
                        // for example, participants named A, B and C give the title A.B.C.
                        if (conversation.getTitle() == null || "".equals(conversation.getTitle())) {
                            List<User> participants = getParticipantsByIds(conversation.getParticipants());

                            List<String> choppedUsers = new ArrayList<>();
                            for (User u : participants) {
                                choppedUsers.add(u.getName());
                            }
                            title = TextUtils.join(".", choppedUsers);
                        } else {
                            title = conversation.getTitle();
                        }
                    } else {
                        // Direct conversations are titled with the sender's display name.
                        title = sender.getName();
                    }

                    // In groups the preview names the sender. Text becomes "Name: hello"; other
                    // types become "Name" plus a space and the stock preview string.
                    if (conversation.isGroup()) {
                        if (TextCellPresenter.isText(message))
                            notificationText = sender.getName() + ": " + notificationText;
                        else
                            notificationText = sender.getName() + " " + notificationText;
                    }

                    // A broadcast goes out only while some conversation is open, that open
                    // conversation is a different one, and the sender is not this user. With no
                    // conversation open, openConversationId is null and nothing is sent.
                    if (SdkManager.openConversationId != null &&
                            !SdkManager.openConversationId.equals(conversationId) &&
                            !selfOriginator.equals(senderData.first)) {
                        // The action is the package name plus a string resource, so a receiver
                        // must register for that exact combined string.
                        Intent updateIntent = new Intent(appContext.getPackageName() + "." + appContext.getString(Resources2.StringIds.BROADCAST_ACTION_NEW_MESSAGE))
                                .putExtra("NAME", title)
                                .putExtra("MESSAGE", notificationText)
                                .putExtra("CONVERSATION_ID", conversationId)
                                .putExtra("NOTIFICATION_ID", conversation.getNotificationId());

                        appContext.sendBroadcast(updateIntent);
                    }
                }
            }
        }
        // Returns 0 for call signals and for messages the Repository did not change.
        return modifiedSms;
    }

    public User getParticipant(String userId) {
        return repository.getParticipant(userId);
    }

    /**
     * Applies a server user record to an already stored participant. The username becomes both the
     * username and the display name, and the participant is marked a full user.
     */
    public String updateUser(JSONObject user) {
        String userId = "";

        try {
            userId = user.getString("userId");
            String username = user.getString("username");
            // A record without clientApiVersion throws here, so the participant is left unchanged
            // and the error is only logged.
            Integer clientApiVersion = user.getInt("clientApiVersion");

            // The participant must already be stored; if the lookup returns null, the setter
            // throws and the exception is only logged.
            User updateUser = repository.getParticipant(userId);
            updateUser.setUsername(username);
            updateUser.setName(username);
            updateUser.setFullUser(true);
            repository.upsertParticipant(updateUser);
        } catch (Exception e) {
            Log.e("AnanseBL", e.getMessage(), e);
        }

        // Observers of the participant URI are notified even when the update failed. The method
        // returns an empty string if userId could not be read.
        appContext.getContentResolver().notifyChange(AnanseParticipant.getContentUri(appContext.getPackageName()), null);
        return userId;
    }

    public List<User> getAllParticipants() {
        return repository.getAllParticipants();
    }

    public List<User> getParticipantsByIds(List<String> ids) {
        return repository.getParticipants(ids);
    }

    /**
     * Matches server users to local contacts by hash. Each hash found in SdkHelpers.contacts gives
     * that contact the server's user id and username, marks it a full user and sets verified to
     * false. Every user id read is returned, whether or not it matched.
     */
    public List<String> updateUsers(JSONArray users) {
        List<String> result = new ArrayList<>();
        try {
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                String userId = user.getString("userId");
                String username = user.getString("username");
                result.add(userId);

                JSONArray hashList = user.getJSONArray("hashes");
                List<String> knownHashes = new ArrayList<>();

                for (int h = 0; h < hashList.length(); h++) {
                    String hash = hashList.getString(h);
                    knownHashes.add(hash);

                    if (SdkHelpers.contacts.containsKey(hash)) {
                        User updateUser = SdkHelpers.contacts.get(hash);
                        updateUser.setId(userId);
                        updateUser.setUsername(username);
                        updateUser.setFullUser(true);
                        updateUser.setVerified(false);
                        repository.upsertParticipant(updateUser);
                    }
                }
            }
            appContext.getContentResolver().notifyChange(AnanseParticipant.getContentUri(appContext.getPackageName()), null);
        } catch (Exception e) {
            Log.e("AnanseBL", e.getMessage(), e);
        }

        return result;
    }

    public void saveCallHistory(AnanseCallHistory callHistory) {
        repository.insertCallHistory(callHistory);
    }

    /**
     * The first part's data starts with one of four prefixes: "Incoming call:", "Accept call:",
     * "Stop call:" or "Busy call:". Data with any other start is ignored.
     */
    public void handleCallMessage(AnanseMessage message, final String convId) {
        MessagePart callPart = message.getMessageParts().get(0);
        callPart.resolveCall();

        final String callId = callPart.getCallId();
        final String jsonString = new String(callPart.getData());

        // An incoming call first asks CallService about its current call. The answer arrives later
        // on the main thread, so this method returns before anything is shown.
        if (jsonString.startsWith("Incoming call:")) {
            ResultReceiver incomingCallReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == 0) {
                        // replaceAll treats the prefix as a regex and removes every occurrence of
                        // it. The text after the first "@" is the address; for example, "id@addr"
                        // gives "addr". Text with no "@" throws an index error on the line below.
                        String callInfo = jsonString.replaceAll("Incoming call:", "");
                        String[] hostPort = callInfo.split("@");

                        CallActions.notifyIncomingCall(appContext, callId, convId, hostPort[1]);

                        // Next to the system notification, a local broadcast carries the
                        // conversation id, call id and full call info to listeners in this
                        // process.
                        LocalBroadcastManager lcInstance = LocalBroadcastManager.getInstance(appContext);
                        Intent lcCallIntent = new Intent();
                        lcCallIntent.setAction("im.ananse.action.income");
                        lcCallIntent.putExtra("CONVERSATION_ID", convId);
                        lcCallIntent.putExtra("CALL_ID", callId);
                        lcCallIntent.putExtra("CALL_INFO", callInfo);
                        lcInstance.sendBroadcast(lcCallIntent);
                    } else {
                        // Any other result code answers the caller with busy. The last argument is
                        // true here, while a received busy signal passes false.
                        CallActions.notifyBusy(appContext, convId, callId, true);
                    }
                }
            };

            Intent lsIntent = new Intent(appContext, CallService.class);
            lsIntent.setAction("im.ananse.action.exist");
            lsIntent.putExtra("RESULT_RECEIVER", incomingCallReceiver);
            appContext.startService(lsIntent);
        } else if (jsonString.startsWith("Accept call:")) {
            String callInfo = jsonString.replaceAll("Accept call:", "");
            String[] hostPort = callInfo.split("@");

            // HostPort splits the address so that acceptCall receives the host and an integer
            // port.
            final HostPort hp = new HostPort(hostPort[1]);

            // Accept, stop and busy signals only act when CallService reports the same call id, so
            // a signal for any other call does nothing.
            onCurrentCall(callId, new Runnable() {
                public void run() { CallActions.acceptCall(appContext, hp.getHost(), Integer.valueOf(hp.getPort()), 0); }
            });
        } else if (jsonString.startsWith("Stop call:")) {
            onCurrentCall(callId, new Runnable() {
                public void run() { CallActions.stopCall(appContext, false); }
            });
        } else if (jsonString.startsWith("Busy call:")) {
            onCurrentCall(callId, new Runnable() {
                public void run() { CallActions.notifyBusy(appContext, convId, callId, false); }
            });
        }
    }

    // Runs the answer to a call signal only when the signal is for the call that CallService has.
    private void onCurrentCall(final String callId, final Runnable action) {
        Intent lsIntent = new Intent(appContext, CallService.class);
        lsIntent.setAction("im.ananse.action.exist");
        lsIntent.putExtra("RESULT_RECEIVER", new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // equals is called on the returned CALL_ID, so CallService must put one into
                // resultData whenever it answers with code 1.
                if (resultCode == 1 && resultData.getString("CALL_ID").equals(callId))
                    action.run();
            }
        });
        appContext.startService(lsIntent);
    }

    public void saveEncryptedMessage(EncryptedMessage item) {
        repository.insertEncryptedMessage(item);
    }

    public void saveParticipant(User user) {
        repository.upsertParticipant(user);
    }

    public void saveConversation(Conversation conversation) {
        repository.insertConversation(conversation);
    }

    /**
     * The read flag is written back through addMessage. Observers are then notified on the message
     * URI with "insert" and this message id appended.
     */
    public void markAsRead(final Message message) {
        message.setRead(true);
        repository.addMessage(message);
        appContext.getContentResolver().notifyChange(AnanseMessage.getContentUri(appContext.getPackageName())
                        .buildUpon().appendPath("insert").appendPath(message.getId()).build(),
                null);
    }

    public void setFlag(String conversationId, Boolean value) {
        repository.updateConversationFlag(conversationId, value);
    }

    public void updateConversationType(String conversationId, Integer value) {
        repository.updateConversationType(conversationId, value);
    }

    /**
     * Sends the given key bundle to the server through the sync service and stores the same
     * payload locally under user id and device id. A null deviceId becomes the string "null".
     */
    public void sendMessageBundle(String userId, Integer deviceId, String json) {
        Intent sendMessageBundles = new Intent(appContext, AnanseEndpointSyncService.class);
        sendMessageBundles.setAction("SET_MESSAGE_BUNDLE");
        Bundle messageBundle = new Bundle();
        messageBundle.putString("USER_ID", userId);
        messageBundle.putString("DEVICE_ID", String.valueOf(deviceId));
        messageBundle.putString("PAYLOAD", json);
        sendMessageBundles.putExtras(messageBundle);
        sendMessageBundles.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        appContext.startService(sendMessageBundles);

        // The local copy is written as soon as the request is started, before the server has
        // confirmed anything.
        repository.updatePreKeyBundle(userId, String.valueOf(deviceId), json);
    }

    /**
     * Sends a "dummy" command to one user. On the receiving side, processServerMessages queues
     * such a command for deletion instead of storing it, and it also ends the look-ahead that
     * follows a failed decryption.
     */
    public void sendDummyMessage(String senderId, String receiverId) {
        Message dummyMessage = new AnanseMessage(null, null);
        dummyMessage.setMessageType(MessageType.Command);
        ((AnanseMessage) dummyMessage).setCommand("dummy");
        // sentAt is moved onto server time by subtracting serverTimeDiff; for example, a local
        // time of 10:00:05 with a difference of 5000 ms gives 10:00:00.
        dummyMessage.setSentAt(new Date(new Date().getTime() - AnanseEndpointSyncService.serverTimeDiff.longValue()));

        ArrayList<String> devices = new ArrayList<>();
        // The receiver list holds a user id, taken from the sender's path when called after a
        // failed decryption.
        devices.add(receiverId);
        SdkHelpers.sendMessage(appContext, dummyMessage, senderId, false, devices, false);
    }

    public void setMessagePartProgress(String messageId, String messagePartId, int progress) {
        repository.updateMessagePartProgress(messageId, messagePartId, progress);
    }

    /**
     * Decrypts a call signal that arrived outside the message batch and passes it straight to
     * handleCallMessage, without storing it or reporting any status.
     */
    public void handleEncryptedCallMessage(String encryptedCall, String originator, int deviceId, List<String> participants) {
        AnanseLibrary.initialize(appContext);
        AxolotlEncryption encryption = AnanseLibrary.getAxolotlEncryption();

        String jsonString = encryption.decryptMessage(encryptedCall, originator, deviceId);
        if (jsonString != null && !"".equals(jsonString)) {
            // The decrypted message gets its stored sender attached before dispatch.
            AnanseMessage message = (AnanseMessage) FileUtility.readMessageJson(jsonString);
            message.setSender(getParticipant(originator));

            handleCallMessage(message, message.getConvId());
        } else {
            Log.e("AnanseBL", "Can't decrypt call message");
        }
    }

    public void setMessagePartFilePath(String messageId, String uuid, String path) {
        repository.updateMessagePartFilePath(messageId, uuid, path);
    }

    public void updateDeviceStatus(String messageId, String userId, String deviceId, Message.MessageStatus status) {
        repository.updateMessageStatus(messageId, userId, deviceId, status.toString());
    }

    public void setConversationVerified(String conversationId, boolean verify) {
        repository.updateConversationVerified(conversationId, verify);
    }

    /**
     * Sends an "update" command carrying the conversation itself. On receipt, the ids passed as
     * removedIds are added to the participants, and a generated title is rebuilt from the new
     * list.
     */
    public void sendUpdateCommand(String primaryId, ArrayList<String> deviceIds, Conversation conversation, List<String> removedIds) {
        Message dummyMessage = new AnanseMessage(null, null);
        dummyMessage.setMessageType(MessageType.Command);
        ((AnanseMessage) dummyMessage).setCommand("update");
        ((AnanseMessage) dummyMessage).setConvId(conversation.getId());
        ((AnanseMessage) dummyMessage).setConversation(conversation);
        ((AnanseMessage) dummyMessage).setParticipants(removedIds);
        // Uses the same server-time shift as sendDummyMessage.
        dummyMessage.setSentAt(new Date(new Date().getTime() - AnanseEndpointSyncService.serverTimeDiff.longValue()));
        SdkHelpers.sendMessage(appContext, dummyMessage, primaryId, false, deviceIds, false);
    }

    public void addParticipants(String conversationId, List<String> newParticipants) {
        repository.addConversationParticipants(conversationId, newParticipants);
    }

    /**
     * Empty lists send nothing. ids must really be an ArrayList, because the cast below is needed
     * for putStringArrayList.
     */
    public void setMessageStatus(List<String> ids, DeliveryStatus status) {
        if (!ids.isEmpty()) {
            Log.i("AnanseBL", "Update message status: " + ids.toString());
            Intent statusIntent = new Intent(appContext, AnanseEndpointSyncService.class);
            statusIntent.setAction("SET_MESSAGE_STATUS");
            Bundle messageBundle = new Bundle();
            messageBundle.putString("MESSAGE_STATUS", status.toString());
            messageBundle.putStringArrayList("MESSAGE_ID", (ArrayList) ids);
            statusIntent.putExtras(messageBundle);
            statusIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            appContext.startService(statusIntent);
        }
    }

    /**
     * Blocks the calling thread for up to about 20 seconds (10 tries, 2 s apart) while polling the
     * Repository for the user's bundle, so it belongs on a worker thread. Bundles arrive through
     * storeMessageBundles.
     */
    public String waitForMessageBundle(String userId, Integer deviceId) {
        String result = null;
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(userId);

        Intent sendMessageBundles = new Intent(appContext, AnanseEndpointSyncService.class);
        sendMessageBundles.setAction("GET_MESSAGE_BUNDLES");
        Bundle messageBundle = new Bundle();
        messageBundle.putStringArrayList("PARTICIPANTS", arrayList);
        sendMessageBundles.putExtras(messageBundle);
        sendMessageBundles.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // Sent at once on an open socket: as a service intent the request would wait behind
            // the send that waits here for its answer, which the socket's own thread stores.
            WebSocket socket = AnanseEndpointSyncService.webSocket;
            if (socket != null && socket.isOpen()) {
                // The request carries this device's user and device ids, the action name, and the
                // single participant id under data.participantIds.
                socket.send(new JSONObject().put("userId", SdkHelpers.getUserId(appContext)).put("deviceId", SdkHelpers.getDeviceId(appContext))
                        .put("action", "GET_MESSAGE_BUNDLES").put("data", new JSONObject().put("participantIds", new JSONArray(arrayList))).toString());
            } else {
                appContext.startService(sendMessageBundles);
            }
            Integer attempts = 10;
            while (attempts > 0) {
                Thread.sleep(2000);
                // Polling stops at the first non-empty result; each empty or null read uses up one
                // of the 10 attempts.
                result = repository.getPreKeyBundle(userId, String.valueOf(deviceId), true);
                if (result == null || "".equals(result)) {
                    attempts--;
                } else {
                    break;
                }
            }
        } catch (Exception ignored) {
        }

        if (result == null || "".equals(result)) {
            // If polling found nothing, one more read with the false flag is returned, and that
            // read may itself be null or empty.
            result = repository.getPreKeyBundle(userId, String.valueOf(deviceId), false);
        }

        return result;
    }

    public List<String> getDeviceIds() {
        return repository.getDeviceIds();
    }

    public List<User> getRecentParticipants(String userId) {
        return repository.getRecentParticipants(userId);
    }

    public void saveStateBlob(String userId, Integer deviceId, String stateBlob) {
        repository.updateStateBlob(userId, String.valueOf(deviceId), stateBlob);
    }

    public void setMessageServerId(String messageId, String serverId) {
        repository.updateMessageServerId(messageId, serverId);
    }

    public void setMessagePartFileStatus(String messageId, String messagePartId, int state) {
        repository.updateMessagePartFileStatus(messageId, messagePartId, state);
    }

    public void setMessagePartObjectName(String messageId, String messagePartId, String objectName) {
        repository.updateMessagePartObjectName(messageId, messagePartId, objectName);
    }

    /**
     * Same form as sendUpdateCommand with the command "leave". On receipt, the listed ids are
     * removed and a generated title is rebuilt.
     */
    public void sendLeaveCommand(String primaryId, ArrayList<String> deviceIds, Conversation conversation, List<String> removedIds) {
        Message leaveMessage = new AnanseMessage(null, null);
        leaveMessage.setMessageType(MessageType.Command);
        ((AnanseMessage) leaveMessage).setCommand("leave");
        ((AnanseMessage) leaveMessage).setConvId(conversation.getId());
        ((AnanseMessage) leaveMessage).setConversation(conversation);
        ((AnanseMessage) leaveMessage).setParticipants(removedIds);
        // Uses the same server-time shift as sendDummyMessage.
        leaveMessage.setSentAt(new Date(new Date().getTime() - AnanseEndpointSyncService.serverTimeDiff.longValue()));
        SdkHelpers.sendMessage(appContext, leaveMessage, primaryId, false, deviceIds, false);
    }

    public void removeParticipants(String conversationId, List<String> participants) {
        repository.removeConversationParticipants(conversationId, participants);
    }

    public void setParticipantVerified(String userId, boolean verified) {
        repository.updateParticipantVerified(userId, verified);
    }

    public void deleteDevices(List<String> ids) {
        // The Repository takes a String array, so the list is copied into one of exactly its size.
        String[] idArray = new String[ids.size()];
        ids.toArray(idArray);
        repository.deleteDevices(idArray);
    }

    /**
     * Stores each server bundle under its user id and device id, both read as strings;
     * waitForMessageBundle polls for these rows. A malformed entry stops the loop, and entries
     * stored before it are kept.
     */
    public void storeMessageBundles(JSONArray bundles) {
        try {
            for (int i = 0; i < bundles.length(); i++) {
                JSONObject bundleEntry = bundles.getJSONObject(i);
                String userId = bundleEntry.getString("userId");
                String deviceId = bundleEntry.getString("deviceId");
                String bundle = bundleEntry.getString("payload");
                repository.updatePreKeyBundle(userId, deviceId, bundle);
            }
        } catch (Exception e) {
            Log.e("AnanseBL", e.getMessage(), e);
        }
    }

    public int getUnreadDirectConversationCount() {
        return repository.getUnreadDirectConversationCount();
    }

    public String getStateBlob(String userId, Integer deviceId) {
        return repository.getStateBlob(userId, String.valueOf(deviceId));
    }

    public List<String> getDeviceIdsForUser(String userId) {
        return repository.getDeviceIdsForUser(userId);
    }

    public void setParticipantIds(String conversationId, List<String> participants) {
        repository.updateConversationParticipants(conversationId, participants);
    }

    public void setTitleFor(String conversationId, String title) {
        repository.updateConversationTitle(conversationId, title);
    }

    public void setMessagePartEncryptedPath(String messageId, String messagePartId, String encryptedFilePath) {
        repository.updateMessagePartFileEncryptedPath(messageId, messagePartId, encryptedFilePath);
    }

    public void resetUnreadCount(String conversationId, boolean flag) {
        repository.resetUnreadCount(conversationId, flag);
    }

    public void processServerMessages(List<ServerMessage> response) {
        // This device's own key into each message's device status map is the user id and device id
        // combined.
        String selfUserId = SdkHelpers.combinePath(SdkHelpers.getUserId(appContext), SdkHelpers.getDeviceId(appContext));

        AnanseLibrary.initialize(appContext);
        AxolotlEncryption encryption = AnanseLibrary.getAxolotlEncryption();

        // Sorts the caller's list in place, oldest server timestamp first. This puts each sender's
        // messages in order for the look-ahead that runs after a failed decryption.
        Collections.sort(response, new Comparator() {
            public int compareByTimestamp(ServerMessage entry1, ServerMessage entry2) {
                if (entry1.getTimestamp().getTime() < entry2.getTimestamp().getTime()) return -1;
                else if (entry1.getTimestamp().getTime() > entry2.getTimestamp().getTime()) return 1;
                return 0;
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareByTimestamp((ServerMessage) o1, (ServerMessage) o2);
            }
        });

        // Holds indexes into the sorted list, not message ids; an index listed here is passed over
        // when the loop reaches it.
        List<Integer> skipMessages = new ArrayList<>();
        // At the end, dummyMessages are deleted on the server, okMessages are set to OK and
        // errorMessages are set to ERROR.
        List<String> dummyMessages = new ArrayList<>();
        List<String> errorMessages = new ArrayList<>();
        List<String> okMessages = new ArrayList<>();
        // Later messages of a sender whose message failed, decrypted ahead; the loop handles them at their turn.
        Map<Integer, String> decrypted = new HashMap<>();

        int modifiedSms = 0;

        for (int i = 0; i < response.size(); i++) {
            try {
                ServerMessage sm = response.get(i);
                // Skipped without any report: entries lacking receivers or device status, indexes
                // claimed by an earlier look-ahead, and messages whose timestamp equals the one
                // recorded at their last failed decryption.
                if (sm.getReceiverOriginatorIds() == null ||
                        sm.getDeviceStatus() == null ||
                        skipMessages.contains(i) ||
                        sm.getTimestamp().equals(messageTimestamps.get(sm.getMessageId())))
                    continue;

                Pair<String, String> senderData = SdkHelpers.splitPath(sm.getSenderOriginatorId());

                // A message stored before is not inserted again; its status is only set to OK
                // again if this device's entry is not OK yet. If the map has no entry for this
                // device, the call throws and the catch below logs it.
                if (this.repository.hasServerMessage(sm.getMessageId())) {
                    Message.MessageStatus myStatus = sm.getDeviceStatus().get(selfUserId);
                    if (!myStatus.toString().equals(DeliveryStatus.OK.toString())) {
                        Intent statusIntent = new Intent(appContext, AnanseEndpointSyncService.class);
                        statusIntent.setAction("SET_MESSAGE_STATUS");
                        Bundle messageBundle = new Bundle();
                        messageBundle.putStringArrayList("MESSAGE_ID", new ArrayList<>(Collections.singletonList(sm.getMessageId())));
                        messageBundle.putString("MESSAGE_STATUS", DeliveryStatus.OK.toString());
                        statusIntent.putExtras(messageBundle);
                        statusIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startService(statusIntent);
                    }
                    continue;
                }

                // An unknown sender is saved at once as a placeholder ("new user" name, not full,
                // not verified) so later lookups find it, and the sync service is asked to fetch
                // the real user record.
                if (!this.repository.hasParticipant(senderData.first)) {
                    User newParticipant = new AnanseParticipant();
                    newParticipant.setId(senderData.first);
                    newParticipant.setUsername(senderData.first);
                    newParticipant.setName(appContext.getString(Resources2.StringIds.new_user));
                    newParticipant.setFullUser(false);
                    newParticipant.setVerified(false);
                    this.repository.upsertParticipant(newParticipant);

                    Intent requestUserIntent = new Intent(appContext, AnanseEndpointSyncService.class);
                    requestUserIntent.setAction("GET_USER");
                    Bundle messageBundle = new Bundle();
                    messageBundle.putString("USER_ID", senderData.first);
                    requestUserIntent.putExtras(messageBundle);
                    requestUserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startService(requestUserIntent);
                }

                // Uses the text already decrypted during an earlier look-ahead instead of
                // decrypting the body a second time.
                String jsonString = decrypted.containsKey(i) ? decrypted.get(i) : encryption.decryptMessage(sm.getBody(), senderData.first, Long.parseLong(senderData.second));

                if (jsonString == null || "".equals(jsonString)) {
                    // Recording the timestamp makes the loop skip an unchanged redelivery of this
                    // message on a later call.
                    messageTimestamps.put(sm.getMessageId(), sm.getTimestamp());

                    Boolean resolved = false;
                    // Every later message from the same sender is decrypted now. A dummy stops the
                    // scan, is queued for deletion and leaves the indexes up to it skipped. Other
                    // readable messages are unskipped and their text is kept for their own turn.
                    // Example: sorted [A1 fails, B1, A2 ok, A3 dummy] gives decrypted {2}, skipped
                    // {3}, A3 queued for deletion, and no reset.
                    for (int c = i + 1; c < response.size(); c++) {
                        ServerMessage nextMessage = response.get(c);
                        Pair<String, String> nextSenderData = SdkHelpers.splitPath(nextMessage.getSenderOriginatorId());
                        if (nextSenderData.first.equals(senderData.first)) {
                            skipMessages.add(c);
                            String nextJsonString = encryption.decryptMessage(nextMessage.getBody(), nextSenderData.first, Long.parseLong(nextSenderData.second));
                            if (nextJsonString != null && !"".equals(nextJsonString)) {
                                AnanseMessage nextAnanseMessage = (AnanseMessage) FileUtility.readMessageJson(nextJsonString);
                                if (nextAnanseMessage.getCommand() != null && "dummy".equals(nextAnanseMessage.getCommand())) {
                                    resolved = true;
                                    dummyMessages.add(nextMessage.getMessageId());
                                    break;
                                } else {
                                    skipMessages.remove((Integer) c);
                                    decrypted.put(c, nextJsonString);
                                }
                            } else {
                                // Later messages that also fail stay skipped, get their timestamp
                                // recorded and are reported as ERROR.
                                messageTimestamps.put(nextMessage.getMessageId(), nextMessage.getTimestamp());
                                errorMessages.add(nextMessage.getMessageId());
                            }
                        }
                    }

                    // If no dummy was found, the session with the sender's device is reset and a
                    // dummy is sent to the sender's user id.
                    if (!resolved) {
                        Log.i("AnanseBL", "Send dummy message to " + senderData.first);
                        AnanseLibrary.resetSessionState(senderData.first.getBytes(), Long.parseLong(senderData.second));
                        sendDummyMessage(SdkHelpers.getUserId(appContext), senderData.first);
                    }

                    // The message that failed first is always reported as ERROR.
                    errorMessages.add(sm.getMessageId());
                } else {
                    AnanseMessage message = (AnanseMessage) FileUtility.readMessageJson(jsonString);

                    // Has valid content?
                    if (message == null) {
                        // Unreadable JSON is only logged to analytics; the message is added to
                        // none of the three lists, so no status is reported for it.
                        Bundle bundle = new Bundle();
                        bundle.putInt("Code", ErrorCode.NoData.getCode());
                        bundle.putString("Reason", "Wrong message format");
                        FirebaseAnalytics.getInstance(appContext).logEvent(ErrorCode.NoData.name(), bundle);
                    } else {
                        // If no conversation id was set, derive it from the sender and the receivers
                        if (message.getConvId() == null) {
                            message.setConvId(SdkHelpers.buildConversationId(senderData.first, sm.getReceiverOriginatorIds()));
                        }

                        // A dummy reached in its own turn is deleted on the server, never stored.
                        if (message.getCommand() != null && "dummy".equals(message.getCommand())) {
                            dummyMessages.add(sm.getMessageId());
                        } else if (message.getCommand() != null && "update".equals(message.getCommand())) {
                            Conversation oldConversationCopy = getConversation(message.getConvId());
                            // Commands count only when the sender is a member of the stored
                            // conversation or is this user. Any other sender's command is reported
                            // OK and otherwise ignored.
                            if (!isConversationMember(oldConversationCopy, senderData.first)) {
                                Log.w("AnanseBL", "Ignore update command from non-member " + senderData.first);
                                okMessages.add(sm.getMessageId());
                            } else {
                                // The title is rebuilt only if it still equals the generated name.
                                // For example, participants [S, X, Y] with sender S give "X.Y"; if
                                // that is the title and Z is added, it becomes "X.Y.Z".
                                String oldOriginName = buildParticipantTitle(senderData.first, oldConversationCopy.getParticipants());

                                addParticipants(message.getConvId(), message.getParticipants());

                                if (oldOriginName.equals(oldConversationCopy.getTitle())) {
                                    setTitleFor(message.getConvId(), buildParticipantTitle(senderData.first, getConversation(message.getConvId()).getParticipants()));
                                }

                                okMessages.add(sm.getMessageId());
                            }
                        } else if (message.getCommand() != null && "leave".equals(message.getCommand())) {
                            Conversation oldConversationCopy = getConversation(message.getConvId());
                            if (!isConversationMember(oldConversationCopy, senderData.first)) {
                                Log.w("AnanseBL", "Ignore leave command from non-member " + senderData.first);
                                okMessages.add(sm.getMessageId());
                            } else {
                                // Same title rule as for update, applied after the listed ids are
                                // removed.
                                String oldOriginName = buildParticipantTitle(senderData.first, oldConversationCopy.getParticipants());

                                removeParticipants(message.getConvId(), message.getParticipants());

                                if (oldOriginName.equals(oldConversationCopy.getTitle())) {
                                    // Had the original name? If so adapt otherwise use the custom name
                                    setTitleFor(message.getConvId(), buildParticipantTitle(senderData.first, getConversation(message.getConvId()).getParticipants()));
                                }

                                okMessages.add(sm.getMessageId());
                            }
                        } else {
                            // Ordinary messages and call signals are reported OK and then stored;
                            // storeIncomingMessage returns the number of changed rows.
                            okMessages.add(sm.getMessageId());
                            modifiedSms += storeIncomingMessage(sm, message);
                            // A successful store clears any recorded failure timestamp for this
                            // id.
                            messageTimestamps.remove(sm.getMessageId());
                        }
                    }
                }
            } catch (
                    Exception e) {
                // An exception affects only the current message: it is logged and reported, and
                // the loop continues with the next index.
                Log.e("AnanseBL", String.valueOf(e.getMessage()));
                Log.e("AnanseBL", Log.getStackTraceString(e));
                FirebaseCrash.report(e);
            }

        }

        if (modifiedSms > 0) {
            // One notification covers the whole batch, sent on the "insert" path with no message
            // id.
            appContext.getContentResolver().notifyChange(AnanseMessage.getContentUri(appContext.getPackageName())
                            .buildUpon().appendPath("insert").build(),
                    null);
        }

        // Deletions and both status updates go out after the loop, one intent per list; empty
        // lists send nothing.
        requestMessageDeletion(dummyMessages);
        setMessageStatus(okMessages, DeliveryStatus.OK);
        setMessageStatus(errorMessages, DeliveryStatus.ERROR);
    }

    public int getUnreadGroupConversationCount() {
        return repository.getUnreadGroupConversationCount();
    }

    private boolean isConversationMember(Conversation conversation, String userId) {
        // A missing conversation, participant list or user id counts as not a member.
        if (conversation == null || conversation.getParticipants() == null || userId == null) return false;
        // This user always counts as a member of any stored conversation.
        return userId.equals(SdkHelpers.getUserId(appContext)) || conversation.getParticipants().contains(userId);
    }

    public Message getMessage(String messageId) {
        return repository.getMessageById(messageId);
    }

    /**
     * Joins with dots the display names of every participant except the sender; for example, ["S",
     * "A", "B"] with sender S gives "A's name.B's name". The sender is removed from the given list
     * itself, and every remaining id must have a stored participant.
     */
    public String buildParticipantTitle(String sender, List<String> participants) {
        participants.remove(sender);

        List<String> choppedNames = new ArrayList<>();
        for (String uuid : participants) {
            choppedNames.add(repository.getParticipant(uuid).getName());
        }
        return TextUtils.join(".", choppedNames);
    }

    public void updateConversationAvatar(String conversationId, String avatarFilePath) {
        repository.updateConversationAvatar(conversationId, avatarFilePath);
    }

    /**
     * Each status has one of three results. A message still PENDING somewhere is deleted once it
     * is older than seven days. A message with no ERROR, or with ERROR from its single device, is
     * deleted. ERROR among several devices keeps the message and triggers one resend pass; for
     * example, {d1: OK, d2: ERROR} is kept and retried.
     */
    public void updateMessageStatuses(final List<ServerMessageStatus> messageStatuses) {
        List<String> requestDelete = new ArrayList<>();

        Boolean retry = false;
        for (ServerMessageStatus status : messageStatuses) {
            Map<String, Message.MessageStatus> deviceStatus = status.getDeviceStatus();

            // Remove messages with PENDING status older then 1 week
            if (deviceStatus.containsValue(Message.MessageStatus.PENDING)) {
                // Looked up by server id; a message not stored locally is never deleted for being
                // pending.
                Message currentMessage = this.repository.getMessageByServerId(status.getMessageId());
                Calendar compareCal = Calendar.getInstance();
                // The cut-off is now minus 7 calendar days; a message sent 8 days ago falls before
                // it and is deleted, while one sent 6 days ago is kept.
                compareCal.add(Calendar.DATE, -7);

                if (currentMessage != null &&
                        currentMessage.getSentAt() != null &&
                        compareCal.getTime().after(currentMessage.getSentAt())) {
                    requestDelete.add(status.getMessageId());
                }
            } else if (!deviceStatus.containsValue(Message.MessageStatus.ERROR) || (deviceStatus.size() == 1 && deviceStatus.containsValue(Message.MessageStatus.ERROR))) {
                // Request removal of messages that were delivered or failed for their single receiver
                if (!requestDelete.contains(status.getMessageId()))
                    requestDelete.add(status.getMessageId());
            }

            if (deviceStatus.containsValue(Message.MessageStatus.ERROR)) {
                if (!requestDelete.contains(status.getMessageId()))
                    retry = true;                                   // Messages with an error lead to resend the pending ones
            }

            // Always store the latest device status
            this.repository.updateMessageRecipientStatus(status.getMessageId(), deviceStatus);
        }
        // All deletions go out as one request before any resend starts.
        requestMessageDeletion(requestDelete);

        if (retry)
            resendPendingMessages();
    }

    public int getUnreadCallHistoryCount() {
        return repository.getUnreadCallHistoryCount();
    }

    public Message getLastMessage(String conversationId) {
        return repository.getLatestMessage(conversationId);
    }

    public void requestMessageDeletion(List<String> ids) {
        // Logs even an empty list but sends a request only when there are ids; the list must be an
        // ArrayList because of the cast below.
        Log.i("AnanseBL", "Delete message: " + ids.toString());
        if (ids.size() > 0) {
            Bundle messageBundle = new Bundle();
            Intent requestDeleteIntent = new Intent(appContext, AnanseEndpointSyncService.class);
            requestDeleteIntent.setAction("DELETE_MESSAGES");
            messageBundle.putStringArrayList("MESSAGE_ID", (ArrayList) ids);
            requestDeleteIntent.putExtras(messageBundle);
            requestDeleteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startService(requestDeleteIntent);
        }
    }

    public MessagePart getMessagePart(String messagePartId) {
        return repository.getMessagePart(messagePartId);
    }

    public void markCallHistoryRead() {
        repository.markCallHistoryRead();
    }

    public void resendPendingMessages() {
        // Resends every incomplete message from its stored sender to its conversation's
        // participants, whose list must be an ArrayList for the cast.
        List<Message> messages = repository.getIncompleteMessages();

        for(Message message : messages) {
            SdkHelpers.sendMessage(appContext, message, message.getSender().getId(), false, (ArrayList)message.getConversation().getParticipants(), true);
        }
    }

    public void deleteEncryptedMessage(String messageId) {
        repository.deleteEncryptedMessage(messageId);
    }

    public List<EncryptedMessage> getEncryptedMessages() {
        return repository.getEncryptedMessages();
    }

    public void deleteConversation(String conversationId) {
        repository.deleteConversation(conversationId);
    }

    public void clearAllData() {
        // Removes stored data and the app's files directory; the singleton and its
        // messageTimestamps map stay as they are.
        repository.deleteAll();
        FileUtility.clearFilesDir(appContext);
    }

    public Conversation getConversation(String conversationId) {
        // storeIncomingMessage treats a null result as an unknown conversation and creates one
        // before handling a call.
        return repository.getConversation(conversationId);
    }

    public String getRootStore() {
        String userId = SdkHelpers.getUserId(appContext);
        String deviceId = SdkHelpers.getDeviceId(appContext);

        // Keyed by this device's user id and device id, the same pair updateRootStore writes.
        return repository.getRootStore(userId, deviceId);
    }

    public Conversation loadConversation(String qualifiedPath) {
        return repository.getConversationByParticipantsIdString(qualifiedPath);
    }

    public Boolean getConversationFlag(String conversationId) {
        return repository.getConversationFlag(conversationId);
    }

    public void archiveConversation(String conversationId) {
        repository.archiveConversation(conversationId);
    }

    public void unarchiveConversation(String conversationId) {
        repository.unarchiveConversation(conversationId);
    }

    public void updateRootStore(String rootStore) {

        String userId = SdkHelpers.getUserId(appContext);
        String deviceId = SdkHelpers.getDeviceId(appContext);

        // Overwrites the root store for this device's user id and device id; getRootStore reads it
        // back.
        repository.updateRootStore(userId, deviceId, rootStore);
    }
}

/*
 * Declares the client contract the UI layer calls for sessions, connection and foreground state,
 * conversations, messages and their parts, file transfers and call history. Lists come back as
 * ItemList or, for messages, as the ObservableList subtype. Observer registration and change
 * notification for conversations take a Boolean groups flag. Some setters return the ChatClient
 * itself so that calls can be chained.
 */
package im.ananse.sdk.ui.api;

import android.net.Uri;

import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.listeners.PlaybackListener;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.ConversationOptions;
import im.ananse.sdk.ui.messages.FileTransfer;
import im.ananse.sdk.ui.messages.HistoryItem;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessageOptions;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.messages.Request;

import java.io.InputStream;
import java.util.List;

public interface ChatClient {

    public static enum Audience {
        ALL_MY_DEVICES,
        ALL_PARTICIPANTS
    }

    void notifyConversationsChanged(Boolean groups);
    /**
     * Returns the client itself, so storing the session can be followed by further calls such as
     * setListener in one chain.
     */
    ChatClient saveUserSession(String userId, String username, String name, String email, String avatarUrl, String accessToken);
    ItemList<Conversation> queryConversations(int mode);
    ItemList<HistoryItem> getCallHistory();
    void enterForeground();
    ChatClient reset();
    void refresh();
    void register();
    ChatClient setListener(PlaybackListener listener);
    void downloadMessagePart(String messageId, String messagePartId, int mode);
    User getAuthenticatedUser();
    User getIdentity(String userId);
    Conversation getConversation(String conversationId);
    String getUserId();
    Item openAttachment(Uri uri);
    void registerConversationObserver(Boolean groups);
    void unregisterConversationObserver(Boolean groups);
    Boolean isConnected();
    void unregister();
    void leaveForeground();
    ItemList<FileTransfer> getFileTransfers();
    Conversation newConversation(String participantId, ConversationOptions options, List<String> participantIdList);
    MessagePart createPartFromBytes(String mimeType, byte[] data);
    /**
     * Like createPartFromBytes, but it also carries a local URL and an explicit size for the data.
     */
    MessagePart createPartFromBytesWithType(String mimeType, byte[] data, String localUrl, long size);
    MessagePart createPartFromStream(String fileName, InputStream stream, long size);
    MessagePart getPart(String partId);



    void addEventListener(PlaybackListener listener);
    /**
     * The latest message of the conversation.
     */
    Message getMessage(String conversationId);
    MessagePart createTextPart(String text);
    void sendMessage(Message message);
    void resendMessage(Message  message, Integer metadata);
    /**
     * Returns a live message list; the callback is the same Request.Callback type that
     * ItemList.setCallback accepts.
     */
    ObservableList<Message> observeMessages(Request.Callback callback);
    /**
     * Builds a message from any number of parts, zero included; the overload below also takes
     * MessageOptions.
     */
    Message newMessage(MessagePart... parts);
    Message newMessage(MessageOptions options, MessagePart... parts);

    void deleteMessage(Message message, Integer metadata);
    MessagePart createPartFromText(String participantId, String localUrl, String action);
}

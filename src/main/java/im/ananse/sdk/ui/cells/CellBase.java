package im.ananse.sdk.ui.cells;

import android.content.Context;
import android.util.Log;

import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.util.LayerAtlasLogger;

/**
 * The base of all <code>IMessage</code> factory options and effects
 */
public abstract class CellBase {

    private Context context;
    private ChatClient client;
    private UserStore provider;
    private Conversation conversation;
    private SendFilter sendFilter;

    /**
     * Must run before send, which calls through the client stored here.
     */
    public void init(Context context, ChatClient client, UserStore provider) {
        this.context = context;
        this.client = client;
        this.provider = provider;
    }

    /**
     * Returns this, so a filter and a conversation can be set in one chain.
     */
    public CellBase setSendFilter(SendFilter instance) {
        sendFilter = instance;
        return this;
    }

    /**
     * Call to execute filter and send message to the conversation if allowed
     *
     * @param message the message to send
     */
    protected boolean send(Message message) {
        boolean result;
        // With no filter, every message goes out. A filter returning false stops the message
        // before it is attached to the conversation or handed to the client.
        if (sendFilter != null && !sendFilter.allow(this, client, provider, conversation, message)) {
            // The level check avoids building the log string when verbose logging is off.
            if (LayerAtlasLogger.isLoggable(Log.VERBOSE)) {
                LayerAtlasLogger.logVerbose("IMessage sending aborted by " + getClass().getSimpleName());
            }
            result = false;
        } else {
            // The conversation is set on the message before sending, so the client receives its
            // id. setConversation must have been called first, or getId throws on null.
            message.setConversation(conversation);
            message.setConvId(conversation.getId());
            client.sendMessage(message);
            if (LayerAtlasLogger.isLoggable(Log.VERBOSE)) {
                LayerAtlasLogger.logVerbose("IMessage sent by " + getClass().getSimpleName());
            }
            result = true;
        }
        return result;
    }

    /**
     * Set the conversation associated with this cell action
     *
     * @param conversation the conversation this action will attach
     */
    public CellBase setConversation(Conversation conversation) {
        this.conversation = conversation;
        return this;
    }

    protected Context getContext() {
        return context;
    }

    protected ChatClient getClient() {
        return client;
    }

    protected UserStore getProvider() {
        return provider;
    }

    /**
     * Interface to implement optional filtering of outbound messages
     */
    public interface SendFilter {
        /**
         * Return true to allow the message to send
         *
         * @return true to allow the message to send
         */
        boolean allow(CellBase cell, ChatClient client, UserStore provider, Conversation conversation, Message composerMessage);
    }

}

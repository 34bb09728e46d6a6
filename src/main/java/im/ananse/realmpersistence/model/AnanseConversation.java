/*
 * Gives conversations a usable starting state and passes metadata key-path removal on to the
 * conversation's own metadata object, while every instance reports itself as not deleted.
 */
package im.ananse.realmpersistence.model;

import android.support.annotation.Keep;

import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.ConversationMetadata;
import im.ananse.sdk.ui.messages.Extras;

import java.util.ArrayList;

@Keep
public class AnanseConversation extends Conversation
{
    /**
     * A new conversation starts with an empty participant list and fresh metadata, so neither is
     * null, and with isAxolotlInitial false.
     */
    public AnanseConversation()
    {
        this.participantIds = new ArrayList<>();
        this.metadata = new ConversationMetadata();
        this.isAxolotlInitial = false;
    }

    @Override
    public void removeMetadataAtKeyPath(String keyPath) {
        metadata.removeAtKeyPath(keyPath);
    }

    @Override
    public void putMetadata(Extras metadata, boolean deleteExisting) {

    }

    @Override
    public boolean isDeleted() {
        return false;
    }

    @Override
    public void delete(ChatClient.Audience audience) {

    }

}

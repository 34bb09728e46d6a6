/*
 * Provides messages that start unread when built empty, or as locally sent ones built from options
 * and parts, plus a content URI under a given authority.
 */
package im.ananse.realmpersistence.model;

import android.net.Uri;
import android.support.annotation.Keep;

import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessageOptions;
import im.ananse.sdk.ui.messages.MessagePart;

import java.util.Date;
import java.util.List;
import java.util.UUID;

@Keep
public class AnanseMessage extends Message
{
    /**
     * A message built empty starts unread until markAsRead is called.
     */
    public AnanseMessage()
    {
        super();
        this.mIsRead = false;
    }

    /**
     * Builds an outgoing message: a random UUID string as its id, the current time as its send
     * time, and marked both sent and read.
     */
    public AnanseMessage(MessageOptions messageOptions, List<MessagePart> parts) {
        this.messageId = UUID.randomUUID().toString();
        this.messageParts = parts;
        this.messageOptions = messageOptions;
        this.sentAt = new Date();
        this.mIsSent = true;
        this.mIsRead = true;
    }

    public static Uri getContentUri(String authority) {
        return Uri.parse("content://" + authority + "/message");
    }

    @Override
    public void markAsRead() {
        this.mIsRead = true;
    }

    /**
     * No per-recipient status is kept here, so callers always get null.
     */
    @Override
    public Message.MessageStatus getRecipientStatus(String recipientId) {
        return null;
    }

    @Override
    public void delete(ChatClient.Audience audience) {

    }
}

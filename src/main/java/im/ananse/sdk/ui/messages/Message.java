/*
 * Abstract chat message model that is written both by Java serialization and by Jackson JSON. The
 * annotations choose which fields travel in JSON, and Java serialization drops the transient
 * fields. Subclasses supply deletion, marking as read and the per-user status lookup. This class
 * holds the data, the boxed read, sent and complete flags, and a mutable map of recipient
 * statuses. Equality rests on the message id, which is never part of JSON, so a parsed message
 * needs setId before it is compared.
 */
package im.ananse.sdk.ui.messages;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.api.Item;
import im.ananse.sdk.ui.contacts.User;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unknown JSON keys are skipped when reading. Null fields are left out when writing, so a message
 * with no command has no "command" key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class Message implements Item, Serializable {
    /**
     * Appears in JSON under the key "gconvid".
     */
    @JsonProperty("gconvid")
    protected String convId;
    /**
     * Transient and ignored, so neither Java serialization nor JSON carries the conversation. It
     * must be set again after the message is restored.
     */
    @JsonIgnore
    protected transient Conversation conversation;
    /**
     * Kept out of JSON, so after parsing it stays null until setId is called.
     */
    @JsonIgnore
    protected String messageId;
    /**
     * Written under the JSON key "type" rather than the field name.
     */
    @JsonProperty("type")
    protected MessageType messageType;
    @JsonProperty("messageParts")
    protected List<MessagePart> messageParts;
    @JsonProperty("command")
    protected String command;
    @JsonIgnore
    protected String mDeviceId;

    @JsonIgnore
    protected MessageOptions messageOptions;
    /**
     * Not written to JSON, so a parsed message has no server id until setServerId is called.
     */
    @JsonIgnore
    protected String serverId;
    @JsonProperty("sentAt")
    protected Date sentAt;
    @JsonProperty("participants")
    protected List<String> participants;
    /**
     * Transient, so the sender is null after Java deserialization and must be set again.
     */
    @JsonIgnore
    protected transient User mSender;
    /**
     * Transient, so this message's own status is null after Java deserialization.
     */
    @JsonIgnore
    protected transient MessageStatus status;
    /**
     * Each flag is boxed and starts as null. JSON never fills them, because all three are ignored
     * there.
     */
    @JsonIgnore
    protected Boolean mIsRead;
    @JsonIgnore
    protected Boolean mIsSent;
    @JsonIgnore
    protected Boolean mIsComplete;
    @JsonIgnore
    protected Date updatedAt;
    /**
     * Transient, so it comes back null after Java deserialization, because field initializers do
     * not run then.
     */
    @JsonIgnore
    protected transient Map<String, MessageStatus> recipientStatus = new HashMap<>();

    /**
     * Deletes the message.
     *
     * @param audience the audience the deletion applies to
     */
    @JsonIgnore
    public abstract void delete(ChatClient.Audience audience);

    @Override
    public boolean equals(Object message) {
        // Any object that is not a Message, null included, is unequal before the id is read.
        if (!(message != null && (message instanceof Message))) {
            return false;
        } else {
            // Compares message ids only, so this.messageId must be non-null.
            return this.messageId.equals(((Message) message).getId());
        }
    }

    public String getCommand() {
        return command;
    }

    public String getConvId() {
        return convId;
    }

    /**
     * If set, returns the Conversation that this {@link Message} is attached to, else returns null;
     *
     * @return {@link Conversation}
     */
    @JsonIgnore
    public Conversation getConversation() {
        return conversation;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    @JsonIgnore
    public String getId() {
        return messageId;
    }

    /**
     * Returns the list itself, not a copy. It is null until setMessageParts or JSON fills it.
     * VideoCellParts and VideoCellPresenter read parts by position, so the order of this list
     * decides how the message is shown.
     */
    public List<MessagePart> getMessageParts() {
        return messageParts;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    /**
     * Gets the options associated with the message.
     *
     * @return messageOptions The Options associated with the message.
     */
    @JsonIgnore
    public MessageOptions getOptions() {
        return messageOptions;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<String> getParticipants() {
        return participants;
    }

    /**
     * Get the recipient status of this {@link Message} for the input user identifier
     *
     * @param userId user identifier
     * @return {@link MessageStatus}
     */
    @JsonIgnore
    public abstract MessageStatus getRecipientStatus(String userId);

    /**
     * Gets the recipient status of this {@link Message}
     *
     * @return {@link Map}
     */
    @JsonIgnore
    public Map<String, MessageStatus> getRecipientStatus() {
        // Returns the live map; the caller's changes show up in this message.
        return recipientStatus;
    }

    /**
     * User who sent this message.
     *
     * @return User
     */
    @JsonIgnore
    public User getSender() {
        return mSender;
    }

    public Date getSentAt() {
        return sentAt;
    }

    @JsonIgnore
    public String getServerId() {
        return serverId;
    }

    @JsonIgnore
    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Checks whether this message is completed
     *
     * @return boolean
     */
    @JsonIgnore
    public boolean isComplete() {
        // Unboxes mIsComplete, so setIsComplete must have been called first.
        return mIsComplete;
    }

    /**
     * True if the message was read
     *
     * @return boolean
     */
    @JsonIgnore
    public boolean isRead() {
        // Unboxes mIsRead, so setRead must have been called first.
        return mIsRead;
    }

    /**
     * True if the message was sent
     *
     * @return boolean
     */
    @JsonIgnore
    public boolean isSent() {
        // Unboxes mIsSent, so setIsSent must have been called first.
        return mIsSent;
    }

    @JsonIgnore
    public abstract void markAsRead();

    public void setCommand(String command) {
        this.command = command;
    }

    public void setConvId(String convId) {
        this.convId = convId;
    }

    /**
     * Sets the {@link Conversation} this {@link Message} is part of
     *
     * @param conversation Conversation to attach to this message
     */
    @JsonIgnore
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public void setDeviceId(String mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    @JsonIgnore
    public void setId(String messageId) {
        this.messageId = messageId;
    }

    @JsonIgnore
    public void setIsComplete(Boolean isComplete) {
        // Takes a Boolean, so null is accepted and leaves isComplete with nothing to unbox.
        this.mIsComplete = isComplete;
    }

    @JsonIgnore
    public void setIsSent(Boolean isSent) {
        this.mIsSent = isSent;
    }

    public void setMessageParts(List<MessagePart> messageParts) {
        // Keeps the given list itself, so later changes to that list change this message's parts.
        this.messageParts = messageParts;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    @JsonIgnore
    public void setOptions(MessageOptions messageOptions) {
        this.messageOptions = messageOptions;
    }

    public void setParticipants(List<String> participants) {
        this.participants = participants;
    }

    /**
     * Set the read Boolean on the {@link Message}
     *
     * @param isRead Boolean status value to be set
     */
    public void setRead(boolean isRead) {
        // The primitive is boxed into mIsRead, so after any call isRead never meets a null.
        this.mIsRead = isRead;
    }

    /**
     * Sets the recipient status for the given user identifier for this {@link Message}
     *
     * @param userId User identifier
     * @param status {@link MessageStatus}
     */
    @JsonIgnore
    public void setRecipientStatus(String userId, MessageStatus status) {
        // Replaces any earlier status held for the same user.
        recipientStatus.put(userId, status);
    }

    @JsonIgnore
    public void setRecipientStatus(Map<String, MessageStatus> status) {
        // Keeps the given map itself, so later single-user updates write into the caller's map.
        recipientStatus = status;
    }

    @JsonIgnore
    public void setSender(User sender) {
        this.mSender = sender;
    }

    public void setSentAt(Date sentAt) {
        this.sentAt = sentAt;
    }

    @JsonIgnore
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    @JsonIgnore
    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Used both for this message's own status and for each recipient's entry in recipientStatus.
     */
    public enum MessageStatus {
        PENDING,
        SENT,
        DELIVERED,
        SENT_FAILED,
        DELIVERED_FAILED,
        READ,
        OK,
        FETCHING,
        ERROR
    }
}

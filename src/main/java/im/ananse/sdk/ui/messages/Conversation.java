package im.ananse.sdk.ui.messages;

import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.api.Item;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Base class for conversations. Two conversations are equal when their ids are equal, so id must
 * be set before comparing them.
 */
public abstract class Conversation implements Item, Serializable {
    /**
     * Values for type: a normal conversation or an invitation.
     */
    public static final Integer CONVERSATION = 1;
    public static final Integer INVITATION = 2;

    protected String avatarFilePath;
    protected String id;

    protected Integer invitationStatus;

    protected Message lastMessage;
    protected Extras metadata;
    protected boolean isArchived;
    protected boolean isAxolotlInitial;
    protected boolean isGroup;
    protected boolean isVerified;
    protected ConversationOptions options;
    protected Integer notificationId;

    protected List<String> participantIds;
    /**
     * Kept apart from participantIds; none of these setters keeps the two in step.
     */
    protected String participantsIdString;
    protected String title;
    protected Integer type;
    protected Integer unreadCount;

    /**
     * Adds new participants to the conversation.
     *
     * @param participantIds the list of participants to be added
     */
    public void addParticipants(List<String> participantIds) {
        // Appends to the held list, so participantIds must already be non-null and modifiable.
        // Duplicates are not filtered out.
        this.participantIds.addAll(participantIds);
    }

    /**
     * Adds new participants to the conversation.
     *
     * @param participantIds the array of participants to be added
     */
    public void addParticipants(String... participantIds) {
        // Arrays.asList wraps the varargs array, and addAll then copies its entries into the held
        // list.
        addParticipants(Arrays.asList(participantIds));
    }

    /**
     * Deletes the conversation.
     *
     * @param audience the audience the deletion applies to
     */
    public abstract void delete(ChatClient.Audience audience);

    @Override
    public boolean equals(Object conversation) {
        if (!(conversation != null && (conversation instanceof Conversation))) {
            return false;
        } else {
            // Compares ids only, so this.id must be non-null. If the other conversation has a null
            // id, the result is simply false.
            return this.id.equals(((Conversation) conversation).getId());
        }
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * Gets the file path of avatar image of the conversation.
     *
     * @return The file path of avatar image of the conversation
     */
    public String getAvatarFilePath() {
        return avatarFilePath;
    }

    /**
     * Gets the identifier of the conversation.
     *
     * @return The identifier of the conversation
     */
    public String getId() {
        return id;
    }

    /**
     * The invitation status of this conversation.
     *
     * @return invitation status
     */
    public Integer getInvitationStatus() {
        return invitationStatus;
    }

    /**
     * Gets the last message sent to or received in the conversation.
     *
     * @return the last message from the conversation
     */
    public Message getLastMessage() {
        return lastMessage;
    }

    /**
     * Gets the metadata of conversation.
     *
     * @return The conversation's metadata object
     */
    public Extras getMetadata() {
        return metadata;
    }

    /**
     * Gets the notification identifier of the conversation.
     *
     * @return The notification identifier
     */
    public Integer getNotificationId() {
        return notificationId;
    }

    /**
     * Gets the list of participants identifiers of the conversation.
     *
     * @return The participants identifiers of the conversation
     */
    public List<String> getParticipants() {
        // Returns the held list itself, so changes made by the caller alter this conversation.
        return participantIds;
    }

    public String getParticipantsIdString() {
        return participantsIdString;
    }

    /**
     * Gets the title of conversation.
     *
     * @return The title of conversation
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets the type of conversation.
     *
     * @return The type of conversation
     */
    public Integer getType() {
        return type;
    }

    /**
     * Gets the number of unread messages in the conversation.
     *
     * @return number of unread messages in the conversation
     */
    public Integer getUnreadCount() {
        return unreadCount;
    }

    /**
     * Retrieves if conversation is set as archived.
     *
     * @return determines if the conversation is archived
     */
    public boolean isArchived() {
        return isArchived;
    }

    /**
     * Tells if it is the initial message of Axolotl conversation.
     */
    public boolean isAxolotlInitial() {
        return isAxolotlInitial;
    }

    /**
     * Retrieves if conversation has been deleted.
     *
     * @return determines if the conversation has been deleted
     */
    public abstract boolean isDeleted();

    /**
     * Tells if it is a group conversation.
     */
    public boolean isGroup() {
        return isGroup;
    }

    public boolean isVerified() {
        return isVerified;
    }

    /**
     * Creates or updates the metadata object metadata.
     *
     * @param metadata   the keys and values to be added or updated
     * @param remoteSync the sync flag passed along with the metadata
     */
    public abstract void putMetadata(Extras metadata, boolean remoteSync);

    /**
     * Creates or updates the metadata value for the given key path.
     *
     * @param keyPath       The key path
     * @param extraMetadata Value to add as metadata
     */
    public void putMetadataAtKeyPath(String keyPath, String extraMetadata) {
        metadata.getExtraOr(keyPath, extraMetadata);
    }

    /**
     * Remove key specified by key path in metadata object.
     *
     * @param keyPath The key path
     */
    public abstract void removeMetadataAtKeyPath(String keyPath);

    public void removeParticipants(List<String> participantIds) {

    }

    public void removeParticipants(String... participantIds) {
        removeParticipants(Arrays.asList(participantIds));
    }

    /**
     * Sets whether this conversation is archived.
     */
    public void setArchived(boolean isArchived) {
        this.isArchived = isArchived;
    }

    /**
     * Sets the file path of avatar image of the conversation.
     *
     * @param avatarFilePath The file path of avatar image of the conversation
     */
    public void setAvatarFilePath(String avatarFilePath) {
        this.avatarFilePath = avatarFilePath;
    }

    /**
     * Sets the flag which denotes whether this is the initial message of Axolotl conversation.
     */
    public void setAxolotlInitial(boolean axolotlInitial) {
        this.isAxolotlInitial = axolotlInitial;
    }

    /**
     * Set the flag which denotes whether this is a group conversation.
     */
    public void setGroup(boolean group) {
        this.isGroup = group;
    }

    /**
     * Sets the identifier of the conversation.
     *
     * @param id The identifier of the conversation
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Sets the invitation status of conversation.
     *
     * @param invitationStatus invitation status
     */
    public void setInvitationStatus(Integer invitationStatus) {
        this.invitationStatus = invitationStatus;
    }

    /**
     * Sets the last message for current conversation.
     *
     * @param lastMessage
     */
    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * Sets the notification identifier of the conversation.
     *
     * @param notificationId The notification identifier of the conversation
     */
    public void setNotificationId(Integer notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * Sets conversation options
     */
    public void setOptions(ConversationOptions options) {
        this.options = options;
    }

    /**
     * Set participants of current conversation.
     */
    public void setParticipants(List<String> participants) {
        // Clears and refills the held list rather than replacing it, so lists returned earlier by
        // getParticipants see the change. If the argument is that same list, clearing it first
        // leaves it empty.
        this.participantIds.clear();
        this.participantIds.addAll(participants);
    }

    public void setParticipantsIdString(String participantsIdString) {
        this.participantsIdString = participantsIdString;
    }

    /**
     * Sets the title of the conversation.
     *
     * @param title The title of the conversation
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets the type of conversation.
     *
     * @param type The type of conversation
     */
    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Sets the unread count for current conversation.
     *
     * @param unreadCount
     */
    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }
}

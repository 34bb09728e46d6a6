/*
 * Declares the realmGet$/realmSet$ accessor pairs for a conversation record: title, avatar path,
 * participant list, linked last message, creation and update dates, boolean flags and integer
 * counters.
 */
package io.realm;

import im.ananse.realmpersistence.model2.MessageRecord;
import im.ananse.realmpersistence.model2.ParticipantRecord;

import java.util.Date;

/**
 * Accessor contract for a conversation record. Flags and counters are boxed, so every such getter
 * may return null. Id has no setter here.
 */
public interface RealmConversationRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$avatarFilePath();
    public void realmSet$avatarFilePath(String value);
    /**
     * Participants are handled as a RealmList of ParticipantRecord, while the last message is a
     * single MessageRecord reference; the participant ids have their own String accessor pair just
     * below.
     */
    public RealmList<ParticipantRecord> realmGet$participants();
    public void realmSet$participants(RealmList<ParticipantRecord> value);
    public String realmGet$participantsIdString();
    public void realmSet$participantsIdString(String value);
    public MessageRecord realmGet$lastMessage();
    public void realmSet$lastMessage(MessageRecord value);
    public Boolean realmGet$isArchived();
    public void realmSet$isArchived(Boolean value);
    public Boolean realmGet$isGroup();
    public void realmSet$isGroup(Boolean value);
    public Boolean realmGet$isVerified();
    public void realmSet$isVerified(Boolean value);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    public Date realmGet$updatedAt();
    public void realmSet$updatedAt(Date value);
    /**
     * Unboxing a null result from these Integer getters straight into an int throws
     * NullPointerException, so callers check before converting.
     */
    public Integer realmGet$unreadCount();
    public void realmSet$unreadCount(Integer value);
    public Boolean realmGet$isAxolotlInitial();
    public void realmSet$isAxolotlInitial(Boolean value);
    public Integer realmGet$invitationStatus();
    public void realmSet$invitationStatus(Integer value);
    public Integer realmGet$type();
    public void realmSet$type(Integer value);
    public Integer realmGet$notificationId();
    public void realmSet$notificationId(Integer value);
}

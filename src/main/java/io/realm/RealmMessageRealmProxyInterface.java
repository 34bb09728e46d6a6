package io.realm;

import im.ananse.realmpersistence.model2.Conversation;
import im.ananse.realmpersistence.model2.Device;
import im.ananse.realmpersistence.model2.MessagePart;
import im.ananse.realmpersistence.model2.ParticipantRecord;
import im.ananse.realmpersistence.model2.RecipientStatusRecord;

import java.util.Date;

/**
 * Accessors for a message. id has only a getter. The two list fields have getters but no setters
 * here, so changes to them go through the returned RealmList.
 */
public interface RealmMessageRealmProxyInterface {
    RealmList<RecipientStatusRecord> getRecipientStatuses();
    void setConversation2(Conversation conversation2);
    void setDevice2(Device device2);
    void setSender2(ParticipantRecord sender2);
    void setServerId(String serverId);
    void setIsSent(Boolean isSent);
    void setMessageType(String messageType);
    void setSentAt2(Date sentAt2);
    void setIsDeleted(Boolean isDeleted);
    void setCreatedAt(Date createdAt);
    void setIsComplete(Boolean isComplete);
    void setUpdatedAt(Date updatedAt);
    void setIsRead(Boolean isRead);
    String getId();
    String getServerId();
    RealmList<MessagePart> getMessageParts();
    Date getSentAt2();
    Date getCreatedAt();
    Date getUpdatedAt();
    Boolean getIsSent();
    Boolean getIsDeleted();
    Boolean getIsComplete();
    Boolean getIsRead();
    String getMessageType();
    Conversation getConversation2();
    ParticipantRecord getSender2();
    Device getDevice2();
}

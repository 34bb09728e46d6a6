/*
 * Lists the accessors of a stored message, all named with realmGet$ and realmSet$ prefixes. Server
 * id, timestamps, flags, message type and the single links conversation, sender and device each
 * have a getter and a setter. id, messageParts and recipientStatuses can only be read, and the
 * last two return RealmList collections. The flags are Boolean objects, so each can be null as
 * well as true or false.
 */
package io.realm;

import im.ananse.realmpersistence.model2.ConversationRecord;
import im.ananse.realmpersistence.model2.DeviceRecord;
import im.ananse.realmpersistence.model2.MessagePartRecord;
import im.ananse.realmpersistence.model2.ParticipantRecord;
import im.ananse.realmpersistence.model2.RecipientStatusRecord;

import java.util.Date;

public interface RealmMessageRealmProxyInterface {
    String realmGet$id();
    String realmGet$serverId();
    void realmSet$serverId(String value);
    RealmList<MessagePartRecord> realmGet$messageParts();
    Date realmGet$sentAt();
    void realmSet$sentAt(Date value);
    Date realmGet$createdAt();
    void realmSet$createdAt(Date value);
    Date realmGet$updatedAt();
    void realmSet$updatedAt(Date value);
    Boolean realmGet$isSent();
    void realmSet$isSent(Boolean value);
    Boolean realmGet$isDeleted();
    void realmSet$isDeleted(Boolean value);
    Boolean realmGet$isComplete();
    void realmSet$isComplete(Boolean value);
    Boolean realmGet$isRead();
    void realmSet$isRead(Boolean value);
    String realmGet$messageType();
    void realmSet$messageType(String value);
    ConversationRecord realmGet$conversation();
    void realmSet$conversation(ConversationRecord value);
    ParticipantRecord realmGet$sender();
    void realmSet$sender(ParticipantRecord value);
    DeviceRecord realmGet$device();
    void realmSet$device(DeviceRecord value);
    RealmList<RecipientStatusRecord> realmGet$recipientStatuses();
}

/*
 * Stores a message recipient's delivery status as a Realm database row, linking the participant, a
 * device record and the recipient's id. Participant and recipientId go through realmGet$ and
 * realmSet$ accessors that Realm's proxy can override, and the constructor injects the proxy
 * context first.
 */
package im.ananse.realmpersistence.model2;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class RecipientStatusRecord extends RealmObject {
    /**
     * A link to another Realm object, so it points at that participant's row.
     */
    private ParticipantRecord participant;
    /**
     * Written and read only through realmSet$recipient and realmGet$recipient.
     */
    private DeviceRecord recipient;
    private String recipientId;
    private String status;

    /**
     * Injects the context before any accessor runs, as proxy access needs it.
     */
    public RecipientStatusRecord() {
        // Realm proxies need their object context set up on creation.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads through realmGet$participant so a managed object returns the linked row from the
     * database.
     */
    public ParticipantRecord getParticipant() {
        return realmGet$participant();
    }

    public void setParticipant(ParticipantRecord participant) {
        realmSet$participant(participant);
    }

    /**
     * Stored as a plain string beside the participant link.
     */
    public void setRecipientId(String recipientId) {
        realmSet$recipientId(recipientId);
    }

    public String getRecipientId() {
        return realmGet$recipientId();
    }

    public void realmSet$recipient(DeviceRecord recipient) {
        this.recipient = recipient;
    }

    public void realmSet$participant(ParticipantRecord participant) {
        this.participant = participant;
    }

    public void realmSet$recipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public ParticipantRecord realmGet$participant() {
        return participant;
    }

    public DeviceRecord realmGet$recipient() {
        return recipient;
    }

    public String realmGet$recipientId() {
        return recipientId;
    }

    /**
     * Reads and writes the status field directly rather than through a realmGet$ or realmSet$
     * accessor.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

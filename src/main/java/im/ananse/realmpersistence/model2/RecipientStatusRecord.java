package im.ananse.realmpersistence.model2;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm row tying a recipient id to its participant and device. Accessors go through the interface
 * methods so a Realm proxy can override them.
 */
public class RecipientStatusRecord extends RealmObject {
    private ParticipantRecord participant;
    /**
     * Written and read only through a(DeviceRecord) and d().
     */
    private DeviceRecord recipient;
    private String recipientId;
    private String status;

    public RecipientStatusRecord() {
        // Realm proxies need their object context set up on creation.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public ParticipantRecord getParticipant() {
        return c();
    }

    public void setParticipant(ParticipantRecord participant) {
        b(participant);
    }

    public void setRecipientId(String recipientId) {
        b(recipientId);
    }

    public String getRecipientId() {
        return e();
    }

    public void a(DeviceRecord recipient) {
        this.recipient = recipient;
    }

    public void b(ParticipantRecord participant) {
        this.participant = participant;
    }

    public void b(String recipientId) {
        this.recipientId = recipientId;
    }

    public ParticipantRecord c() {
        return participant;
    }

    public DeviceRecord d() {
        return recipient;
    }

    public String e() {
        return recipientId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

package im.ananse.realmpersistence.model2;

import io.realm.RealmObject;
import io.realm.RealmRecipientStatusRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm row tying a recipient id to its participant and device. Accessors go through the interface
 * methods so a Realm proxy can override them.
 */
public class RecipientStatusRecord extends RealmObject implements RealmRecipientStatusRealmProxyInterface {
    private ParticipantRecord participant;
    /**
     * Written and read only through a(Device) and d().
     */
    private Device recipient;
    private String recipientId;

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

    @Override
    public void a(Device recipient) {
        this.recipient = recipient;
    }

    @Override
    public void b(ParticipantRecord participant) {
        this.participant = participant;
    }

    @Override
    public void b(String recipientId) {
        this.recipientId = recipientId;
    }

    @Override
    public ParticipantRecord c() {
        return participant;
    }

    @Override
    public Device d() {
        return recipient;
    }

    @Override
    public String e() {
        return recipientId;
    }
}

package im.ananse.realmpersistence.model2;

import io.realm.RealmEncryptedMessageRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Stored encrypted message. The cipher text and initialization vector are kept as separate
 * strings, with lists of recipients and of those delivered to.
 */
public class EncryptedMessage2 extends RealmObject implements RealmEncryptedMessageRealmProxyInterface {

    /**
     * The id is the primary key and must be unique among stored encrypted messages.
     */
    @PrimaryKey
    private String id;

    /**
     * serverId is a boxed Long and stays null until a value is set.
     */
    private Long serverId;
    private String cipherText;
    private Date sentAt;
    private String initVector;

    private RealmList<StringRecord> recipients;
    private RealmList<StringRecord> deliveredTo;

    public EncryptedMessage2() {
        // Managed Realm proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).f_();
        }
    }

    public String getId() {
        return g();
    }

    /**
     * c and d are overloaded on RealmList and String. c(RealmList) writes recipients and c(String)
     * writes cipherText, so the setter's parameter type alone picks the field.
     */
    public void setRecipients(RealmList<StringRecord> recipients) {
        c(recipients);
    }

    public void setCipherText(String cipherText) {
        c(cipherText);
    }

    public void setSentAt(Date sentAt) {
        b(sentAt);
    }

    public String getCipherText() {
        return i();
    }

    public void setDeliveredTo(RealmList<StringRecord> deliveredTo) {
        d(deliveredTo);
    }

    public void setInitVector(String initVector) {
        d(initVector);
    }

    public Date getSentAt() {
        return j();
    }

    public String getInitVector() {
        return k();
    }

    public RealmList<StringRecord> getRecipients() {
        return l();
    }

    public RealmList<StringRecord> getDeliveredTo() {
        return m();
    }

    @Override
    public void a(Long serverId) {
        this.serverId = serverId;
    }

    @Override
    public void b(Date sentAt) {
        this.sentAt = sentAt;
    }

    @Override
    public void c(RealmList recipients) {
        this.recipients = recipients;
    }

    @Override
    public void c(String cipherText) {
        this.cipherText = cipherText;
    }

    @Override
    public void d(RealmList deliveredTo) {
        this.deliveredTo = deliveredTo;
    }

    @Override
    public void d(String initVector) {
        this.initVector = initVector;
    }

    @Override
    public String g() {
        return this.id;
    }

    @Override
    public Long h() {
        return this.serverId;
    }

    @Override
    public String i() {
        return this.cipherText;
    }

    @Override
    public Date j() {
        return this.sentAt;
    }

    @Override
    public String k() {
        return this.initVector;
    }

    @Override
    public RealmList l() {
        return this.recipients;
    }

    @Override
    public RealmList m() {
        return this.deliveredTo;
    }
}

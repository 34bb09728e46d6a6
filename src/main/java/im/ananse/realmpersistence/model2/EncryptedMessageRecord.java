/*
 * Persists one encrypted message as a Realm object keyed by id. It holds cipher text and
 * initialization vector strings, send and create times, a conversation id, and three StringRecord
 * lists for receivers, delivery and devices. Several public accessors are aliases. setRecipients
 * and setReceivers both write receivers, getRecipients and getReceivers both read it, and
 * setCipherText and setEncryptedMessage both write encryptedMessage. Each alias reaches its field
 * through a single short-named method, so changing that method changes every alias at once.
 */
package im.ananse.realmpersistence.model2;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Stored encrypted message. The cipher text and initialization vector are kept as separate
 * strings, with lists of recipients and of those delivered to.
 */
public class EncryptedMessageRecord extends RealmObject {

    /**
     * The id is the primary key and must be unique among stored encrypted messages.
     */
    @PrimaryKey
    private String id;

    /**
     * serverId is a boxed Long and stays null until a value is set.
     */
    private Long serverId;
    /**
     * Holds the cipher text. getCipherText and getEncryptedMessage both return it through i().
     */
    private String encryptedMessage;
    private Date sentAt;
    private String initVector;

    /**
     * None of the three lists is created here, so on an object made with new each list is null
     * until its setter runs.
     */
    private RealmList<StringRecord> receivers;
    private RealmList<StringRecord> deliveredTo;
    private RealmList<StringRecord> devices;
    private Date createdAt;
    private String conversationId;

    /**
     * When built with new, this is not a proxy, so no context is injected and all fields keep
     * their defaults.
     */
    public EncryptedMessageRecord() {
        // Managed Realm proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * getId reads id through g(). No method in this class writes id.
     */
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

    /**
     * a(Long) is the only writer of serverId and h() its only reader. No get/set pair is named for
     * it, and a(null) clears it back to null.
     */
    public void a(Long serverId) {
        this.serverId = serverId;
    }

    public void b(Date sentAt) {
        this.sentAt = sentAt;
    }

    /**
     * The parameter is a raw RealmList, so the element type is not checked at this call. The typed
     * public setters are what restrict callers to RealmList<StringRecord>.
     */
    public void c(RealmList recipients) {
        this.receivers = recipients;
    }

    public void c(String cipherText) {
        this.encryptedMessage = cipherText;
    }

    public void d(RealmList deliveredTo) {
        this.deliveredTo = deliveredTo;
    }

    public void d(String initVector) {
        this.initVector = initVector;
    }

    public String g() {
        return this.id;
    }

    public Long h() {
        return this.serverId;
    }

    public String i() {
        return this.encryptedMessage;
    }

    public Date j() {
        return this.sentAt;
    }

    public String k() {
        return this.initVector;
    }

    public RealmList l() {
        return this.receivers;
    }

    public RealmList m() {
        return this.deliveredTo;
    }

    public String getEncryptedMessage() {
        return i();
    }

    public void setEncryptedMessage(String encryptedMessage) {
        c(encryptedMessage);
    }

    public RealmList<StringRecord> getReceivers() {
        return l();
    }

    public void setReceivers(RealmList<StringRecord> receivers) {
        c(receivers);
    }

    public RealmList<StringRecord> getDevices() {
        return devices;
    }

    public void setDevices(RealmList<StringRecord> devices) {
        this.devices = devices;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }
}

package im.ananse.realmpersistence.model2;

import io.realm.RealmList;
import io.realm.RealmMessageRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * One stored message. Public accessors delegate to interface methods so a managed proxy can
 * override them against the Realm row.
 */
public class Message2 extends RealmObject implements RealmMessageRealmProxyInterface {

    /**
     * The id is the primary key and must be unique across stored messages.
     */
    @PrimaryKey
    private String id;

    /**
     * Indexed to speed up queries on conversationId and on sentAt.
     */
    @Index
    private String conversationId;

    private RealmList<MessagePart> parts;

    @Index
    private Date sentAt;
    private Date deliveredAt;
    private Date readAt;
    /**
     * All flags are boxed Booleans, so each may be null, meaning unset.
     */
    private Boolean sent;
    private Boolean delivered;
    private Boolean encrypted;
    private Boolean deleted;

    private String body;

    /**
     * The conversation is stored both as a link here and as the plain conversationId string. The
     * two setters are independent, so each must be set separately.
     */
    private Conversation conversation;
    private ParticipantRecord sender;
    private Device device;

    private RealmList<RecipientStatusRecord> attachments;

    public Message2() {
        // Managed Realm proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).f_();
        }
    }

    public Date getReadAt() {
        return r();
    }

    public void setConversation(Conversation conversation) {
        b(conversation);
    }

    public void setDevice(Device device) {
        b(device);
    }

    public void setSender(ParticipantRecord sender) {
        b(sender);
    }

    /**
     * The overloads b, d, e and f are resolved by argument type. For example, d(Boolean) writes
     * sent, d(String) writes body and d(Date) writes sentAt.
     */
    public void setDeleted(Boolean deleted) {
        g(deleted);
    }

    public void setConversationId(String conversationId) {
        c(conversationId);
    }

    public void setDeliveredAt(Date deliveredAt) {
        e(deliveredAt);
    }

    public Conversation getConversation() {
        return x();
    }

    public void setSent(Boolean sent) {
        d(sent);
    }

    public void setBody(String body) {
        d(body);
    }

    public void setReadAt(Date readAt) {
        f(readAt);
    }

    public Boolean getDeleted() {
        return v();
    }

    public void setEncrypted(Boolean encrypted) {
        f(encrypted);
    }

    /**
     * sentAt shares the name d with the sent and body setters. Only the Date type selects it.
     */
    public void setSentAt(Date sentAt) {
        d(sentAt);
    }

    public Boolean getSent() {
        return s();
    }

    public String getId() {
        return m();
    }

    public String getConversationId() {
        return n();
    }

    public RealmList<MessagePart> getParts() {
        return o();
    }

    public ParticipantRecord getSender() {
        return y();
    }

    public Device getDevice() {
        return z();
    }

    public Date getSentAt() {
        return p();
    }

    public RealmList<RecipientStatusRecord> getAttachments() {
        return A();
    }

    public String getBody() {
        return w();
    }

    @Override
    public RealmList A() {
        return this.attachments;
    }

    @Override
    public void b(Conversation conversation) {
        this.conversation = conversation;
    }

    @Override
    public void b(Device device) {
        this.device = device;
    }

    @Override
    public void b(ParticipantRecord sender) {
        this.sender = sender;
    }

    @Override
    public void c(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public void d(Boolean sent) {
        this.sent = sent;
    }

    @Override
    public void d(String body) {
        this.body = body;
    }

    @Override
    public void d(Date sentAt) {
        this.sentAt = sentAt;
    }

    @Override
    public void e(Boolean delivered) {
        this.delivered = delivered;
    }

    @Override
    public void e(Date deliveredAt) {
        this.deliveredAt = deliveredAt;
    }

    @Override
    public void f(Boolean encrypted) {
        this.encrypted = encrypted;
    }

    @Override
    public void f(Date readAt) {
        this.readAt = readAt;
    }

    @Override
    public void g(Boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public String m() {
        return this.id;
    }

    @Override
    public String n() {
        return this.conversationId;
    }

    @Override
    public RealmList o() {
        return this.parts;
    }

    @Override
    public Date p() {
        return this.sentAt;
    }

    @Override
    public Date q() {
        return this.deliveredAt;
    }

    @Override
    public Date r() {
        return this.readAt;
    }

    @Override
    public Boolean s() {
        return this.sent;
    }

    @Override
    public Boolean t() {
        return this.delivered;
    }

    @Override
    public Boolean u() {
        return this.encrypted;
    }

    @Override
    public Boolean v() {
        return this.deleted;
    }

    @Override
    public String w() {
        return this.body;
    }

    @Override
    public Conversation x() {
        return this.conversation;
    }

    @Override
    public ParticipantRecord y() {
        return this.sender;
    }

    @Override
    public Device z() {
        return this.device;
    }
}

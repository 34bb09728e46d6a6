/*
 * Stores one message as a Realm object keyed by id. It holds links to the conversation, sender and
 * device, lists of parts and recipient statuses, send, delivery and read times, Boolean flags,
 * body text and a server id. Most public accessors forward to short-named methods that alone touch
 * the fields. Overloads such as b, d, e and f share a name and differ only in argument type. Some
 * fields have two public names: getParts and getMessageParts both return messageParts,
 * getAttachments and getRecipientStatuses both return recipientStatuses, and setSent and setIsSent
 * both write isSent. Later fields such as serverId, updatedAt, isRead and messageType are read and
 * written directly.
 */
package im.ananse.realmpersistence.model2;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * One stored message. Public accessors delegate to interface methods so a managed proxy can
 * override them against the Realm row.
 */
public class MessageRecord extends RealmObject {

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

    /**
     * Neither list is created here, and no setter for either exists in this class. On an object
     * made with new, both list getters return null.
     */
    private RealmList<MessagePartRecord> messageParts;

    @Index
    private Date sentAt;
    /**
     * deliveredAt is set through setDeliveredAt but read only by q(). The delivered flag is
     * written by e(Boolean) and read by t(), with no public wrapper for either.
     */
    private Date deliveredAt;
    private Date readAt;
    /**
     * All flags are boxed Booleans, so each may be null, meaning unset.
     */
    private Boolean isSent;
    private Boolean delivered;
    /**
     * encrypted is written through setEncrypted and f(Boolean) and read only by u(). f(Date)
     * writes readAt instead, so a bare f(null) is ambiguous and does not compile without a cast.
     */
    private Boolean encrypted;
    private Boolean isDeleted;

    private String body;

    /**
     * The conversation is stored both as a link here and as the plain conversationId string. The
     * two setters are independent, so each must be set separately.
     */
    private ConversationRecord conversation;
    private ParticipantRecord sender;
    private DeviceRecord device;

    private RealmList<RecipientStatusRecord> recipientStatuses;

    @Index
    private String serverId;
    private Date createdAt;
    private Date updatedAt;
    private Boolean isComplete;
    private Boolean isRead;
    private String messageType;

    /**
     * When built with new, this is not a proxy, so no context is injected and every field stays
     * null.
     */
    public MessageRecord() {
        // Managed Realm proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Date getReadAt() {
        return r();
    }

    public void setConversation(ConversationRecord conversation) {
        b(conversation);
    }

    public void setDevice(DeviceRecord device) {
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

    public ConversationRecord getConversation() {
        return x();
    }

    /**
     * setSent and setIsSent both call d(Boolean), so either one changes what getSent and getIsSent
     * return.
     */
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

    public RealmList<MessagePartRecord> getParts() {
        return o();
    }

    public ParticipantRecord getSender() {
        return y();
    }

    public DeviceRecord getDevice() {
        return z();
    }

    public Date getSentAt() {
        return p();
    }

    /**
     * Returns recipientStatuses through A(), the same list getRecipientStatuses returns. It does
     * not return message parts.
     */
    public RealmList<RecipientStatusRecord> getAttachments() {
        return A();
    }

    public String getBody() {
        return w();
    }

    public RealmList A() {
        return this.recipientStatuses;
    }

    public void b(ConversationRecord conversation) {
        this.conversation = conversation;
    }

    public void b(DeviceRecord device) {
        this.device = device;
    }

    public void b(ParticipantRecord sender) {
        this.sender = sender;
    }

    public void c(String conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * A bare d(null) would be ambiguous among the Boolean, String and Date overloads and would not
     * compile. Each public setter avoids this by passing a typed parameter.
     */
    public void d(Boolean sent) {
        this.isSent = sent;
    }

    public void d(String body) {
        this.body = body;
    }

    public void d(Date sentAt) {
        this.sentAt = sentAt;
    }

    public void e(Boolean delivered) {
        this.delivered = delivered;
    }

    public void e(Date deliveredAt) {
        this.deliveredAt = deliveredAt;
    }

    public void f(Boolean encrypted) {
        this.encrypted = encrypted;
    }

    public void f(Date readAt) {
        this.readAt = readAt;
    }

    /**
     * g(Boolean) is the only writer of isDeleted and is reached from setDeleted. getDeleted reads
     * the flag back through v().
     */
    public void g(Boolean deleted) {
        this.isDeleted = deleted;
    }

    public String m() {
        return this.id;
    }

    public String n() {
        return this.conversationId;
    }

    public RealmList o() {
        return this.messageParts;
    }

    public Date p() {
        return this.sentAt;
    }

    public Date q() {
        return this.deliveredAt;
    }

    public Date r() {
        return this.readAt;
    }

    public Boolean s() {
        return this.isSent;
    }

    public Boolean t() {
        return this.delivered;
    }

    public Boolean u() {
        return this.encrypted;
    }

    public Boolean v() {
        return this.isDeleted;
    }

    public String w() {
        return this.body;
    }

    public ConversationRecord x() {
        return this.conversation;
    }

    public ParticipantRecord y() {
        return this.sender;
    }

    public DeviceRecord z() {
        return this.device;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public RealmList<MessagePartRecord> getMessageParts() {
        return o();
    }

    public RealmList<RecipientStatusRecord> getRecipientStatuses() {
        return A();
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Boolean getIsSent() {
        return s();
    }

    public void setIsSent(Boolean isSent) {
        d(isSent);
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public void setIsComplete(Boolean isComplete) {
        this.isComplete = isComplete;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
}

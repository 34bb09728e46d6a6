/*
 * Realm-persisted conversation keyed by id, holding its participants, a link to the last
 * MessageRecord, flags such as archived, pinned and muted, counters and display data. Most public
 * accessors delegate to short overloaded methods, b to h for writes and m to z plus A and B for
 * reads. avatarFilePath, participantsIdString, isVerified, notificationId, flag and category are
 * accessed directly instead. Several pairs of public names write the same field: setArchived and
 * setIsArchived, setGroup and setIsGroup, setCreateDate and setCreatedAt, setUpdateDate and
 * setUpdatedAt, setUnreadCount and setUnreadCountValue.
 */
package im.ananse.realmpersistence.model2;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class ConversationRecord extends RealmObject {

    @PrimaryKey
    String id;
    String title;
    String avatarUrl;

    RealmList<ParticipantRecord> participants;

    /**
     * Indexed so that Realm queries filtering on subject can use a search index; its only reader
     * in this class is q().
     */
    @Index
    String subject;

    /**
     * A link to another Realm object, not a copy of the message's fields.
     */
    MessageRecord lastMessage;
    Boolean isArchived;
    Boolean pinned;
    Boolean muted;

    Date createdAt;
    Date updatedAt;

    /**
     * Realm rejects null for unreadCount, isAxolotlInitial and flag. Every other boxed field here
     * may be null.
     */
    Integer type;
    Boolean isGroup;
    /**
     * color and position are boxed, so null means unset rather than 0.
     */
    @Required
    Integer unreadCount;
    Integer color;
    Integer position;

    String avatarFilePath;
    /**
     * Indexed like subject; this class only writes it, through setParticipantsIdString.
     */
    @Index
    String participantsIdString;
    Boolean isVerified;
    @Required
    Boolean isAxolotlInitial;
    Integer invitationStatus;
    Integer notificationId;
    /**
     * setFlag takes a primitive boolean, so callers of that setter cannot store null here.
     */
    @Required
    Boolean flag;
    /**
     * Writable only; no getter in this class reads category.
     */
    Integer category;

    public ConversationRecord() {
        // Managed Realm proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getId() {
        return m();
    }

    public void setLastMessage(MessageRecord lastMessage) {
        b(lastMessage);
    }

    public void setParticipants(RealmList<ParticipantRecord> participants) {
        b(participants);
    }

    public void setPinned(Boolean pinned) {
        f(pinned);
    }

    /**
     * setType, setArchived and setAvatarUrl all call e, and the Integer, Boolean or String
     * argument type decides which field is written.
     */
    public void setType(Integer type) {
        e(type);
    }

    public void setSubject(String subject) {
        f(subject);
    }

    /**
     * Writes the same field as setCreatedAt; both call c(Date).
     */
    public void setCreateDate(Date createDate) {
        c(createDate);
    }

    public RealmList<ParticipantRecord> getParticipants() {
        return p();
    }

    public void setArchived(Boolean archived) {
        e(archived);
    }

    public void setUnreadCount(Integer unreadCount) {
        f(unreadCount);
    }

    public void setTitle(String title) {
        d(title);
    }

    public void setUpdateDate(Date updateDate) {
        d(updateDate);
    }

    public String getTitle() {
        return n();
    }

    public void setMuted(Boolean muted) {
        g(muted);
    }

    /**
     * g(Integer) writes color, while setMuted reaches g(Boolean) and writes muted.
     */
    public void setColor(Integer color) {
        g(color);
    }

    public void setAvatarUrl(String avatarUrl) {
        e(avatarUrl);
    }

    public String getAvatarUrl() {
        return o();
    }

    public void setGroup(Boolean group) {
        h(group);
    }

    public void setPosition(Integer position) {
        h(position);
    }

    public MessageRecord getLastMessage() {
        return r();
    }

    public Boolean isPinned() {
        return t();
    }

    public Boolean isArchived() {
        return s();
    }

    public Boolean isMuted() {
        return u();
    }

    public Integer getType() {
        return x();
    }

    public Boolean isGroup() {
        return y();
    }

    public Integer getColor() {
        return A();
    }

    public Integer getPosition() {
        return B();
    }

    /**
     * A and B are the readers behind getColor and getPosition.
     */
    public Integer A() {
        return this.color;
    }

    public Integer B() {
        return this.position;
    }

    public void b(MessageRecord lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void b(RealmList participants) {
        this.participants = participants;
    }

    public void c(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void d(String title) {
        this.title = title;
    }

    public void d(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void e(Boolean archived) {
        this.isArchived = archived;
    }

    public void e(Integer type) {
        this.type = type;
    }

    public void e(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void f(Boolean pinned) {
        this.pinned = pinned;
    }

    public void f(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void f(String subject) {
        this.subject = subject;
    }

    public void g(Boolean muted) {
        this.muted = muted;
    }

    public void g(Integer color) {
        this.color = color;
    }

    public void h(Boolean group) {
        this.isGroup = group;
    }

    public void h(Integer position) {
        this.position = position;
    }

    public String m() {
        return this.id;
    }

    public String n() {
        return this.title;
    }

    public String o() {
        return this.avatarUrl;
    }

    public RealmList p() {
        return this.participants;
    }

    public String q() {
        return this.subject;
    }

    public MessageRecord r() {
        return this.lastMessage;
    }

    public Boolean s() {
        return this.isArchived;
    }

    public Boolean t() {
        return this.pinned;
    }

    public Boolean u() {
        return this.muted;
    }

    /**
     * createdAt and updatedAt can be read only through v and w; no named getter returns them.
     */
    public Date v() {
        return this.createdAt;
    }

    public Date w() {
        return this.updatedAt;
    }

    public Integer x() {
        return this.type;
    }

    public Boolean y() {
        return this.isGroup;
    }

    /**
     * Returns the boxed count as stored; getUnreadCount and getUnreadCountValue both read through
     * this method.
     */
    public Integer z() {
        return this.unreadCount;
    }

    public String getAvatarFilePath() {
        return avatarFilePath;
    }

    public void setAvatarFilePath(String avatarFilePath) {
        this.avatarFilePath = avatarFilePath;
    }

    public void setParticipantsIdString(String participantsIdString) {
        this.participantsIdString = participantsIdString;
    }

    /**
     * Alias of isArchived; both read isArchived through s().
     */
    public Boolean getIsArchived() {
        return s();
    }

    public void setIsArchived(Boolean isArchived) {
        e(isArchived);
    }

    public Boolean getIsGroup() {
        return y();
    }

    public void setIsGroup(Boolean isGroup) {
        h(isGroup);
    }

    public Boolean getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(Boolean isVerified) {
        this.isVerified = isVerified;
    }

    public Integer getUnreadCount() {
        return z();
    }

    /**
     * Auto-unboxes z(), so it throws NullPointerException while unreadCount is null.
     */
    public int getUnreadCountValue() {
        return z();
    }

    /**
     * There is no f(int), so the int is boxed to Integer, which selects f(Integer) and writes
     * unreadCount; f(Boolean) and f(String) cannot accept it.
     */
    public void setUnreadCountValue(int unreadCount) {
        f(unreadCount);
    }

    public Integer getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(Integer notificationId) {
        this.notificationId = notificationId;
    }

    public Boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public void setCreatedAt(Date createdAt) {
        c(createdAt);
    }

    public void setUpdatedAt(Date updatedAt) {
        d(updatedAt);
    }
}

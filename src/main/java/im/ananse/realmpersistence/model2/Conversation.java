package im.ananse.realmpersistence.model2;

import io.realm.RealmConversationRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * One stored conversation. Every public getter and setter goes through an interface method, so a
 * managed proxy can override it and work against the Realm row.
 */
public class Conversation extends RealmObject implements RealmConversationRealmProxyInterface {

    /**
     * The id is the primary key and must be unique per conversation.
     */
    @PrimaryKey
    String id;
    String title;
    String avatarUrl;

    RealmList<ParticipantRecord> participants;

    /**
     * Indexed to speed up queries that filter on subject.
     */
    @Index
    String subject;

    Message2 lastMessage;
    Boolean archived;
    Boolean pinned;
    Boolean muted;

    Date createdAt;
    Date updatedAt;

    /**
     * Realm rejects null for type and group. Every other boxed field here may be null.
     */
    @Required
    Integer type;
    @Required
    Boolean group;
    /**
     * unreadCount, color and position are boxed, so null means unset rather than 0.
     */
    Integer unreadCount;
    Integer color;
    Integer position;

    public Conversation() {
        // Managed Realm proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).f_();
        }
    }

    public String getId() {
        return m();
    }

    public void setLastMessage(Message2 lastMessage) {
        b(lastMessage);
    }

    public void setParticipants(RealmList<ParticipantRecord> participants) {
        b(participants);
    }

    /**
     * f, e, g and h are overloaded on Boolean, Integer and String. Only the setter's parameter
     * type picks the field, for example f(Boolean) writes pinned and f(Integer) writes
     * unreadCount.
     */
    public void setPinned(Boolean pinned) {
        f(pinned);
    }

    public void setType(Integer type) {
        e(type);
    }

    public void setSubject(String subject) {
        f(subject);
    }

    /**
     * Writes createdAt, despite the shorter setter name.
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

    /**
     * Writes updatedAt.
     */
    public void setUpdateDate(Date updateDate) {
        d(updateDate);
    }

    public String getTitle() {
        return n();
    }

    public void setMuted(Boolean muted) {
        g(muted);
    }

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

    public Message2 getLastMessage() {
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

    @Override
    public Integer A() {
        return this.color;
    }

    @Override
    public Integer B() {
        return this.position;
    }

    @Override
    public void b(Message2 lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public void b(RealmList participants) {
        this.participants = participants;
    }

    @Override
    public void c(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void d(String title) {
        this.title = title;
    }

    @Override
    public void d(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void e(Boolean archived) {
        this.archived = archived;
    }

    @Override
    public void e(Integer type) {
        this.type = type;
    }

    @Override
    public void e(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void f(Boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public void f(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
    public void f(String subject) {
        this.subject = subject;
    }

    @Override
    public void g(Boolean muted) {
        this.muted = muted;
    }

    @Override
    public void g(Integer color) {
        this.color = color;
    }

    @Override
    public void h(Boolean group) {
        this.group = group;
    }

    @Override
    public void h(Integer position) {
        this.position = position;
    }

    @Override
    public String m() {
        return this.id;
    }

    @Override
    public String n() {
        return this.title;
    }

    @Override
    public String o() {
        return this.avatarUrl;
    }

    @Override
    public RealmList p() {
        return this.participants;
    }

    @Override
    public String q() {
        return this.subject;
    }

    @Override
    public Message2 r() {
        return this.lastMessage;
    }

    @Override
    public Boolean s() {
        return this.archived;
    }

    @Override
    public Boolean t() {
        return this.pinned;
    }

    @Override
    public Boolean u() {
        return this.muted;
    }

    @Override
    public Date v() {
        return this.createdAt;
    }

    @Override
    public Date w() {
        return this.updatedAt;
    }

    @Override
    public Integer x() {
        return this.type;
    }

    @Override
    public Boolean y() {
        return this.group;
    }

    @Override
    public Integer z() {
        return this.unreadCount;
    }
}

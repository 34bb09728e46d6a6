package io.realm;

import im.ananse.realmpersistence.model2.Message2;
import im.ananse.realmpersistence.model2.ParticipantRecord;

import java.util.Date;

/**
 * Accessor contract for a conversation record. Flags and counters are boxed, so every such getter
 * may return null. Id, number-like keys and participants have no setters here.
 */
public interface RealmConversationRealmProxyInterface {
    public Integer getUnreadCount();
    public Integer getColor();
    public void setOwner(Message2 value);
    public void setCreateDate(Date value);
    public void setAvatarUrl(String value);
    public void setUpdateDate(Date value);
    public void setArchived(Boolean value);
    public void setType(Integer value);
    public void setTitle(String value);
    public void setMuted(Boolean value);
    public void setColor(Integer value);
    public void setSubtitle(String value);
    public void setPinned(Boolean value);
    public void setUnreadCount(Integer value);
    public void setGroup(Boolean value);
    public void setLastSeenIndex(Integer value);
    public String getId();
    public String getTitle();
    public String getSubtitle();
    public RealmList<ParticipantRecord> getParticipants();
    public String getAvatarUrl();
    public Message2 getOwner();
    /**
     * These is-prefixed getters return Boolean, so callers must check for null before unboxing.
     */
    public Boolean isMuted();
    public Boolean isPinned();
    public Boolean isGroup();
    public Date getCreateDate();
    public Date getUpdateDate();
    public Integer getType();
    public Boolean isArchived();
    public Integer getLastSeenIndex();
}

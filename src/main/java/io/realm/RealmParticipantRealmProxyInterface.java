package io.realm;

import java.util.Date;

/**
 * Accessors for a participant. id has only a getter. All flags and counts are boxed types, so each
 * may be null.
 */
public interface RealmParticipantRealmProxyInterface {
    void setMessageCount(Integer messageCount);
    void setUpdatedAt(Date updatedAt);
    void setVerified(Boolean verified);
    void setContactId(Integer contactId);
    void setCreatedAt(Date createdAt);
    void setActive(Boolean active);
    void setAvatarUrl(String avatarUrl);
    void setFullUser(Boolean fullUser);
    void setName(String name);
    void setUsername(String username);
    void setEmail(String email);
    String getAvatarUrl();
    String getId();
    String getName();
    String getUsername();
    String getEmail();
    Boolean getFullUser();
    Date getCreatedAt();
    Date getUpdatedAt();
    Boolean getVerified();
    Integer getMessageCount();
    Integer getContactId();
    Boolean getActive();
}

/*
 * Lists the accessors of a stored participant. Many values appear twice, under a plain name and a
 * numbered one, such as name and name2, email and email2, or avatarUrl and avatarUrl3. The pairs
 * do not always match in shape: createdAt2 and updatedAt2 have setters but no getters, and id and
 * id6 can only be read. Flags and counts use boxed Boolean and Integer types, so each can be null.
 */
package io.realm;

import java.util.Date;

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
    String getId6();
    String getName2();
    void setName2(String value);
    String getUsername2();
    void setUsername2(String value);
    String getEmail2();
    void setEmail2(String value);
    String getAvatarUrl3();
    void setAvatarUrl3(String value);
    Boolean getFullUser2();
    void setFullUser2(Boolean value);
    void setCreatedAt2(Date value);
    void setUpdatedAt2(Date value);
    Boolean getIsDeleted();
    Integer getMessageCount2();
    void setMessageCount2(Integer value);
    Integer getContactId2();
    void setContactId2(Integer value);
    Boolean getIsVerified();
    void setIsVerified(Boolean value);
    void setIsDeleted(Boolean value);
}

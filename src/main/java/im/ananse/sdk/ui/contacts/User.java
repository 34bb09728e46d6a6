/*
 * Contract for a contact record: an Item that is serializable and comparable to other users, with
 * paired getters and setters for each field.
 */
package im.ananse.sdk.ui.contacts;

import im.ananse.sdk.ui.api.Item;

import java.io.Serializable;

public interface User extends Item, Serializable, Comparable<User> {

    String getAvatarUrl();

    /**
     * Boxed types here and below allow null values.
     */
    Integer getContactId();

    String getEmail();

    Boolean getFullUser();

    String getId();

    Integer getMessageCount();

    String getName();

    String getUsername();

    Boolean getVerified();

    void setAvatarUrl(String url);

    void setContactId(Integer contactId);

    void setEmail(String email);

    void setFullUser(Boolean isFull);

    void setId(String id);

    void setMessageCount(Integer conversationCount);

    void setName(String name);

    void setUsername(String username);

    void setVerified(Boolean isVerified);
}

/*
 * Stores a participant as a Realm database row. Public getters and setters go through realmGet$
 * and realmSet$ accessors; on a plain instance these touch the fields directly, and Realm's
 * generated proxy subclass overrides them so a managed object reads and writes the database
 * instead. The constructor must inject the proxy's object context before any accessor runs.
 * Annotations set the schema: id is the unique primary key, email and name are indexed for
 * queries, and isVerified, messageCount and active may not be null.
 */
package im.ananse.realmpersistence.model2;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class ParticipantRecord extends RealmObject
{
    /**
     * Unique per row; Realm rejects a second object with the same id.
     */
    @PrimaryKey
    private String id;
    private String username;
    /**
     * Indexed so lookups by email are fast.
     */
    @Index
    private String email;
    @Index
    private String name;
    private String avatarUrl;
    private Boolean fullUser;
    private Date createdAt;
    private Date updatedAt;
    /**
     * Required, so this column cannot hold null once stored.
     */
    @Required
    private Boolean isVerified;
    private Boolean isDeleted;
    /**
     * Required, so a null count cannot be stored; setMessageCount would throw on null anyway.
     */
    @Required
    private Integer messageCount;
    private Integer contactId;
    /**
     * Required, so every stored participant needs an explicit active value.
     */
    @Required
    private Boolean active;

    /**
     * Runs for proxy subclasses too, so the context is in place before any accessor is used.
     */
    public ParticipantRecord()
    {
        // Realm proxies need their object context set up on creation.
        if (this instanceof RealmObjectProxy)
        {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getAvatarUrl()
    {
        return realmGet$avatarUrl();
    }

    public void setFullUser(Boolean fullUser)
    {
        realmSet$fullUser(fullUser);
    }

    /**
     * Writes the count only when it is below Integer.MAX_VALUE: 5 is stored, but 2147483647 is
     * ignored and the previous count stays. A null argument throws from unboxing in the
     * comparison.
     */
    public void setMessageCount(Integer messageCount)
    {
        if (Integer.MAX_VALUE > messageCount)
        {
            realmSet$messageCount(messageCount);
        }
    }

    public void setAvatarUrl(String avatarUrl)
    {
        realmSet$avatarUrl(avatarUrl);
    }

    public void setUpdatedAt(Date updatedAt)
    {
        realmSet$updatedAt(updatedAt);
    }

    public String getId()
    {
        return realmGet$id();
    }

    public void setVerified(Boolean verified)
    {
        realmSet$isVerified(verified);
    }

    public void setContactId(Integer contactId)
    {
        realmSet$contactId(contactId);
    }

    public void setName(String name)
    {
        realmSet$name(name);
    }

    public void setCreatedAt(Date createdAt)
    {
        realmSet$createdAt(createdAt);
    }

    public String getName()
    {
        return realmGet$name();
    }

    public void setActive(Boolean active)
    {
        realmSet$active(active);
    }

    public void setUsername(String username)
    {
        realmSet$username(username);
    }

    public String getUsername()
    {
        return realmGet$username();
    }

    public void setEmail(String email)
    {
        realmSet$email(email);
    }

    public String getEmail()
    {
        return realmGet$email();
    }

    public Boolean getFullUser()
    {
        return realmGet$fullUser();
    }

    public Boolean getActive()
    {
        return realmGet$active();
    }

    public Integer getMessageCount()
    {
        return realmGet$messageCount();
    }

    public Integer getContactId()
    {
        return realmGet$contactId();
    }

    /**
     * Plain-field accessors like this one are what a Realm proxy overrides to reach the database.
     */
    public void realmSet$messageCount(Integer messageCount)
    {
        this.messageCount = messageCount;
    }

    public void realmSet$createdAt(Date createdAt)
    {
        this.createdAt = createdAt;
    }

    public void realmSet$fullUser(Boolean fullUser)
    {
        this.fullUser = fullUser;
    }

    public void realmSet$contactId(Integer contactId)
    {
        this.contactId = contactId;
    }

    public void realmSet$updatedAt(Date updatedAt)
    {
        this.updatedAt = updatedAt;
    }

    public void realmSet$isVerified(Boolean verified)
    {
        this.isVerified = verified;
    }

    public void realmSet$username(String username)
    {
        this.username = username;
    }

    public void realmSet$active(Boolean active)
    {
        this.active = active;
    }

    public void realmSet$email(String email)
    {
        this.email = email;
    }

    public void realmSet$name(String name)
    {
        this.name = name;
    }

    public void realmSet$avatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }

    public String realmGet$id()
    {
        return id;
    }

    public String realmGet$username()
    {
        return username;
    }

    public String realmGet$email()
    {
        return email;
    }

    public String realmGet$name()
    {
        return name;
    }

    public String realmGet$avatarUrl()
    {
        return avatarUrl;
    }

    public Boolean realmGet$fullUser()
    {
        return fullUser;
    }

    public Date realmGet$createdAt()
    {
        return createdAt;
    }

    public Date realmGet$updatedAt()
    {
        return updatedAt;
    }

    public Boolean realmGet$isVerified()
    {
        return isVerified;
    }

    public Integer realmGet$messageCount()
    {
        return messageCount;
    }

    public Integer realmGet$contactId()
    {
        return contactId;
    }

    public Boolean realmGet$active()
    {
        return active;
    }

    /**
     * The public name differs from the column name; it reads the isVerified column.
     */
    public Boolean getVerified()
    {
        return realmGet$isVerified();
    }

    public void setIsDeleted(Boolean isDeleted)
    {
        this.isDeleted = isDeleted;
    }
}

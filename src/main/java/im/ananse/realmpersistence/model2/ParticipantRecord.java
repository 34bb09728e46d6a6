package im.ananse.realmpersistence.model2;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm-persisted participant row. Public accessors go through the proxy-interface methods, so a
 * Realm proxy subclass that overrides them reads and writes managed data instead of these plain
 * fields.
 */
public class ParticipantRecord extends RealmObject
{
    /**
     * Primary key: Realm keeps ids unique in this table.
     */
    @PrimaryKey
    private String id;
    private String username;
    /**
     * Email and name are indexed for faster queries on those fields.
     */
    @Index
    private String email;
    @Index
    private String name;
    private String avatarUrl;
    private Boolean fullUser;
    private Date createdAt;
    private Date updatedAt;
    @Required
    private Boolean isVerified;
    private Boolean isDeleted;
    @Required
    private Integer messageCount;
    private Integer contactId;
    @Required
    private Boolean active;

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
        return n();
    }

    public void setFullUser(Boolean fullUser)
    {
        d(fullUser);
    }

    /**
     * Only values below Integer.MAX_VALUE are stored. Integer.MAX_VALUE itself is ignored and the
     * old count stays. A null argument throws NullPointerException when unboxed for the
     * comparison.
     */
    public void setMessageCount(Integer messageCount)
    {
        if (Integer.MAX_VALUE > messageCount)
        {
            c(messageCount);
        }
    }

    public void setAvatarUrl(String avatarUrl)
    {
        h(avatarUrl);
    }

    public void setUpdatedAt(Date updatedAt)
    {
        d(updatedAt);
    }

    public String getId()
    {
        return j();
    }

    public void setVerified(Boolean verified)
    {
        e(verified);
    }

    public void setContactId(Integer contactId)
    {
        d(contactId);
    }

    public void setName(String name)
    {
        g(name);
    }

    public void setCreatedAt(Date createdAt)
    {
        c(createdAt);
    }

    public String getName()
    {
        return m();
    }

    public void setActive(Boolean active)
    {
        f(active);
    }

    public void setUsername(String username)
    {
        e(username);
    }

    public String getUsername()
    {
        return k();
    }

    public void setEmail(String email)
    {
        f(email);
    }

    public String getEmail()
    {
        return l();
    }

    public Boolean getFullUser()
    {
        return o();
    }

    public Boolean getActive()
    {
        return u();
    }

    public Integer getMessageCount()
    {
        return s();
    }

    public Integer getContactId()
    {
        return t();
    }

    /**
     * c, d, e and f are overloaded. The argument type selects the field: d(Boolean) sets fullUser,
     * d(Integer) sets contactId and d(Date) sets updatedAt.
     */
    public void c(Integer messageCount)
    {
        this.messageCount = messageCount;
    }

    public void c(Date createdAt)
    {
        this.createdAt = createdAt;
    }

    public void d(Boolean fullUser)
    {
        this.fullUser = fullUser;
    }

    public void d(Integer contactId)
    {
        this.contactId = contactId;
    }

    public void d(Date updatedAt)
    {
        this.updatedAt = updatedAt;
    }

    public void e(Boolean verified)
    {
        this.isVerified = verified;
    }

    public void e(String username)
    {
        this.username = username;
    }

    public void f(Boolean active)
    {
        this.active = active;
    }

    public void f(String email)
    {
        this.email = email;
    }

    public void g(String name)
    {
        this.name = name;
    }

    public void h(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }

    public String j()
    {
        return id;
    }

    public String k()
    {
        return username;
    }

    public String l()
    {
        return email;
    }

    public String m()
    {
        return name;
    }

    public String n()
    {
        return avatarUrl;
    }

    public Boolean o()
    {
        return fullUser;
    }

    public Date p()
    {
        return createdAt;
    }

    public Date q()
    {
        return updatedAt;
    }

    public Boolean r()
    {
        return isVerified;
    }

    public Integer s()
    {
        return messageCount;
    }

    public Integer t()
    {
        return contactId;
    }

    public Boolean u()
    {
        return active;
    }

    public Boolean getVerified()
    {
        return r();
    }

    public void setIsDeleted(Boolean isDeleted)
    {
        this.isDeleted = isDeleted;
    }
}

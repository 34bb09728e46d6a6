package im.ananse.realmpersistence.model2;

import io.realm.RealmObject;
import io.realm.RealmParticipantRealmProxyInterface;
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
public class ParticipantRecord extends RealmObject implements RealmParticipantRealmProxyInterface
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
    private Boolean verified;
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
    @Override
    public void c(Integer messageCount)
    {
        this.messageCount = messageCount;
    }

    @Override
    public void c(Date createdAt)
    {
        this.createdAt = createdAt;
    }

    @Override
    public void d(Boolean fullUser)
    {
        this.fullUser = fullUser;
    }

    @Override
    public void d(Integer contactId)
    {
        this.contactId = contactId;
    }

    @Override
    public void d(Date updatedAt)
    {
        this.updatedAt = updatedAt;
    }

    @Override
    public void e(Boolean verified)
    {
        this.verified = verified;
    }

    @Override
    public void e(String username)
    {
        this.username = username;
    }

    @Override
    public void f(Boolean active)
    {
        this.active = active;
    }

    @Override
    public void f(String email)
    {
        this.email = email;
    }

    @Override
    public void g(String name)
    {
        this.name = name;
    }

    @Override
    public void h(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String j()
    {
        return id;
    }

    @Override
    public String k()
    {
        return username;
    }

    @Override
    public String l()
    {
        return email;
    }

    @Override
    public String m()
    {
        return name;
    }

    @Override
    public String n()
    {
        return avatarUrl;
    }

    @Override
    public Boolean o()
    {
        return fullUser;
    }

    @Override
    public Date p()
    {
        return createdAt;
    }

    @Override
    public Date q()
    {
        return updatedAt;
    }

    @Override
    public Boolean r()
    {
        return verified;
    }

    @Override
    public Integer s()
    {
        return messageCount;
    }

    @Override
    public Integer t()
    {
        return contactId;
    }

    @Override
    public Boolean u()
    {
        return active;
    }
}

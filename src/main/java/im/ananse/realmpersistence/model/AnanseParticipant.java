/*
 * Holds a chat user's profile as plain fields behind the User interface, so it can also be
 * serialized. Identity rests only on the id: equals, hashCode and compareTo all read getId, so the
 * id must be set before participants are compared, hashed or sorted. A content URI under a given
 * authority is built with the user path.
 */
package im.ananse.realmpersistence.model;

import android.net.Uri;
import android.support.annotation.Keep;

import im.ananse.sdk.ui.contacts.User;

import java.io.Serializable;
import java.util.Objects;

@Keep
public class AnanseParticipant implements User, Serializable
{
    /**
     * Every field is an object type, so each reads null until its setter is called.
     */
    private String mId;
    private String mUsername;
    private String mName;
    private String mEmail;
    private String mAvatarUrl;
    /**
     * Boxed Boolean, so null means unset, distinct from false.
     */
    private Boolean fullUser;
    private Boolean isVerified;
    private Integer messageCount;
    private Integer contactId;
    private Integer clientApiVersion;

    @Override
    public String getAvatarUrl()
    {
        return this.mAvatarUrl;
    }

    @Override
    public Integer getContactId()
    {
        return this.contactId;
    }

    @Override
    public String getEmail()
    {
        return this.mEmail;
    }

    @Override
    public Boolean getFullUser()
    {
        return this.fullUser;
    }

    @Override
    public String getId()
    {
        return this.mId;
    }

    @Override
    public Integer getMessageCount()
    {
        return this.messageCount;
    }

    @Override
    public String getName()
    {
        return this.mName;
    }

    @Override
    public String getUsername() {
        return this.mUsername;
    }

    @Override
    public Boolean getVerified()
    {
        return this.isVerified;
    }

    @Override
    public void setAvatarUrl(String avatarUrl)
    {
        this.mAvatarUrl = avatarUrl;
    }

    @Override
    public void setContactId(Integer contactId)
    {
        this.contactId = contactId;
    }

    @Override
    public void setEmail(String email)
    {
        this.mEmail = email;
    }

    @Override
    public void setFullUser(Boolean fullUser)
    {
        this.fullUser = fullUser;
    }

    @Override
    public void setId(String id)
    {
        this.mId = id;
    }

    @Override
    public void setMessageCount(Integer messageCount)
    {
        this.messageCount = messageCount;
    }

    @Override
    public void setName(String name)
    {
        this.mName = name;
    }

    @Override
    public void setUsername(String username) {
        this.mUsername = username;
    }

    @Override
    public void setVerified(Boolean verified)
    {
        this.isVerified = verified;
    }

    @Override
    public boolean equals(Object object)
    {
        // Matches any User implementation, not just this class, when the ids are exactly equal;
        // this participant's id must be non-null or getId().equals throws.
        return object != null && object instanceof User && this.getId().equals(((User)object).getId());
    }

    /**
     * The id's hash, so that participants equal by id share a bucket in hash sets and maps.
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode(this.getId());
    }

    @Override
    public int compareTo(User recipient)
    {
        // Orders by id ignoring case by lowercasing both ids, so "bob" sorts before "Carol";
        // equals, by contrast, compares ids exactly.
        return this.getId().toLowerCase().compareTo(recipient.getId().toLowerCase());
    }

    public static Uri getContentUri(String authority) {
        return Uri.parse("content://" + authority + "/user");
    }
}

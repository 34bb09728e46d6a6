/*
 * Declares the accessors shared by the record model and its proxy, so copy and update can read any
 * source and write any target through one type. id has a getter but no setter.
 */
package io.realm;

import im.ananse.realmpersistence.model2.StringRecord;

import java.util.Date;

public interface RealmEncryptedMessageRealmProxyInterface {
    public String getId();
    public void setServerId(Long value);
    public Long getServerId();
    public void setEncryptedMessage(String value);
    public String getEncryptedMessage();
    public void setCreatedAt(Date value);
    public Date getCreatedAt();
    public RealmList<StringRecord> getReceivers();
    public RealmList<StringRecord> getDevices();
    public void setConversationId(String value);
    public String getConversationId();
}

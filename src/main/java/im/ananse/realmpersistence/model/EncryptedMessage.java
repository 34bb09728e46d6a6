/*
 * Carries one encrypted message payload with its local id, an optional server id, creation time,
 * conversation, and the receivers and devices it is meant for. It holds no logic: each field has a
 * plain getter and setter, and any field may be null until set.
 */
package im.ananse.realmpersistence.model;

import android.support.annotation.Keep;

import java.util.Date;
import java.util.List;

@Keep
public class EncryptedMessage
{
    private String id;
    /**
     * Boxed Long, so null means no server id has been set.
     */
    private Long serverId;
    private String encryptedMessage;
    private Date createdAt;
    /**
     * List setters store the reference given and getters return that same list, so changes a
     * caller makes to it show here too.
     */
    private List<String> receivers;
    private List<String> devices;
    private String conversationId;

    public String getConversationId() {
        return conversationId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public List<String> getDevices() {
        return devices;
    }

    public String getEncryptedMessage() {
        return encryptedMessage;
    }

    public String getId() {
        return id;
    }

    public List<String> getReceivers() {
        return receivers;
    }

    public Long getServerId() {
        return serverId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setDevices(List<String> devices) {
        this.devices = devices;
    }

    public void setEncryptedMessage(String encryptedMessage) {
        this.encryptedMessage = encryptedMessage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReceivers(List<String> receivers) {
        this.receivers = receivers;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }
}

/*
 * Status-only counterpart of ServerMessage. It carries a message id and its status map for JSON,
 * plus a set of receivers that is kept only in memory.
 */
package im.ananse.sdk.service;

import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnore;

import im.ananse.sdk.ui.messages.Message;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Has no ignoreUnknown setting, so unknown JSON fields make reading fail unless the mapper is set
 * to allow them.
 */
@Keep
public class ServerMessageStatus {

    private String messageId;
    private HashMap<String,Message.MessageStatus> deviceStatus = new HashMap<>();

    @JsonIgnore
    private HashSet<String> receivers = new HashSet<>();

    public HashMap<String, Message.MessageStatus> getDeviceStatus() {
        return deviceStatus;
    }

    public String getMessageId() {
        return messageId;
    }

    public HashSet<String> getReceivers() {
        // Returns the live set, so adding to it changes this object.
        return receivers;
    }

    public void setDeviceStatus(HashMap<String, Message.MessageStatus> deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setReceivers(HashSet<String> receivers) {
        this.receivers = receivers;
    }

}

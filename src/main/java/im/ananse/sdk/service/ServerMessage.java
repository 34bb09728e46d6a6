/*
 * Data holder for a message record that Jackson maps to and from JSON: sender, receivers, body,
 * id, timestamp and a status map keyed by string. ignoreUnknown means reading JSON with extra
 * fields succeeds and drops them.
 */
package im.ananse.sdk.service;

import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import im.ananse.sdk.ui.messages.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class ServerMessage {

    private String senderOriginatorId;
    /**
     * Starts empty rather than null, so JSON without this field still yields a usable list.
     * Calling the setter with null replaces it.
     */
    private List<String> receiverOriginatorIds = new ArrayList<>();
    private String body;
    private String messageId;
    /**
     * Unless the mapper is configured otherwise, Jackson writes and reads a Date as epoch
     * milliseconds.
     */
    private Date timestamp;
    /**
     * Jackson maps each MessageStatus value by its enum constant name. The map starts empty, like
     * receiverOriginatorIds.
     */
    private HashMap<String, Message.MessageStatus> deviceStatus = new HashMap<>();

    public String getBody() {
        return body;
    }

    /**
     * Returns the live map, not a copy, so a caller's changes show up in this object.
     */
    public HashMap<String, Message.MessageStatus> getDeviceStatus() {
        return deviceStatus;
    }

    public String getMessageId() {
        return messageId;
    }

    public List<String> getReceiverOriginatorIds() {
        return receiverOriginatorIds;
    }

    public String getSenderOriginatorId() {
        return senderOriginatorId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDeviceStatus(HashMap<String, Message.MessageStatus> deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setReceiverOriginatorIds(List<String> receiverOriginatorIds) {
        this.receiverOriginatorIds = receiverOriginatorIds;
    }

    public void setSenderOriginatorId(String senderOriginatorId) {
        this.senderOriginatorId = senderOriginatorId;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

}

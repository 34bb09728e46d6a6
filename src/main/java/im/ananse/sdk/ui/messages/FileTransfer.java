/*
 * Record that links a message to a transfer id and date, with plain getters and setters and no
 * other logic.
 */
package im.ananse.sdk.ui.messages;

import im.ananse.sdk.ui.api.Item;

import java.util.Date;
import java.util.UUID;

public class FileTransfer implements Item {
    /**
     * A random UUID string, so each new instance starts with its own id unless setId replaces it.
     */
    protected String id = UUID.randomUUID().toString();
    protected Message message;
    protected Date transferDate = new Date();

    public String getId() {
        return id;
    }

    public Message getMessage() {
        return message;
    }

    public Date getTransferDate() {
        return transferDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setTransferDate(Date transferDate) {
        this.transferDate = transferDate;
    }
}

/*
 * Builds a plain text message from a typed string and sends it through CellBase's client and send
 * method.
 */
package im.ananse.sdk.ui.cells.system;

import im.ananse.sdk.ui.cells.CellBase;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessageType;

import java.nio.charset.StandardCharsets;

/**
 * Sends what the composer's user types, as a text message with one text/plain part.
 */
public class ComposerSystemMessages extends CellBase {

    /**
     * Returns false when the send filter stops the message.
     */
    public boolean sendText(String text) {
        // The text goes into a single text/plain part as UTF-8, and null text throws.
        Message message = getClient().newMessage(getClient().createPartFromBytes("text/plain", text.getBytes(StandardCharsets.UTF_8)));
        message.setMessageType(MessageType.Text);
        return send(message);
    }
}

/*
 * Concrete message part built locally with a fresh random id, from a stream, or from an id and
 * bytes; JSON reads of MessagePart also produce this type. Its resolveCall turns "asm/call" text
 * payloads into a call id and call status on the same object.
 */
package im.ananse.sdk.ui.messages;

import im.ananse.sdk.ui.listeners.Listener;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * The default concrete message. It can also derive call id and call status from call signalling messages.
 */
public class DefaultMessage extends MessagePart {

    public DefaultMessage() {
        super();
        // A random UUID string gives each locally made message its own identity for equals and
        // hashCode.
        this.messageId = UUID.randomUUID().toString();
        // Progress starts at -1 in every constructor rather than at the field default of 0.
        this.progress = -1;
    }

    public DefaultMessage(String mimeType, InputStream inputStream, long size) {
        super();
        this.mimeType = mimeType;
        // The stream is the only content here: data stays null and size is taken from the caller.
        this.stream = inputStream;
        this.size = size;
        this.messageId = UUID.randomUUID().toString();
        this.progress = -1;
    }

    public DefaultMessage(String messageId, String mimeType, byte[] data) {
        super();
        this.mimeType = mimeType;
        this.data = data;
        this.messageId = messageId;
        // Size follows the array length only when data is given; with null data it stays 0.
        if (this.data != null) {
            this.size = this.data.length;
        }
        this.progress = -1;
    }

    @Override
    public void accept(Listener listener) {
    }

    @Override
    public InputStream getStream() {
        return this.stream;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Reads the call id (the part before '@') and updates the call status from an "asm/call" payload.
     */
    @Override
    public void resolveCall() {
        if ("asm/call".equals(getMimeType())) {
            String text = new String(getData(), Charset.defaultCharset());
            if (text.startsWith("Incoming call:")) {
                // Example: "Incoming call:abc@host" loses its prefix to give "abc@host", and
                // splitting on "@" keeps "abc". replaceAll removes every occurrence of the prefix
                // text, not only the leading one.
                setCallId(text.replaceAll("Incoming call:", "").split("@")[0]);
                setCallStatus(CallStatus.Waiting);
            }
            else if (text.startsWith("Accept call:")) {
                setCallId(text.replaceAll("Accept call:", "").split("@")[0]);
                setCallStatus(CallStatus.Started);
            }
            else if (text.startsWith("Stop call:")) {
                setCallId(text.replaceAll("Stop call:", "").split("@")[0]);
                // A stop maps from the status this object already holds: Started becomes Stoped,
                // Waiting becomes Decline, and any other status is left as it is.
                if (getCallStatus() == CallStatus.Started) {
                    setCallStatus(CallStatus.Stoped);
                }
                else if (getCallStatus() == CallStatus.Waiting) {
                    setCallStatus(CallStatus.Decline);
                }
            }
        }
    }
}

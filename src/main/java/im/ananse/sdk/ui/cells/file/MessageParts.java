package im.ananse.sdk.ui.cells.file;

import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;

public class MessageParts {

    /**
     * The message must have at least one part; an empty list makes get(0) throw.
     */
    public static MessagePart getFirstPart(Message message) {
        return message.getMessageParts().get(0);
    }
}

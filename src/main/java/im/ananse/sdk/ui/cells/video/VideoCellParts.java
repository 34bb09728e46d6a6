/*
 * Picks parts out of a message's part list by MIME type prefix, taking the first match in list
 * order; the thumbnail lookup falls back to the video lookup, which in turn falls back to the
 * first part.
 */
package im.ananse.sdk.ui.cells.video;

import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;

/**
 * The parts of a video message: the video (MIME type video/...) and its thumbnail image.
 */
public class VideoCellParts {

    /**
     * The message needs at least one part: when no part has a "video/" type, the first part is
     * returned, whatever its type.
     */
    public static MessagePart getFilePart(Message message) {
        for (MessagePart part : message.getMessageParts()) {
            if (part.getMimeType().startsWith("video/")) {
                return part;
            }
        }
        return message.getMessageParts().get(0);
    }

    /**
     * The thumbnail image, or the video part when the message has no thumbnail.
     */
    public static MessagePart getThumbnailPart(Message message) {
        for (MessagePart part : message.getMessageParts()) {
            if (part.getMimeType().startsWith("image/")) {
                return part;
            }
        }
        return getFilePart(message);
    }
}

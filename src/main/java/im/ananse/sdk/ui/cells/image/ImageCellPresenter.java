package im.ananse.sdk.ui.cells.image;

import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;

import java.util.List;

/**
 * Cell for image messages. An image message holds the full image first, then its preview part
 * (see ImageMessageParts).
 */
public class ImageCellPresenter {

    /**
     * True when the first part is an image.
     */
    public static boolean isImage(Message message) {
        List<MessagePart> parts = message.getMessageParts();
        return parts != null && !parts.isEmpty() && parts.get(0).getMimeType() != null
                && parts.get(0).getMimeType().startsWith("image/");
    }
}

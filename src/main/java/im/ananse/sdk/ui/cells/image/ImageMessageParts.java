/*
 * Finds the full image, preview and size-info parts of an image message by MIME type alone, so
 * part order does not matter to these lookups. getThumbnailPart falls back to getFilePart, which
 * falls back to the first part, so both return a part for any non-empty message.
 */
package im.ananse.sdk.ui.cells.image;

import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;

/**
 * The parts of an image message: the full image (MIME type image/...), its preview, whose MIME
 * type ends with PREVIEW_SUFFIX, and the info part: JSON {orientation, width, height}. Image and
 * preview are uploaded encrypted; the preview is fetched first.
 */
public class ImageMessageParts {
    public static final String PREVIEW_SUFFIX = "+preview";
    public static final String INFO_MIME_TYPE = "application/json+imageSize";

    /**
     * The info part, or null when the message has none.
     */
    public static MessagePart getInfoPart(Message message) {
        for (MessagePart part : message.getMessageParts()) {
            // Calling equals on the constant tolerates parts with a null MIME type.
            if (INFO_MIME_TYPE.equals(part.getMimeType())) {
                return part;
            }
        }
        return null;
    }

    public static MessagePart getFilePart(Message message) {
        for (MessagePart part : message.getMessageParts()) {
            // Preview types also start with image/, so the suffix test is what excludes them:
            // "image/jpeg+preview" is skipped and "image/png" is returned.
            if (part.getMimeType().startsWith("image/") && !part.getMimeType().endsWith(PREVIEW_SUFFIX)) {
                return part;
            }
        }
        // With no match, the first part is returned whatever its type, and an empty part list
        // makes get(0) throw.
        return message.getMessageParts().get(0);
    }

    /**
     * The preview part, or the full image when the message has no preview.
     */
    public static MessagePart getThumbnailPart(Message message) {
        for (MessagePart part : message.getMessageParts()) {
            // The preview is matched by its suffix alone, whatever its base type.
            if (part.getMimeType().endsWith(PREVIEW_SUFFIX)) {
                return part;
            }
        }
        return getFilePart(message);
    }
}

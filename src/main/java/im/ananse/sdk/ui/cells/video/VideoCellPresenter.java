/*
 * Decides from the first part's MIME type alone whether a message is shown as a video.
 */
package im.ananse.sdk.ui.cells.video;

import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;

import java.util.List;

/**
 * Cell for video messages. A video message holds the video first, then an image of its first
 * frame (see VideoCellParts).
 */
public class VideoCellPresenter {

    /**
     * True when the first part is a video.
     */
    public static boolean isVideo(Message message) {
        List<MessagePart> parts = message.getMessageParts();
        // A null list, an empty list or a null type gives false rather than an exception. A
        // message whose first part is "image/jpeg" gives false even if a later part is a video.
        return parts != null && !parts.isEmpty() && parts.get(0).getMimeType() != null
                && parts.get(0).getMimeType().startsWith("video/");
    }
}

package im.ananse.sdk.ui.cells.file;

import im.ananse.sdk.ui.cells.image.ImageCellPresenter;
import im.ananse.sdk.ui.cells.image.ImageMessageParts;
import im.ananse.sdk.ui.cells.video.VideoCellParts;
import im.ananse.sdk.ui.cells.video.VideoCellPresenter;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;

public class MessageParts {

    /**
     * The message must have at least one part; an empty list makes get(0) throw.
     */
    public static MessagePart getFirstPart(Message message) {
        return message.getMessageParts().get(0);
    }

    /**
     * The uploaded part that previews the file: the thumbnail of an image or video, else the
     * first part.
     */
    public static MessagePart getTextPart(Message message) {
        if (ImageCellPresenter.isImage(message)) {
            return ImageMessageParts.getThumbnailPart(message);
        } else if (VideoCellPresenter.isVideo(message)) {
            return VideoCellParts.getThumbnailPart(message);
        }
        return getFirstPart(message);
    }

    /**
     * The uploaded file itself: the full image or the video, else the first part.
     */
    public static MessagePart getFilePart(Message message) {
        if (ImageCellPresenter.isImage(message)) {
            return ImageMessageParts.getFilePart(message);
        } else if (VideoCellPresenter.isVideo(message)) {
            return VideoCellParts.getFilePart(message);
        }
        return getFirstPart(message);
    }
}

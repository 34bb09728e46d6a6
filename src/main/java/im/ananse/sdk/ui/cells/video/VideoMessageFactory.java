/*
 * Turns a video file into a two-part message of type Video: first a part for the file, then a JPEG
 * part written from one of its frames. The order matters, since VideoCellPresenter.isVideo looks
 * only at the first part.
 */
package im.ananse.sdk.ui.cells.video;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.cells.image.ImageMessageFactory;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.messages.MessageType;

import java.io.File;
import java.io.IOException;

/**
 * Builds a video message from a video file: the video, then a JPEG of its first frame (a blank
 * frame when none can be read), as VideoCellParts reads them.
 */
public class VideoMessageFactory extends ImageMessageFactory {

    public static Message create(Activity activity, ChatClient client, File file, String mimeType) throws IOException {
        // The part is built from the file's name bytes, its path and its length, not from its
        // content; the name is then set again as the part's file name.
        MessagePart video = client.createPartFromBytesWithType(mimeType, file.getName().getBytes(), file.getPath(), file.length());
        video.setFileName(file.getName());

        Bitmap frame = ThumbnailUtils.createVideoThumbnail(file.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        // ThumbnailUtils gives null when no frame can be read. A new 96 by 96 ARGB bitmap, which
        // starts fully transparent, is then used instead.
        if (frame == null) {
            frame = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        }
        // writePreview, inherited from ImageMessageFactory, supplies the file whose name, path and
        // length make up the thumbnail part.
        File thumbnailFile = writePreview(activity, file, frame);
        MessagePart thumbnail = client.createPartFromBytesWithType("image/jpeg", thumbnailFile.getName().getBytes(),
                thumbnailFile.getPath(), thumbnailFile.length());
        thumbnail.setFileName(thumbnailFile.getName());

        Message message = client.newMessage(video, thumbnail);
        message.setMessageType(MessageType.Video);
        return message;
    }
}

/*
 * Shows video messages in the image cell's layout. It keeps ImageCellPresenter's holder, cache and
 * bind, and changes only which messages it accepts, which part supplies the picture and what a tap
 * does.
 */
package im.ananse.sdk.ui.cells.media;

import android.app.Activity;
import android.view.View;

import com.squareup.picasso.Picasso;

import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.cells.image.ImageCellPresenter;
import im.ananse.sdk.ui.cells.video.VideoCellParts;
import im.ananse.sdk.ui.cells.video.VideoCellPresenter;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;

/**
 * Cell for video messages: shows the video's first frame; a tap downloads the video and opens it.
 */
public class MediaCellPresenter extends ImageCellPresenter {

    public MediaCellPresenter(Activity activity, ChatClient client, UserStore userStore, Picasso picasso) {
        super(activity, client, userStore, picasso);
    }

    @Override
    public boolean canHandle(Message message) {
        return VideoCellPresenter.isVideo(message);
    }

    @Override
    protected MessagePart getShownPart(Message message) {
        // createCache reads this part's local path, so the cell shows the placeholder until the
        // video's thumbnail is on the device.
        return VideoCellParts.getThumbnailPart(message);
    }

    @Override
    public void onClick(View v) {
        Message message = (Message) v.getTag();
        if (activityRef.get() != null && message != null) {
            // A tap only asks for the video's file part to be downloaded, and no popup opens here,
            // unlike the image cell. Nothing happens once the activity is gone or when the view
            // has no message tag.
            client.downloadMessagePart(message.getId(), VideoCellParts.getFilePart(message).getMessageId(), 2);
        }
    }
}

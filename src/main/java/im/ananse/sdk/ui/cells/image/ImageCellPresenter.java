/*
 * Draws image messages in the message list and opens them on tap. canHandle accepts messages whose
 * first part has an image/ type. createCache turns the shown part's local path into an ImageModel,
 * and bind loads that file with Picasso and tags the view with its message. This presenter is
 * itself the click listener for every cell it binds. onClick reads the message from the tapped
 * view's tag, asks for the full part when it is not local and starts the popup activity.
 * Subclasses change which part is shown by overriding getShownPart.
 */
package im.ananse.sdk.ui.cells.image;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import im.ananse.sdk.ui.R;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.cells.CellFactory;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.util.imagepopup.AtlasImagePopupActivity;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Cell for image messages. An image message holds the full image first, then its preview part
 * (see ImageMessageParts). The cell shows the preview once it is on the device; a tap opens the
 * image popup and fetches the full image if it is not there yet.
 */
public class ImageCellPresenter extends CellFactory<ImageCellPresenter.ImageHolder, ImageCellPresenter.ImageModel> implements View.OnClickListener {
    /**
     * The activity is held weakly so the presenter does not keep it alive; once it is gone,
     * onClick returns without doing anything.
     */
    protected final WeakReference<Activity> activityRef;
    protected final ChatClient client;
    protected final UserStore userStore;
    protected final Picasso picasso;

    public ImageCellPresenter(Activity activity, ChatClient client, UserStore userStore, Picasso picasso) {
        super(1 << 10);
        this.activityRef = new WeakReference<>(activity);
        this.client = client;
        this.userStore = userStore;
        this.picasso = picasso;
    }

    /**
     * True when the first part is an image.
     */
    public static boolean isImage(Message message) {
        List<MessagePart> parts = message.getMessageParts();
        // A null or empty part list, or a first part with a null type, gives false.
        return parts != null && !parts.isEmpty() && parts.get(0).getMimeType() != null
                && parts.get(0).getMimeType().startsWith("image/");
    }

    @Override
    public boolean canHandle(Message message) {
        return isImage(message);
    }

    /**
     * The part the cell shows; null while it is not on the device.
     */
    protected MessagePart getShownPart(Message message) {
        return ImageMessageParts.getThumbnailPart(message);
    }

    @Override
    public ImageHolder createHolder(ViewGroup parent, boolean isMe, LayoutInflater inflater) {
        // With attachToRoot true, inflate returns the parent itself, so the background and the
        // image lookup both apply to the whole cell frame.
        View view = inflater.inflate(R.layout.atlas_message_item_cell_image, parent, true);
        view.setBackgroundResource(isMe ? R.drawable.atlas_message_item_cell_me : R.drawable.atlas_message_item_cell_them);
        return new ImageHolder((ImageView) view.findViewById(R.id.cell_image));
    }

    @Override
    public ImageModel createCache(ChatClient client, UserStore userStore, Message message) {
        String path = getShownPart(message).getLocalPath();
        // A null or empty path gives a null model, and bind then shows the placeholder.
        return path == null || path.isEmpty() ? null : new ImageModel(path);
    }

    @Override
    public void bind(ImageHolder holder, ImageModel model, Message message, CellLayout cellInfo) {
        // The tag is how the shared onClick finds the message, and it is set on every bind because
        // recycled views change messages.
        holder.image.setTag(message);
        holder.image.setOnClickListener(this);
        if (model == null) {
            holder.image.setImageResource(R.drawable.atlas_image_placeholder);
        } else {
            // The placeholder stays until Picasso has read the local file.
            picasso.load(new File(model.path)).placeholder(R.drawable.atlas_image_placeholder).into(holder.image);
        }
    }

    @Override
    public void onClick(View v) {
        Activity activity = activityRef.get();
        Message message = (Message) v.getTag();
        if (activity == null || message == null) return;
        MessagePart full = ImageMessageParts.getFilePart(message);
        // A download is requested only when the full image has no local copy, and the popup opens
        // either way.
        if (full.getLocalPath() == null || full.getLocalPath().isEmpty()) {
            client.downloadMessagePart(message.getId(), full.getMessageId(), 0);
        }
        // The popup gets the client, the user store and Picasso through this static call, so the
        // call must come before startActivity.
        AtlasImagePopupActivity.init(client, userStore, picasso);
        Intent intent = new Intent(activity, AtlasImagePopupActivity.class);
        intent.putExtra("previewId", ImageMessageParts.getThumbnailPart(message).getMessageId());
        intent.putExtra("fullId", full.getMessageId());
        // With NO_HISTORY, the popup is not kept on the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivity(intent);
    }

    /**
     * What the image popup shows about an image: its size and orientation, where its parts are
     * and who sent it.
     */
    public static class ImageInfo implements Serializable {
        public int orientation;
        public int width;
        public int height;
        public String previewPartId;
        public String fullPartId;
        public String messageId;
        public String senderId;
        public String conversationTitle;
        public String conversationId;
        public String sentTime;
    }

    public static class ImageHolder extends CellHolder {
        final ImageView image;

        ImageHolder(ImageView image) {
            this.image = image;
        }
    }

    public static class ImageModel implements Sizeable {
        final String path;

        ImageModel(String path) {
            this.path = path;
        }

        @Override
        public int getSize() {
            // Every model reports size 1, whatever the image.
            return 1;
        }
    }
}

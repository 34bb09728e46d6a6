/*
 * Full-screen viewer for one image, fed through static state that init sets. onCreate shows the
 * full image at once if its part has a local path. Otherwise it shows the preview, from its file
 * or its in-memory bytes, and registers a ContentObserver on the messages' content Uri. Each
 * change notification retries showFull; the first success unregisters the observer, and onDestroy
 * unregisters it if no success came. The part ids arrive as the intent extras "fullId" and
 * "previewId".
 */
package im.ananse.sdk.ui.util.imagepopup;

import android.app.Activity;
import android.database.ContentObserver;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import im.ananse.realmpersistence.model.AnanseMessage;
import im.ananse.sdk.ui.R;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.MessagePart;

import java.io.File;

/**
 * Shows one image over the whole screen: the full image once it is on the device, else its
 * preview until the full image's download has stored it. init must run before the activity
 * starts, with the client that holds the parts.
 */
public class AtlasImagePopupActivity extends Activity {
    /**
     * Static and shared by every instance, so init has to run before any of them is created.
     */
    private static ChatClient client;
    private static Picasso picasso;

    public static void init(ChatClient chatClient, UserStore userStore, Picasso imageLoader) {
        client = chatClient;
        picasso = imageLoader;
    }

    private ImageView image;
    /** Watches the messages' changes until the full image is on the device. */
    private ContentObserver downloads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setBackgroundResource(R.color.atlas_color_primary_black);
        setContentView(image);
        // When the full image is already on the device there is nothing to wait for, so no preview
        // is shown and no observer is registered.
        if (showFull()) return;
        String previewId = getIntent().getStringExtra("previewId");
        String path = getLocalPath(previewId);
        MessagePart preview = previewId == null ? null : client.getPart(previewId);
        // A preview file on the device wins over the preview's bytes. With neither, the view stays
        // empty on black until the full image arrives.
        if (path != null) {
            picasso.load(new File(path)).into(image);
        } else if (preview != null && preview.getData() != null) {
            image.setImageBitmap(BitmapFactory.decodeByteArray(preview.getData(), 0, preview.getData().length));
        }
        // A finished download stores the part's path and tells it as a change of its message.
        downloads = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                // The Handler was created on the main thread in onCreate, so this runs there and
                // may update the ImageView. Setting the field to null tells onDestroy the observer
                // is already gone.
                if (showFull()) {
                    getContentResolver().unregisterContentObserver(this);
                    downloads = null;
                }
            }
        };
        // Passing true also delivers changes to Uris below the messages' Uri.
        getContentResolver().registerContentObserver(AnanseMessage.getContentUri(getPackageName()), true, downloads);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only an observer that never saw the full image is still registered here.
        if (downloads != null) getContentResolver().unregisterContentObserver(downloads);
    }

    /** Loads the full image if it is on the device, keeping what is shown until it has loaded. */
    private boolean showFull() {
        String path = getLocalPath(getIntent().getStringExtra("fullId"));
        if (path != null) picasso.load(new File(path)).noPlaceholder().into(image);
        return path != null;
    }

    private static String getLocalPath(String partId) {
        MessagePart part = partId == null ? null : client.getPart(partId);
        // A missing id, an unknown part, or a null or empty path all give null, which callers read
        // as not on the device.
        return part == null || part.getLocalPath() == null || part.getLocalPath().isEmpty() ? null : part.getLocalPath();
    }
}

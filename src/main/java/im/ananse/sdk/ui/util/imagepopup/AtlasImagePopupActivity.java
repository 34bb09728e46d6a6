package im.ananse.sdk.ui.util.imagepopup;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import im.ananse.sdk.ui.R;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.MessagePart;

import java.io.File;

/**
 * Shows one image over the whole screen: the full image once it is on the device, else its
 * preview. init must run before the activity starts, with the client that holds the parts.
 */
public class AtlasImagePopupActivity extends Activity {
    private static ChatClient client;
    private static Picasso picasso;

    public static void init(ChatClient chatClient, UserStore userStore, Picasso imageLoader) {
        client = chatClient;
        picasso = imageLoader;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setBackgroundResource(R.color.atlas_color_primary_black);
        setContentView(image);
        String path = getLocalPath(getIntent().getStringExtra("fullId"));
        if (path == null) path = getLocalPath(getIntent().getStringExtra("previewId"));
        if (path != null) {
            picasso.load(new File(path)).into(image);
        }
    }

    private static String getLocalPath(String partId) {
        MessagePart part = partId == null ? null : client.getPart(partId);
        return part == null || part.getLocalPath() == null || part.getLocalPath().isEmpty() ? null : part.getLocalPath();
    }
}

/*
 * An attachment action that sends a picture as an image message. execute either starts picking at
 * once or first requests a permission, and onPermissionsResult resumes with start once the
 * permission is granted. The picked file comes back through onActivityResult, which builds an
 * image message with ImageMessageFactory and sends it. Subclasses override start, getResultFile
 * and getResultRequest and pass their own permission, as the camera item does.
 */
package im.ananse.sdk.ui.cells.media;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import im.ananse.sdk.ui.R;
import im.ananse.sdk.ui.cells.ActionCell;
import im.ananse.sdk.ui.cells.image.ImageMessageFactory;
import im.ananse.sdk.ui.util.ImageUtils;
import im.ananse.sdk.ui.util.LayerAtlasLogger;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Attachment that picks a picture from the gallery and sends it as an image message. It asks for
 * storage access first; once granted, it picks.
 */
public class GalleryAttachmentItem extends ActionCell {
    /**
     * The camera item uses 61 and 63, so all four codes stay distinct and each item claims only
     * its own results.
     */
    static final int REQUEST_PICK = 62;
    static final int REQUEST_PERMISSION = 64;
    /**
     * The activity is held weakly so the item does not keep it alive; canExecute turns false once
     * it is gone.
     */
    protected final WeakReference<Activity> activityRef;
    private final String permission;
    private final int permissionRequest;

    public GalleryAttachmentItem(int titleRes, int iconRes, Activity activity) {
        this(titleRes, iconRes, activity, Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_PERMISSION);
    }

    GalleryAttachmentItem(int titleRes, int iconRes, Activity activity, String permission, int permissionRequest) {
        // The activity must not be null here, because the title is read from it.
        super(activity.getString(titleRes), iconRes);
        this.activityRef = new WeakReference<>(activity);
        this.permission = permission;
        this.permissionRequest = permissionRequest;
    }

    @Override
    public boolean canExecute() {
        return activityRef.get() != null;
    }

    @Override
    public void execute() {
        Activity activity = activityRef.get();
        if (activity == null) return;
        // When the permission is missing, start waits until onPermissionsResult sees it granted.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, permissionRequest);
        } else {
            start(activity);
        }
    }

    protected void start(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The pick intent is wrapped in a chooser with its own title.
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.atlas_gallery_sender_chooser)), REQUEST_PICK);
    }

    /**
     * The picked or taken picture, or null when there is none.
     */
    protected File getResultFile(Activity activity, Intent data) {
        // Null data, a missing URI or a path that ImageUtils cannot resolve gives null.
        String path = data == null || data.getData() == null ? null : ImageUtils.getPath(activity, data.getData());
        return path == null ? null : new File(path);
    }

    protected int getResultRequest() {
        return REQUEST_PICK;
    }

    @Override
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes return false so other handlers can take them; the item's own code
        // always returns true, even when cancelled or failed.
        if (requestCode != getResultRequest()) return false;
        // A cancelled or failed result gives no file, so nothing is sent.
        File file = resultCode == Activity.RESULT_OK ? getResultFile(activity, data) : null;
        if (file != null) {
            try {
                send(ImageMessageFactory.create(activity, getClient(), file));
            } catch (Exception e) {
                // Failures, such as the IOException for a file that is not an image, are logged
                // and not rethrown, so no message is sent.
                LayerAtlasLogger.logException("Could not send " + file, e);
            }
        }
        return true;
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Activity activity = activityRef.get();
        // Only the first result is checked, since only one permission is requested; a denial does
        // nothing.
        if (requestCode == permissionRequest && activity != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            start(activity);
        }
    }
}

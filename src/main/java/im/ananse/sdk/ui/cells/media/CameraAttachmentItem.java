/*
 * Reuses the gallery attachment's permission and result flow but swaps in the camera. The base
 * class asks for the camera permission and calls start once it is granted, and start launches the
 * capture intent with a fresh output file. The base onActivityResult then sends whatever
 * getResultFile returns. The file kept in outputFile links the launch to its result, so start must
 * run before the result arrives.
 */
package im.ananse.sdk.ui.cells.media;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Attachment that takes a photo with the camera app and sends it as an image message. The camera
 * writes into a file of its own, shared through the app's FileProvider.
 */
public class CameraAttachmentItem extends GalleryAttachmentItem {
    static final int REQUEST_CAPTURE = 61;
    private File outputFile;

    public CameraAttachmentItem(int titleRes, int iconRes, Activity activity) {
        // The camera permission uses its own request code, 63, unlike the gallery's 64, so each
        // item answers only its own permission result.
        super(titleRes, iconRes, activity, Manifest.permission.CAMERA, 63);
    }

    @Override
    protected void start(Activity activity) {
        // Each shot gets a new file in the app's external pictures folder.
        outputFile = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match a FileProvider declared for the app whose paths cover this
        // folder; otherwise getUriForFile throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", outputFile));
        // This flag lets the camera app write through the shared URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected File getResultFile(Activity activity, Intent data) {
        // The result intent is ignored. A missing or empty file, such as one from a cancelled
        // shot, has length 0 and gives null, so nothing is sent.
        return outputFile != null && outputFile.length() > 0 ? outputFile : null;
    }

    @Override
    protected int getResultRequest() {
        // Replaces REQUEST_PICK, so the base onActivityResult answers only capture results.
        return REQUEST_CAPTURE;
    }
}

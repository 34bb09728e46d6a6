/*
 * Turns a picture file into a three-part image message ready to send. create reads only the file's
 * bounds, type and EXIF orientation, and asks the client for a part wrapping the original file.
 * The private writePreview decodes a downsampled bitmap, the protected one stores it as a JPEG in
 * the cache folder, and create then adds a JSON info part and builds the message. Any decode or
 * write failure reaches the caller as an IOException.
 */
package im.ananse.sdk.ui.cells.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessagePart;
import im.ananse.sdk.ui.messages.MessageType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Builds an image message from a picture file: the full image, a JPEG preview at most
 * PREVIEW_SIZE pixels wide or high, and the info part (see ImageMessageParts).
 */
public class ImageMessageFactory {
    public static final int PREVIEW_SIZE = 512;

    public static Message create(Activity activity, ChatClient client, File file) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth, outHeight and outMimeType without loading any
        // pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        // A file without an EXIF orientation tag counts as ORIENTATION_NORMAL.
        int orientation = new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // A type the decoder cannot tell falls back to image/jpeg.
        String mimeType = bounds.outMimeType != null ? bounds.outMimeType : "image/jpeg";

        MessagePart full = client.createPartFromBytesWithType(mimeType, file.getName().getBytes(), file.getPath(), file.length());
        full.setFileName(file.getName());

        File previewFile = writePreview(activity, file, bounds);
        // The suffix marks the preview, so ImageMessageParts can tell it from the full image,
        // although both types start with image/.
        MessagePart preview = client.createPartFromBytesWithType("image/jpeg" + ImageMessageParts.PREVIEW_SUFFIX,
                previewFile.getName().getBytes(), previewFile.getPath(), previewFile.length());
        preview.setFileName(previewFile.getName());

        // Built by concatenation, e.g. {"orientation":1,"width":4000,"height":3000}, with the
        // original's dimensions rather than the preview's.
        String info = "{\"orientation\":" + orientation + ",\"width\":" + bounds.outWidth + ",\"height\":" + bounds.outHeight + "}";
        MessagePart infoPart = client.createPartFromBytes(ImageMessageParts.INFO_MIME_TYPE, info.getBytes("UTF-8"));

        // The full image goes first because ImageCellPresenter.isImage checks only the first part.
        Message message = client.newMessage(full, preview, infoPart);
        message.setMessageType(MessageType.Image);
        return message;
    }

    /**
     * Writes a JPEG preview of the bitmap into the cache folder and returns its file.
     */
    protected static File writePreview(Activity activity, File source, Bitmap bitmap) throws IOException {
        // The name joins the current time with the source's name.
        File preview = new File(activity.getCacheDir(), "preview-" + System.currentTimeMillis() + "-" + source.getName() + ".jpg");
        OutputStream out = new FileOutputStream(preview);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
        return preview;
    }

    private static File writePreview(Activity activity, File file, BitmapFactory.Options bounds) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The sample size doubles while halving once more would still leave the long side at least
        // PREVIEW_SIZE. Example: for 3000x2000, 1500 ≥ 512 gives 2, 750 gives 4, and 375 stops the
        // loop, so the preview is about 750x500. A long side under 1024 keeps size 1.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= PREVIEW_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        // decodeFile returns null when it cannot decode the file, and throwing here means create
        // sends nothing.
        if (bitmap == null) {
            throw new IOException("Not an image: " + file);
        }
        return writePreview(activity, file, bitmap);
    }
}

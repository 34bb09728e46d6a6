package im.ananse.sdk.storage;

/**
 * Called from OkHttp's threads. position is a percentage of the file length read before the
 * upload.
 */
public interface UploadListener {
    void onUploadProgress(String messageId, String messagePartId, int position);
    void onUploadComplete(String messageId, String messagePartId, String fileName);
    void onUploadFailed(String messageId, String messagePartId);
}

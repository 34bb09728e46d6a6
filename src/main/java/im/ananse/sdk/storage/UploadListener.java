package im.ananse.sdk.storage;

/**
 * Called from OkHttp's threads. progress is a percentage of the file length read before the
 * upload.
 */
public interface UploadListener {
    void onUploadProgress(String messageId, String messagePartId, int progress);
    void onUploadComplete(String messageId, String messagePartId, String fileName);
    void onUploadFailed(String messageId, String messagePartId);
}

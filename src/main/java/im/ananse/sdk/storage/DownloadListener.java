/*
 * Callbacks for a download's percentage progress, its saved path and post action on completion, or
 * its failure.
 */
package im.ananse.sdk.storage;

public interface DownloadListener {
    void onDownloadProgress(String messageId, String messagePartId, int progress);
    void onDownloadComplete(String messageId, String messagePartId, String path, int postAction);
    void onDownloadFailed(String messageId, String messagePartId);
}

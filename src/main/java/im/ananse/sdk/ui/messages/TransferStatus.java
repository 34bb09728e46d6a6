/*
 * Transfer progress states for download, upload, decryption and encryption, each mapped to a fixed
 * int code from 0 to 10 that value() returns.
 */
package im.ananse.sdk.ui.messages;

public enum TransferStatus {
    Normal(0),
    NotDownloaded(1),
    Downloading(2),
    Downloaded(3),
    DownloadFailed(4),
    NotUploaded(5),
    Uploading(6),
    Uploaded(7),
    UploadFailed(8),
    DecryptFailed(9),
    EncryptFailed(10);

    private final int value;

    TransferStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}

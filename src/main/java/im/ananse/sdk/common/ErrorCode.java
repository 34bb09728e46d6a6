/*
 * Pairs each error constant with a fixed numeric code returned by getCode. The codes do not depend
 * on ordinal(), so reordering the constants leaves them unchanged.
 */
package im.ananse.sdk.common;

public enum ErrorCode {
    EncryptError(101),
    DecryptError(102),
    AxolotlStateOutOfSync(103),
    NetworkNotSend(201),
    UploadFileFailed(202),
    DownloadFileFailed(203),
    StoreToDBError(301),
    PushNotificationDeny(400),
    NoData(999);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() { return this.code; }
}

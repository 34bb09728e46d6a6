/*
 * Lists the accessors of a stored message part: size, duration, data, dimensions, paths, urls,
 * names, progress and status. Several values come in more than one form, such as url and url2,
 * data and data2, or mimeType and mime. id and partId have getters but no setters, and setSize2
 * has no matching getter. Boxed types such as Long for duration and fileSize can hold null, unlike
 * the primitive size, width and height.
 */
package io.realm;

public interface RealmMessagePartRealmProxyInterface {
    void setSize(long size);
    void setDuration(Long duration);
    void setData(byte[] data);
    void setWidth(int width);
    void setHeight(int height);
    void setMimeType(String mimeType);
    void setName(String name);
    void setLocalPath(String localPath);
    void setRemotePath(String remotePath);
    void setUrl(String url);
    void setFileName(String fileName);
    String getId();
    String getName();
    byte[] getData();
    String getMimeType();
    long getSize();
    String getLocalPath();
    String getRemotePath();
    String getUrl();
    Long getDuration();
    String getCaption();
    String getFileName();
    void setCaption(String caption);
    int getWidth();
    int getHeight();
    String getPartId();
    void setMime(String value);
    String getMime();
    void setData2(byte[] value);
    byte[] getData2();
    void setUrl2(String value);
    String getUrl2();
    void setSize2(long value);
    void setFileName2(String value);
    String getFileName2();
    void setFileSize(Long value);
    Long getFileSize();
    void setFileEncryptedPath(String value);
    String getFileEncryptedPath();
    void setFilePassword(String value);
    String getFilePassword();
    void setObjectName(String value);
    String getObjectName();
    void setFilePath(String value);
    String getFilePath();
    void setProgress(int value);
    int getProgress();
    void setFileStatus(int value);
    int getFileStatus();
}

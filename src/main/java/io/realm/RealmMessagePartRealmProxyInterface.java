package io.realm;

/**
 * Accessors for a message part. id has only a getter. size and the dimensions take primitives and
 * cannot be null. duration is a boxed Long and can.
 */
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
}

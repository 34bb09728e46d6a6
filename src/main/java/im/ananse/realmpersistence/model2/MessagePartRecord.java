/*
 * Stores one part of a message as a Realm object keyed by partId. It holds an optional inline byte
 * array, a MIME type, file names and paths, media metrics, and transfer fields such as progress
 * and file status. Most public accessors call one-letter methods that alone touch the field, and
 * overloads sharing a name are told apart by argument type. The password, object name, file path,
 * encrypted path, progress and status accessors reach their fields directly. No range check
 * applies to width, height, progress or fileStatus, so negative numbers are kept as given.
 */
package im.ananse.realmpersistence.model2;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * One part of a message: inline bytes or a file reference with a local or remote path, plus media
 * details.
 */
public class MessagePartRecord extends RealmObject {

    /**
     * The id is the primary key and must be unique across stored parts.
     */
    @PrimaryKey
    private String partId;
    protected String name;
    /**
     * o(), and so getData, hands back this same array reference on an object created with new, so
     * edits to the returned array change the stored field.
     */
    protected byte[] data;
    protected String mimeType;
    /**
     * size, width and height are primitives and default to 0. duration is a boxed Long and may be
     * null.
     */
    protected long size;
    protected String localPath;
    protected String remotePath;
    protected String fileName;
    protected Long duration;
    protected String url;
    protected String caption;
    protected int width;
    protected int height;
    protected String filePassword;
    protected String objectName;
    protected Long fileSize;
    protected String filePath;
    protected String fileEncryptedPath;
    /**
     * Both are plain ints that default to 0. getProgress, setProgress, getFileStatus and
     * setFileStatus read and write them directly.
     */
    protected int progress;
    protected int fileStatus;

    public MessagePartRecord() {
        // Managed Realm proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public void setWidth(int width) {
        c(width);
    }

    /**
     * b(long) writes size and b(Long) writes duration. A boxed or primitive argument alone decides
     * which one is written.
     */
    public void setSize(long size) {
        b(size);
    }

    public void setDuration(Long duration) {
        b(duration);
    }

    public void setMimeType(String mimeType) {
        i(mimeType);
    }

    /**
     * The byte array is stored in the row as given.
     */
    public void setData(byte[] data) {
        b(data);
    }

    public byte[] getData() {
        return o();
    }

    public String getMimeType() {
        return p();
    }

    public void setHeight(int height) {
        d(height);
    }

    public void setName(String name) {
        h(name);
    }

    public String getName() {
        return n();
    }

    public void setLocalPath(String localPath) {
        j(localPath);
    }

    /**
     * m() returns id, while m(String) writes url. The same name serves both.
     */
    public String getId() {
        return m();
    }

    public void setRemotePath(String remotePath) {
        k(remotePath);
    }

    public String getLocalPath() {
        return r();
    }

    public void setUrl(String url) {
        m(url);
    }

    public String getRemotePath() {
        return s();
    }

    public void setCaption(String caption) {
        n(caption);
    }

    public Long getDuration() {
        return u();
    }

    public void setFileName(String fileName) {
        l(fileName);
    }

    public String getUrl() {
        return v();
    }

    public String getCaption() {
        return w();
    }

    public int getWidth() {
        return x();
    }

    public int getHeight() {
        return y();
    }

    public String getFileName() {
        return t();
    }

    /**
     * Java picks this overload for a primitive long or an int widened to long. For example,
     * setSize(1024) arrives here and size becomes 1024.
     */
    public void b(long size) {
        this.size = size;
    }

    /**
     * Java picks this overload only for a boxed argument. A direct call b(5L) goes to b(long) and
     * writes size instead, so duration must come through setDuration or an explicit Long.
     */
    public void b(Long duration) {
        this.duration = duration;
    }

    /**
     * On an object created with new, the caller's array reference is kept as is. Later edits the
     * caller makes to that array show through getData.
     */
    public void b(byte[] data) {
        this.data = data;
    }

    public void c(int width) {
        this.width = width;
    }

    public void d(int height) {
        this.height = height;
    }

    public void h(String name) {
        this.name = name;
    }

    public void i(String mimeType) {
        this.mimeType = mimeType;
    }

    public void j(String localPath) {
        this.localPath = localPath;
    }

    public void k(String remotePath) {
        this.remotePath = remotePath;
    }

    public void l(String fileName) {
        this.fileName = fileName;
    }

    /**
     * m() is the only reader of partId and nothing in this class writes it, so getId returns null
     * on an object created with new.
     */
    public String m() {
        return this.partId;
    }

    public void m(String url) {
        this.url = url;
    }

    public String n() {
        return this.name;
    }

    public void n(String caption) {
        this.caption = caption;
    }

    public byte[] o() {
        return this.data;
    }

    public String p() {
        return this.mimeType;
    }

    /**
     * q() returns size and is reached from getSize. The value is 0 until setSize runs.
     */
    public long q() {
        return this.size;
    }

    public String r() {
        return this.localPath;
    }

    public String s() {
        return this.remotePath;
    }

    public String t() {
        return this.fileName;
    }

    public Long u() {
        return this.duration;
    }

    public String v() {
        return this.url;
    }

    public String w() {
        return this.caption;
    }

    public int x() {
        return this.width;
    }

    public int y() {
        return this.height;
    }

    public long getSize() {
        return q();
    }

    public String getFilePassword() {
        return filePassword;
    }

    public void setFilePassword(String filePassword) {
        this.filePassword = filePassword;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getEncryptedFilePath() {
        return fileEncryptedPath;
    }

    public void setEncryptedFilePath(String encryptedFilePath) {
        this.fileEncryptedPath = encryptedFilePath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }
}

package im.ananse.realmpersistence.model2;

import io.realm.RealmMessagePartRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * One part of a message: inline bytes or a file reference with a local or remote path, plus media
 * details.
 */
public class MessagePart extends RealmObject implements RealmMessagePartRealmProxyInterface {

    /**
     * The id is the primary key and must be unique across stored parts.
     */
    @PrimaryKey
    private String id;
    protected String name;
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

    public MessagePart() {
        // Managed Realm proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).f_();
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

    @Override
    public void b(long size) {
        this.size = size;
    }

    @Override
    public void b(Long duration) {
        this.duration = duration;
    }

    @Override
    public void b(byte[] data) {
        this.data = data;
    }

    @Override
    public void c(int width) {
        this.width = width;
    }

    @Override
    public void d(int height) {
        this.height = height;
    }

    @Override
    public void h(String name) {
        this.name = name;
    }

    @Override
    public void i(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public void j(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public void k(String remotePath) {
        this.remotePath = remotePath;
    }

    @Override
    public void l(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String m() {
        return this.id;
    }

    @Override
    public void m(String url) {
        this.url = url;
    }

    @Override
    public String n() {
        return this.name;
    }

    @Override
    public void n(String caption) {
        this.caption = caption;
    }

    @Override
    public byte[] o() {
        return this.data;
    }

    @Override
    public String p() {
        return this.mimeType;
    }

    @Override
    public long q() {
        return this.size;
    }

    @Override
    public String r() {
        return this.localPath;
    }

    @Override
    public String s() {
        return this.remotePath;
    }

    @Override
    public String t() {
        return this.fileName;
    }

    @Override
    public Long u() {
        return this.duration;
    }

    @Override
    public String v() {
        return this.url;
    }

    @Override
    public String w() {
        return this.caption;
    }

    @Override
    public int x() {
        return this.width;
    }

    @Override
    public int y() {
        return this.height;
    }
}

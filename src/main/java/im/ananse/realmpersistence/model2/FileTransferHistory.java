package im.ananse.realmpersistence.model2;

import io.realm.RealmFileTransferHistoryRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Links a stored message to a file transfer record and its creation time.
 */
public class FileTransferHistory extends RealmObject implements RealmFileTransferHistoryRealmProxyInterface {

    /**
     * The id is the primary key and must be unique per transfer record.
     */
    @PrimaryKey
    String id;

    Message2 message;
    Date createdAt;

    public FileTransferHistory() {
        // Managed Realm proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).f_();
        }
    }

    public String getId() {
        return d();
    }

    /**
     * b(Message2) and b(Date) write different fields. Only the argument type chooses between them.
     */
    public void setMessage(Message2 message) {
        b(message);
    }

    public void setCreatedAt(Date createdAt) {
        b(createdAt);
    }

    public Message2 getMessage() {
        return e();
    }

    public Date getCreatedAt() {
        return f();
    }

    @Override
    public void b(Message2 message) {
        this.message = message;
    }

    @Override
    public void b(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public String d() {
        return this.id;
    }

    @Override
    public Message2 e() {
        return this.message;
    }

    @Override
    public Date f() {
        return this.createdAt;
    }
}

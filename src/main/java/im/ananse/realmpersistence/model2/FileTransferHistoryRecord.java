/*
 * Records one file transfer as a Realm object keyed by id, linking it to a MessageRecord and
 * holding creation and transfer dates. setMessage and setCreatedAt route through the overloaded b
 * methods, and the matching getters go through e() and f(). transferDate is read and written
 * directly, without a short-named method.
 */
package im.ananse.realmpersistence.model2;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Links a stored message to a file transfer record and its creation time.
 */
public class FileTransferHistoryRecord extends RealmObject {

    /**
     * The id is the primary key and must be unique per transfer record.
     */
    @PrimaryKey
    String id;

    /**
     * Link to the message whose file was transferred. It stays null until setMessage runs.
     */
    MessageRecord message;
    Date createdAt;
    Date transferDate;

    public FileTransferHistoryRecord() {
        // Managed Realm proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * getId reads id through d(). No method here writes id.
     */
    public String getId() {
        return d();
    }

    /**
     * b(MessageRecord) and b(Date) write different fields. Only the argument type chooses between them.
     */
    public void setMessage(MessageRecord message) {
        b(message);
    }

    public void setCreatedAt(Date createdAt) {
        b(createdAt);
    }

    public MessageRecord getMessage() {
        return e();
    }

    public Date getCreatedAt() {
        return f();
    }

    public void b(MessageRecord message) {
        this.message = message;
    }

    public void b(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String d() {
        return this.id;
    }

    public MessageRecord e() {
        return this.message;
    }

    public Date f() {
        return this.createdAt;
    }

    public Date getTransferDate() {
        return transferDate;
    }

    public void setTransferDate(Date transferDate) {
        this.transferDate = transferDate;
    }
}

/*
 * Maps MessageRecord fields onto a fifteen-column table named class_RealmMessage, and adds a
 * schema check, field accessors and routines that copy object graphs into a Realm. validateTable
 * compares the stored table with the expected layout and returns a RealmMessageColumnInfo of
 * column indices. realm$injectObjectContext later takes that column info and other context values
 * from BaseRealm.g into proxyState, and every accessor reads or writes the bound row through those
 * indices. copyOrUpdate picks update, which overwrites an existing row found by id, or copy, which
 * creates a new row; both recurse into linked records through the other proxies' copyOrUpdate and
 * share one cache map, so a source object met twice maps to one managed object. equals and
 * hashCode compare the realm name, table name and row index, not field values.
 */
package io.realm;

import im.ananse.realmpersistence.model2.ConversationRecord;
import im.ananse.realmpersistence.model2.DeviceRecord;
import im.ananse.realmpersistence.model2.MessageRecord;
import im.ananse.realmpersistence.model2.MessagePartRecord;
import im.ananse.realmpersistence.model2.ParticipantRecord;
import im.ananse.realmpersistence.model2.RecipientStatusRecord;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.LinkView;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;
import io.realm.log.RealmLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extending MessageRecord lets a proxy be returned wherever a MessageRecord is expected. copy and
 * update cast both source and target objects to RealmMessageRealmProxyInterface to read and write
 * fields, so a source object handed to them must also implement that interface, or those casts
 * throw ClassCastException.
 */
public class RealmMessageRealmProxy extends MessageRecord
        implements RealmObjectProxy, RealmMessageRealmProxyInterface {

    /**
     * Holds one long column index per persisted field, fifteen in all, which matches the 15 passed
     * to super. Adding a field means adding an index here, a line in both constructors' paths, a
     * line in the copying override, and raising that count, or the field will keep the default
     * index 0.
     */
    static final class RealmMessageColumnInfo extends ColumnInfo {
        long idIndex;
        long serverIdIndex;
        long messagePartsIndex;
        long sentAtIndex;
        long createdAtIndex;
        long updatedAtIndex;
        long isSentIndex;
        long isDeletedIndex;
        long isCompleteIndex;
        long isReadIndex;
        long messageTypeIndex;
        long conversationIndex;
        long senderIndex;
        long deviceIndex;
        long recipientStatusesIndex;

        /**
         * Resolves each index by passing the table, the stored field name and the expected
         * RealmFieldType to the inherited a method. The names and types must match those in
         * FIELD_NAMES and createExpectedObjectSchemaInfo. validateTable builds this object before
         * it checks the individual fields.
         */
        RealmMessageColumnInfo(SharedRealm realm, Table table) {
            super(15);
            this.idIndex = a(table, "id", RealmFieldType.STRING);
            this.serverIdIndex = a(table, "serverId", RealmFieldType.STRING);
            this.messagePartsIndex = a(table, "messageParts", RealmFieldType.LIST);
            this.sentAtIndex = a(table, "sentAt", RealmFieldType.DATE);
            this.createdAtIndex = a(table, "createdAt", RealmFieldType.DATE);
            this.updatedAtIndex = a(table, "updatedAt", RealmFieldType.DATE);
            this.isSentIndex = a(table, "isSent", RealmFieldType.BOOLEAN);
            this.isDeletedIndex = a(table, "isDeleted", RealmFieldType.BOOLEAN);
            this.isCompleteIndex = a(table, "isComplete", RealmFieldType.BOOLEAN);
            this.isReadIndex = a(table, "isRead", RealmFieldType.BOOLEAN);
            this.messageTypeIndex = a(table, "messageType", RealmFieldType.STRING);
            this.conversationIndex = a(table, "conversation", RealmFieldType.OBJECT);
            this.senderIndex = a(table, "sender", RealmFieldType.OBJECT);
            this.deviceIndex = a(table, "device", RealmFieldType.OBJECT);
            this.recipientStatusesIndex = a(table, "recipientStatuses", RealmFieldType.LIST);
        }

        /**
         * Copy constructor: hands src and mutable to the superclass, then calls the a(src, this)
         * override below, which copies the fifteen index fields from src into the new object.
         */
        RealmMessageColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            a(src, this);
        }

        /**
         * Returns a new RealmMessageColumnInfo made by the copy constructor, so a copy keeps this
         * subclass's type and index fields rather than only those of the base ColumnInfo.
         */
        @Override
        protected final ColumnInfo a(boolean mutable) {
            return new RealmMessageColumnInfo(this, mutable);
        }

        /**
         * Copies the fifteen index fields from src to dst. Both casts throw ClassCastException if
         * either argument is another ColumnInfo subclass. A field left out here would keep index 0
         * in the copy, which points at the id column.
         */
        @Override
        protected final void a(ColumnInfo src, ColumnInfo dst) {
            final RealmMessageColumnInfo srcCasted = (RealmMessageColumnInfo) src;
            final RealmMessageColumnInfo dstCasted = (RealmMessageColumnInfo) dst;
            dstCasted.idIndex = srcCasted.idIndex;
            dstCasted.serverIdIndex = srcCasted.serverIdIndex;
            dstCasted.messagePartsIndex = srcCasted.messagePartsIndex;
            dstCasted.sentAtIndex = srcCasted.sentAtIndex;
            dstCasted.createdAtIndex = srcCasted.createdAtIndex;
            dstCasted.updatedAtIndex = srcCasted.updatedAtIndex;
            dstCasted.isSentIndex = srcCasted.isSentIndex;
            dstCasted.isDeletedIndex = srcCasted.isDeletedIndex;
            dstCasted.isCompleteIndex = srcCasted.isCompleteIndex;
            dstCasted.isReadIndex = srcCasted.isReadIndex;
            dstCasted.messageTypeIndex = srcCasted.messageTypeIndex;
            dstCasted.conversationIndex = srcCasted.conversationIndex;
            dstCasted.senderIndex = srcCasted.senderIndex;
            dstCasted.deviceIndex = srcCasted.deviceIndex;
            dstCasted.recipientStatusesIndex = srcCasted.recipientStatusesIndex;
        }
    }

    /**
     * Column indices for the bound row, set from the object context in realm$injectObjectContext;
     * every getter and setter looks up its column through this object.
     */
    private RealmMessageColumnInfo columnInfo;
    /**
     * Stays null until realm$injectObjectContext runs; that method uses the null test to run its
     * setup once, and realmGet$proxyState returns null before then.
     */
    private ProxyState<MessageRecord> proxyState;
    /**
     * Lazily created wrapper for the messageParts list; once set, realmGet$messageParts returns
     * this same instance on later calls instead of building a new one.
     */
    private RealmList<MessagePartRecord> messagePartsList;
    /**
     * Lazily created wrapper for the recipientStatuses list, set on the first call of
     * realmGet$recipientStatuses and reused afterwards.
     */
    private RealmList<RecipientStatusRecord> recipientStatusesList;

    /**
     * Built once when the class loads and shared; getExpectedObjectSchemaInfo hands out this same
     * instance rather than a new one per call.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();
    /**
     * Lists the fifteen persisted field names in the same order as the column info and the schema
     * builder. It is wrapped in an unmodifiable list in the static block, so a caller that tries
     * to add or remove a name gets UnsupportedOperationException.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("serverId");
        fieldNames.add("messageParts");
        fieldNames.add("sentAt");
        fieldNames.add("createdAt");
        fieldNames.add("updatedAt");
        fieldNames.add("isSent");
        fieldNames.add("isDeleted");
        fieldNames.add("isComplete");
        fieldNames.add("isRead");
        fieldNames.add("messageType");
        fieldNames.add("conversation");
        fieldNames.add("sender");
        fieldNames.add("device");
        fieldNames.add("recipientStatuses");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The package-private constructor is reached from copyOrUpdate after objectContext.a(...) has
     * been set up.
     */
    RealmMessageRealmProxy() {
        // proxyState has no field initializer, so a value assigned while the MessageRecord
        // constructor ran is still present here; if nothing assigned it, this call throws
        // NullPointerException.
        proxyState.f();
    }

    /**
     * Reads the context from BaseRealm.g.get() and copies its parts into a fresh ProxyState. The
     * early return keeps a second call from replacing an existing proxyState and dropping its
     * state. The cast of context.c() throws ClassCastException if the context carries column info
     * for another class, so the context must be set up for MessageRecord before this proxy is
     * built.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }

        final BaseRealm.RealmObjectContext context = BaseRealm.g.get();
        this.columnInfo = (RealmMessageColumnInfo) context.c();
        this.proxyState = new ProxyState<MessageRecord>(this);
        proxyState.a(context.a());
        proxyState.a(context.b());
        proxyState.a(context.d());
        proxyState.a(context.e());
    }

    /**
     * Reads the id column with k and casts it to String. The class has no realmSet$id; a row's id
     * is given once, when copy creates the row from the source object's id.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$id() {
        proxyState.a().e();
        return (java.lang.String) proxyState.b().k(columnInfo.idIndex);
    }

    /**
     * Same read path as realmGet$id, for the serverId column. Unlike the Date and Boolean getters,
     * it makes no separate null test before reading.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$serverId() {
        proxyState.a().e();
        return (java.lang.String) proxyState.b().k(columnInfo.serverIdIndex);
    }

    /**
     * Has two paths. When proxyState.e() is true, the write happens only if proxyState.c() is also
     * true, and goes through row.b().a with row.c() and a trailing true; otherwise the method
     * returns without writing. When e() is false, proxyState.a().e() runs first, then a null value
     * goes to c(index) and a non-null one to a(index, value). Null never reaches the value-taking
     * calls in either path. Every scalar setter below has this same shape.
     */
    @Override
    public void realmSet$serverId(String value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                if (value == null) {
                    row.b().a(columnInfo.serverIdIndex, row.c(), true);
                } else {
                    row.b().a(columnInfo.serverIdIndex, row.c(), value, true);
                }
            }
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().c(columnInfo.serverIdIndex);
        } else {
            proxyState.b().a(columnInfo.serverIdIndex, value);
        }
    }

    /**
     * The proxyState.a().e() call runs even when the cached list is returned. On first use it
     * wraps the LinkView from row n(index) together with proxyState.a() in a RealmList and stores
     * it, so this getter never returns null and later calls see the same list instance.
     */
    @Override
    @SuppressWarnings("cast")
    public RealmList<MessagePartRecord> realmGet$messageParts() {
        proxyState.a().e();
        // use the cached value if available
        if (messagePartsList != null) {
            return messagePartsList;
        } else {
            LinkView linkView = proxyState.b().n(columnInfo.messagePartsIndex);
            messagePartsList = new RealmList<MessagePartRecord>(MessagePartRecord.class, linkView, proxyState.a());
            return messagePartsList;
        }
    }

    /**
     * Tests the column with b(index) first and returns null when that test is true; only otherwise
     * does it read with j and cast to Date. The same test-then-read order is used for createdAt
     * and updatedAt.
     */
    @Override
    @SuppressWarnings("cast")
    public Date realmGet$sentAt() {
        proxyState.a().e();
        if (proxyState.b().b(columnInfo.sentAtIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.b().j(columnInfo.sentAtIndex);
    }

    /**
     * Same two-path write as realmSet$serverId, for the sentAt Date column; a null value uses the
     * separate null call in both paths.
     */
    @Override
    public void realmSet$sentAt(Date value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                if (value == null) {
                    row.b().a(columnInfo.sentAtIndex, row.c(), true);
                } else {
                    row.b().a(columnInfo.sentAtIndex, row.c(), value, true);
                }
            }
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().c(columnInfo.sentAtIndex);
        } else {
            proxyState.b().a(columnInfo.sentAtIndex, value);
        }
    }

    /**
     * Same null test then j read as realmGet$sentAt, for the createdAt column.
     */
    @Override
    @SuppressWarnings("cast")
    public Date realmGet$createdAt() {
        proxyState.a().e();
        if (proxyState.b().b(columnInfo.createdAtIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.b().j(columnInfo.createdAtIndex);
    }

    /**
     * Same two-path write as realmSet$serverId, for the createdAt Date column.
     */
    @Override
    public void realmSet$createdAt(Date value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                if (value == null) {
                    row.b().a(columnInfo.createdAtIndex, row.c(), true);
                } else {
                    row.b().a(columnInfo.createdAtIndex, row.c(), value, true);
                }
            }
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().c(columnInfo.createdAtIndex);
        } else {
            proxyState.b().a(columnInfo.createdAtIndex, value);
        }
    }

    /**
     * Same null test then j read as realmGet$sentAt, for the updatedAt column.
     */
    @Override
    @SuppressWarnings("cast")
    public Date realmGet$updatedAt() {
        proxyState.a().e();
        if (proxyState.b().b(columnInfo.updatedAtIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.b().j(columnInfo.updatedAtIndex);
    }

    /**
     * Same two-path write as realmSet$serverId, for the updatedAt Date column.
     */
    @Override
    public void realmSet$updatedAt(Date value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                if (value == null) {
                    row.b().a(columnInfo.updatedAtIndex, row.c(), true);
                } else {
                    row.b().a(columnInfo.updatedAtIndex, row.c(), value, true);
                }
            }
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().c(columnInfo.updatedAtIndex);
        } else {
            proxyState.b().a(columnInfo.updatedAtIndex, value);
        }
    }

    /**
     * Returns a boxed Boolean so that the null test on the column can be reported as null instead
     * of false; only when the test is false does it read with g and cast.
     */
    @Override
    @SuppressWarnings("cast")
    public Boolean realmGet$isSent() {
        proxyState.a().e();
        if (proxyState.b().b(columnInfo.isSentIndex)) {
            return null;
        }
        return (java.lang.Boolean) proxyState.b().g(columnInfo.isSentIndex);
    }

    /**
     * Same two-path write as realmSet$serverId, for the isSent Boolean column; the boxed parameter
     * lets null be passed and stored through the null calls.
     */
    @Override
    public void realmSet$isSent(Boolean value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                if (value == null) {
                    row.b().a(columnInfo.isSentIndex, row.c(), true);
                } else {
                    row.b().a(columnInfo.isSentIndex, row.c(), value, true);
                }
            }
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().c(columnInfo.isSentIndex);
        } else {
            proxyState.b().a(columnInfo.isSentIndex, value);
        }
    }

    /**
     * Same null test then g read as realmGet$isSent, for the isDeleted column.
     */
    @Override
    @SuppressWarnings("cast")
    public Boolean realmGet$isDeleted() {
        proxyState.a().e();
        if (proxyState.b().b(columnInfo.isDeletedIndex)) {
            return null;
        }
        return (java.lang.Boolean) proxyState.b().g(columnInfo.isDeletedIndex);
    }

    /**
     * Same two-path write as realmSet$serverId, for the isDeleted Boolean column.
     */
    @Override
    public void realmSet$isDeleted(Boolean value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                if (value == null) {
                    row.b().a(columnInfo.isDeletedIndex, row.c(), true);
                } else {
                    row.b().a(columnInfo.isDeletedIndex, row.c(), value, true);
                }
            }
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().c(columnInfo.isDeletedIndex);
        } else {
            proxyState.b().a(columnInfo.isDeletedIndex, value);
        }
    }

    /**
     * Same null test then g read as realmGet$isSent, for the isComplete column.
     */
    @Override
    @SuppressWarnings("cast")
    public Boolean realmGet$isComplete() {
        proxyState.a().e();
        if (proxyState.b().b(columnInfo.isCompleteIndex)) {
            return null;
        }
        return (java.lang.Boolean) proxyState.b().g(columnInfo.isCompleteIndex);
    }

    /**
     * Same two-path write as realmSet$serverId, for the isComplete Boolean column.
     */
    @Override
    public void realmSet$isComplete(Boolean value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                if (value == null) {
                    row.b().a(columnInfo.isCompleteIndex, row.c(), true);
                } else {
                    row.b().a(columnInfo.isCompleteIndex, row.c(), value, true);
                }
            }
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().c(columnInfo.isCompleteIndex);
        } else {
            proxyState.b().a(columnInfo.isCompleteIndex, value);
        }
    }

    /**
     * Same null test then g read as realmGet$isSent, for the isRead column.
     */
    @Override
    @SuppressWarnings("cast")
    public Boolean realmGet$isRead() {
        proxyState.a().e();
        if (proxyState.b().b(columnInfo.isReadIndex)) {
            return null;
        }
        return (java.lang.Boolean) proxyState.b().g(columnInfo.isReadIndex);
    }

    /**
     * Same two-path write as realmSet$serverId, for the isRead Boolean column.
     */
    @Override
    public void realmSet$isRead(Boolean value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                if (value == null) {
                    row.b().a(columnInfo.isReadIndex, row.c(), true);
                } else {
                    row.b().a(columnInfo.isReadIndex, row.c(), value, true);
                }
            }
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().c(columnInfo.isReadIndex);
        } else {
            proxyState.b().a(columnInfo.isReadIndex, value);
        }
    }

    /**
     * Reads the messageType column with k and casts to String, with no separate null test, like
     * realmGet$serverId.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$messageType() {
        proxyState.a().e();
        return (java.lang.String) proxyState.b().k(columnInfo.messageTypeIndex);
    }

    /**
     * Same two-path write as realmSet$serverId, for the messageType String column.
     */
    @Override
    public void realmSet$messageType(String value) {
        if (proxyState.e()) {
            if (proxyState.c()) {
                Row row = proxyState.b();
                if (value == null) {
                    row.b().a(columnInfo.messageTypeIndex, row.c(), true);
                } else {
                    row.b().a(columnInfo.messageTypeIndex, row.c(), value, true);
                }
            }
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().c(columnInfo.messageTypeIndex);
        } else {
            proxyState.b().a(columnInfo.messageTypeIndex, value);
        }
    }

    /**
     * Link getters test with row a(index) rather than the b(index) test the scalar getters use,
     * and return null when it is true. Otherwise the row index from m(index) is passed to
     * proxyState.a().a with ConversationRecord.class. The result is not kept in a field, so each
     * call asks proxyState.a() again, unlike the cached list getters.
     */
    @Override
    @SuppressWarnings("cast")
    public ConversationRecord realmGet$conversation() {
        proxyState.a().e();
        if (proxyState.b().a(columnInfo.conversationIndex)) {
            return null;
        }
        return proxyState.a().a(ConversationRecord.class, proxyState.b().m(columnInfo.conversationIndex), false, Collections.<String>emptyList());
    }

    /**
     * In the e() path, nothing is written when proxyState.c() is false or when the collection from
     * proxyState.d() contains "conversation". Otherwise a null value clears the link with row.o,
     * and a non-null one must pass RealmObject.b and share the same proxyState.a() instance as
     * this object before its row index is written. The path without e() also clears on null, but
     * rejects a value that fails RealmObject.c instead of converting it.
     */
    @Override
    public void realmSet$conversation(ConversationRecord value) {
        if (proxyState.e()) {
            if (!proxyState.c()) return;
            if (proxyState.d().contains("conversation")) {
                return;
            }
            // A non-null value failing RealmObject.c is swapped for the result of ((Realm)
            // proxyState.a()).a(value) before the checks below. The cast throws ClassCastException
            // if proxyState.a() is not a Realm.
            if (value != null && !RealmObject.c(value)) {
                value = ((Realm) proxyState.a()).a(value);
            }

            Row row = proxyState.b();
            if (value == null) {
                row.o(columnInfo.conversationIndex);
            } else {
                if (!RealmObject.b(value)) {
                    throw new IllegalArgumentException("'value' is not a valid managed object.");
                }
                // The comparison uses != on the two proxyState.a() references, so two separate
                // instances are rejected even if they refer to the same file.
                if (((RealmObjectProxy) value).realmGet$proxyState().a() != proxyState.a()) {
                    throw new IllegalArgumentException("'value' belongs to a different Realm.");
                }
                row.b().b(columnInfo.conversationIndex, row.c(), ((RealmObjectProxy) value).realmGet$proxyState().b().c(), true);
            }
            return;
        }

        proxyState.a().e();
        // Clearing with o and returning before the checks means null is accepted without
        // RealmObject.c or RealmObject.b being called.
        if (value == null) {
            proxyState.b().o(columnInfo.conversationIndex);
            return;
        }
        // RealmObject.c and RealmObject.b are checked one after the other and both failures give
        // the same message, so the text alone does not tell which test rejected the value.
        if (!RealmObject.c(value)) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        if (!RealmObject.b(value)) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        if (((RealmObjectProxy) value).realmGet$proxyState().a() != proxyState.a()) {
            throw new IllegalArgumentException("'value' belongs to a different Realm.");
        }
        // Writes the linked object's row index, read through its own proxyState.b().c(), into the
        // conversation column of this row.
        proxyState.b().b(columnInfo.conversationIndex, ((RealmObjectProxy)value).realmGet$proxyState().b().c());
    }

    /**
     * Same null test and lookup as realmGet$conversation, for the sender column with
     * ParticipantRecord.class.
     */
    @Override
    @SuppressWarnings("cast")
    public ParticipantRecord realmGet$sender() {
        proxyState.a().e();
        if (proxyState.b().a(columnInfo.senderIndex)) {
            return null;
        }
        return proxyState.a().a(ParticipantRecord.class, proxyState.b().m(columnInfo.senderIndex), false, Collections.<String>emptyList());
    }

    /**
     * Same logic as realmSet$conversation, with "sender" as the name looked for in proxyState.d()
     * and senderIndex as the column.
     */
    @Override
    public void realmSet$sender(ParticipantRecord value) {
        if (proxyState.e()) {
            if (!proxyState.c()) return;
            if (proxyState.d().contains("sender")) {
                return;
            }
            // As in realmSet$conversation, a value failing RealmObject.c is replaced through
            // ((Realm) proxyState.a()).a(value) before the validity and same-instance checks.
            if (value != null && !RealmObject.c(value)) {
                value = ((Realm) proxyState.a()).a(value);
            }

            Row row = proxyState.b();
            if (value == null) {
                row.o(columnInfo.senderIndex);
            } else {
                if (!RealmObject.b(value)) {
                    throw new IllegalArgumentException("'value' is not a valid managed object.");
                }
                if (((RealmObjectProxy) value).realmGet$proxyState().a() != proxyState.a()) {
                    throw new IllegalArgumentException("'value' belongs to a different Realm.");
                }
                row.b().b(columnInfo.senderIndex, row.c(), ((RealmObjectProxy) value).realmGet$proxyState().b().c(), true);
            }
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().o(columnInfo.senderIndex);
            return;
        }
        // Both checks must pass before the write below; a value on another proxyState.a() instance
        // is rejected even after passing them.
        if (!RealmObject.c(value)) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        if (!RealmObject.b(value)) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        if (((RealmObjectProxy) value).realmGet$proxyState().a() != proxyState.a()) {
            throw new IllegalArgumentException("'value' belongs to a different Realm.");
        }
        proxyState.b().b(columnInfo.senderIndex, ((RealmObjectProxy)value).realmGet$proxyState().b().c());
    }

    /**
     * Same null test and lookup as realmGet$conversation, for the device column with
     * DeviceRecord.class.
     */
    @Override
    @SuppressWarnings("cast")
    public DeviceRecord realmGet$device() {
        proxyState.a().e();
        if (proxyState.b().a(columnInfo.deviceIndex)) {
            return null;
        }
        return proxyState.a().a(DeviceRecord.class, proxyState.b().m(columnInfo.deviceIndex), false, Collections.<String>emptyList());
    }

    /**
     * Same logic as realmSet$conversation, with "device" as the name looked for in proxyState.d()
     * and deviceIndex as the column.
     */
    @Override
    public void realmSet$device(DeviceRecord value) {
        if (proxyState.e()) {
            if (!proxyState.c()) return;
            if (proxyState.d().contains("device")) {
                return;
            }
            // As in realmSet$conversation, a value failing RealmObject.c is replaced through
            // ((Realm) proxyState.a()).a(value) before the checks.
            if (value != null && !RealmObject.c(value)) {
                value = ((Realm) proxyState.a()).a(value);
            }

            Row row = proxyState.b();
            if (value == null) {
                row.o(columnInfo.deviceIndex);
            } else {
                if (!RealmObject.b(value)) {
                    throw new IllegalArgumentException("'value' is not a valid managed object.");
                }
                if (((RealmObjectProxy) value).realmGet$proxyState().a() != proxyState.a()) {
                    throw new IllegalArgumentException("'value' belongs to a different Realm.");
                }
                row.b().b(columnInfo.deviceIndex, row.c(), ((RealmObjectProxy) value).realmGet$proxyState().b().c(), true);
            }
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().o(columnInfo.deviceIndex);
            return;
        }
        // Same three checks in the same order as realmSet$conversation; the first one that fails
        // decides which exception is thrown.
        if (!RealmObject.c(value)) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        if (!RealmObject.b(value)) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        if (((RealmObjectProxy) value).realmGet$proxyState().a() != proxyState.a()) {
            throw new IllegalArgumentException("'value' belongs to a different Realm.");
        }
        proxyState.b().b(columnInfo.deviceIndex, ((RealmObjectProxy)value).realmGet$proxyState().b().c());
    }

    /**
     * Same lazy build and caching as realmGet$messageParts, using recipientStatusesIndex and
     * RecipientStatusRecord.class; the result is stored in recipientStatusesList and is never
     * null.
     */
    @Override
    @SuppressWarnings("cast")
    public RealmList<RecipientStatusRecord> realmGet$recipientStatuses() {
        proxyState.a().e();
        // use the cached value if available
        if (recipientStatusesList != null) {
            return recipientStatusesList;
        } else {
            LinkView linkView = proxyState.b().n(columnInfo.recipientStatusesIndex);
            recipientStatusesList = new RealmList<RecipientStatusRecord>(RecipientStatusRecord.class, linkView, proxyState.a());
            return recipientStatusesList;
        }
    }

    /**
     * Scalar fields are added with three booleans and link fields with a target class name. id is
     * the one field whose first flag is true, matching the primary key check in validateTable; id,
     * serverId and sentAt have the second flag true and are exactly the fields whose table.j check
     * validateTable makes. Target names such as RealmMessagePart are the ones validateTable looks
     * up with a class_ prefix.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RealmMessage");
        builder.a("id", RealmFieldType.STRING, true, true, false);
        builder.a("serverId", RealmFieldType.STRING, false, true, false);
        builder.a("messageParts", RealmFieldType.LIST, "RealmMessagePart");
        builder.a("sentAt", RealmFieldType.DATE, false, true, false);
        builder.a("createdAt", RealmFieldType.DATE, false, false, false);
        builder.a("updatedAt", RealmFieldType.DATE, false, false, false);
        builder.a("isSent", RealmFieldType.BOOLEAN, false, false, false);
        builder.a("isDeleted", RealmFieldType.BOOLEAN, false, false, false);
        builder.a("isComplete", RealmFieldType.BOOLEAN, false, false, false);
        builder.a("isRead", RealmFieldType.BOOLEAN, false, false, false);
        builder.a("messageType", RealmFieldType.STRING, false, false, false);
        builder.a("conversation", RealmFieldType.OBJECT, "RealmConversation");
        builder.a("sender", RealmFieldType.OBJECT, "RealmParticipant");
        builder.a("device", RealmFieldType.OBJECT, "RealmDevice");
        builder.a("recipientStatuses", RealmFieldType.LIST, "RealmRecipientStatus");
        return builder.a();
    }

    /**
     * Returns the static instance built at class load, so every caller receives the same object.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * The "class_" prefix plus the "RealmMessage" name given to the schema builder; validateTable
     * looks up the same string.
     */
    public static String getTableName() {
        return "class_RealmMessage";
    }

    /**
     * Checks run in a fixed order and the first mismatch throws RealmMigrationNeededException, so
     * a file with several problems reports them one at a time. With 17 columns and
     * allowExtraColumns true the count is logged and checking continues; with 14 columns it throws
     * whatever allowExtraColumns is. The returned column info is used only after all checks pass.
     */
    @SuppressWarnings("cast")
    public static RealmMessageColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.a("class_RealmMessage")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "The 'RealmMessage' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.b("class_RealmMessage");
        // The count check comes before building the type map, so a table with too few columns
        // fails on count rather than on the first missing field name.
        final long columnCount = table.b();
        if (columnCount != 15) {
            if (columnCount < 15) {
                throw new RealmMigrationNeededException(sharedRealm.g(), "Field count is less than expected - expected 15 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.a("Field count is more than expected - expected 15 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.g(), "Field count is more than expected - expected 15 but was " + columnCount);
            }
        }
        // Maps each stored column name to its type so later checks look fields up by name, which
        // makes the check independent of column order. If two columns shared a name, the later one
        // would overwrite the earlier in the map.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.b(i), table.c(i));
        }

        // Built before the field checks because several checks below test columns through these
        // indices, such as table.a(columnInfo.idIndex).
        final RealmMessageColumnInfo columnInfo = new RealmMessageColumnInfo(sharedRealm, table);

        // The primary key must exist and its column, from table.c(), must equal the id column
        // index; when it differs, the message names the current key column through
        // table.b(table.c()).
        if (!table.d()) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Primary key not defined for field 'id' in existing Realm file. @PrimaryKey was added.");
        }
        if (table.c() != columnInfo.idIndex) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Primary Key annotation definition was changed, from field " + table.b(table.c()) + " to field id");
        }
        // For id the field must be present, be STRING, pass table.a on its index, and pass table.j
        // on the index looked up again by name.
        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("id") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'id' in existing Realm file.");
        }
        if (!table.a(columnInfo.idIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "@PrimaryKey field 'id' does not support null values in the existing Realm file. Migrate using RealmObjectSchema.setNullable(), or mark the field as @Required.");
        }
        if (!table.j(table.a("id"))) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Index not defined for field 'id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        // serverId gets the same four checks as id, including the table.j check, but no primary
        // key check.
        if (!columnTypes.containsKey("serverId")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'serverId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("serverId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'serverId' in existing Realm file.");
        }
        if (!table.a(columnInfo.serverIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'serverId' is required. Either set @Required to field 'serverId' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!table.j(table.a("serverId"))) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Index not defined for field 'serverId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        // List fields take three steps: the column must be LIST, the target class table must
        // exist, and table.e(index).a(target) must be true. On that last failure the message shows
        // both e(index).i() and the target table's i().
        if (!columnTypes.containsKey("messageParts")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'messageParts'");
        }
        if (columnTypes.get("messageParts") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'RealmMessagePart' for field 'messageParts'");
        }
        if (!sharedRealm.a("class_RealmMessagePart")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing class 'class_RealmMessagePart' for field 'messageParts'");
        }
        Table table_1 = sharedRealm.b("class_RealmMessagePart");
        if (!table.e(columnInfo.messagePartsIndex).a(table_1)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid RealmList type for field 'messageParts': '" + table.e(columnInfo.messagePartsIndex).i() + "' expected - was '" + table_1.i() + "'");
        }
        // sentAt has the presence, DATE type, table.a and table.j checks, matching the second
        // schema flag set to true for it.
        if (!columnTypes.containsKey("sentAt")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'sentAt' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("sentAt") != RealmFieldType.DATE) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Date' for field 'sentAt' in existing Realm file.");
        }
        if (!table.a(columnInfo.sentAtIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'sentAt' is required. Either set @Required to field 'sentAt' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!table.j(table.a("sentAt"))) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Index not defined for field 'sentAt' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        // createdAt, and updatedAt after it, get presence, DATE type and table.a checks but no
        // table.j check, matching their second schema flag set to false.
        if (!columnTypes.containsKey("createdAt")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'createdAt' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("createdAt") != RealmFieldType.DATE) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Date' for field 'createdAt' in existing Realm file.");
        }
        if (!table.a(columnInfo.createdAtIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'createdAt' is required. Either set @Required to field 'createdAt' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("updatedAt")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'updatedAt' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("updatedAt") != RealmFieldType.DATE) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Date' for field 'updatedAt' in existing Realm file.");
        }
        if (!table.a(columnInfo.updatedAtIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'updatedAt' is required. Either set @Required to field 'updatedAt' or migrate using RealmObjectSchema.setNullable().");
        }
        // Each of the four Boolean fields needs presence, BOOLEAN type and a passing table.a test;
        // none is checked with table.j.
        if (!columnTypes.containsKey("isSent")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'isSent' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isSent") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Boolean' for field 'isSent' in existing Realm file.");
        }
        if (!table.a(columnInfo.isSentIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'isSent' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'isSent' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("isDeleted")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'isDeleted' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isDeleted") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Boolean' for field 'isDeleted' in existing Realm file.");
        }
        if (!table.a(columnInfo.isDeletedIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'isDeleted' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'isDeleted' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("isComplete")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'isComplete' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isComplete") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Boolean' for field 'isComplete' in existing Realm file.");
        }
        if (!table.a(columnInfo.isCompleteIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'isComplete' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'isComplete' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("isRead")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'isRead' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isRead") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Boolean' for field 'isRead' in existing Realm file.");
        }
        if (!table.a(columnInfo.isReadIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'isRead' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'isRead' or migrate using RealmObjectSchema.setNullable().");
        }
        // messageType gets the same checks as the Boolean fields but must be STRING.
        if (!columnTypes.containsKey("messageType")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'messageType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("messageType") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'messageType' in existing Realm file.");
        }
        if (!table.a(columnInfo.messageTypeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'messageType' is required. Either set @Required to field 'messageType' or migrate using RealmObjectSchema.setNullable().");
        }
        // Object link fields follow the list pattern, but the stored type must be OBJECT; the
        // target table for conversation is class_RealmConversation.
        if (!columnTypes.containsKey("conversation")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'conversation' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("conversation") != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'RealmConversation' for field 'conversation'");
        }
        if (!sharedRealm.a("class_RealmConversation")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing class 'class_RealmConversation' for field 'conversation'");
        }
        Table table_2 = sharedRealm.b("class_RealmConversation");
        if (!table.e(columnInfo.conversationIndex).a(table_2)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid RealmObject for field 'conversation': '" + table.e(columnInfo.conversationIndex).i() + "' expected - was '" + table_2.i() + "'");
        }
        // Same three link checks for sender, against class_RealmParticipant.
        if (!columnTypes.containsKey("sender")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'sender' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("sender") != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'RealmParticipant' for field 'sender'");
        }
        if (!sharedRealm.a("class_RealmParticipant")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing class 'class_RealmParticipant' for field 'sender'");
        }
        Table table_3 = sharedRealm.b("class_RealmParticipant");
        if (!table.e(columnInfo.senderIndex).a(table_3)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid RealmObject for field 'sender': '" + table.e(columnInfo.senderIndex).i() + "' expected - was '" + table_3.i() + "'");
        }
        // Same three link checks for device, against class_RealmDevice.
        if (!columnTypes.containsKey("device")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'device' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("device") != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'RealmDevice' for field 'device'");
        }
        if (!sharedRealm.a("class_RealmDevice")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing class 'class_RealmDevice' for field 'device'");
        }
        Table table_4 = sharedRealm.b("class_RealmDevice");
        if (!table.e(columnInfo.deviceIndex).a(table_4)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid RealmObject for field 'device': '" + table.e(columnInfo.deviceIndex).i() + "' expected - was '" + table_4.i() + "'");
        }
        // Same list checks as messageParts, against class_RealmRecipientStatus.
        if (!columnTypes.containsKey("recipientStatuses")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'recipientStatuses'");
        }
        if (columnTypes.get("recipientStatuses") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'RealmRecipientStatus' for field 'recipientStatuses'");
        }
        if (!sharedRealm.a("class_RealmRecipientStatus")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing class 'class_RealmRecipientStatus' for field 'recipientStatuses'");
        }
        Table table_5 = sharedRealm.b("class_RealmRecipientStatus");
        if (!table.e(columnInfo.recipientStatusesIndex).a(table_5)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid RealmList type for field 'recipientStatuses': '" + table.e(columnInfo.recipientStatusesIndex).i() + "' expected - was '" + table_5.i() + "'");
        }
        // Reached only when no check threw; the caller gets the column info built at the start,
        // with no further changes.
        return columnInfo;
    }

    /**
     * Returns the field as is, which is null until realm$injectObjectContext has run; copyOrUpdate
     * and the link setters read other objects' state through this.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Steps run in order: the cross-thread check, the shortcut that returns object unchanged when
     * its proxyState.a().f() equals realm.f(), the cache lookup, then the primary key lookup when
     * update is true. For example, with update true and an id that has no row, canUpdate turns
     * false and copy still receives update true, so nested records are still copied or updated.
     */
    public static MessageRecord copyOrUpdate(Realm realm, MessageRecord object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // This check applies only to proxies whose realmGet$proxyState().a() is non-null; a proxy without one falls
        // through and is copied like a plain object. A mismatching c value is rejected with the
        // cross-thread message instead of being copied.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().a() != null && ((RealmObjectProxy)object).realmGet$proxyState().a().c != realm.c) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().a() != null && ((RealmObjectProxy)object).realmGet$proxyState().a().f().equals(realm.f())) {
            return object;
        }
        // The context is fetched before the cache check but is used only in the update branch
        // below.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.g.get();
        // The cache is keyed by source object; a hit returns the managed object made earlier in
        // this same operation, so a message reached twice through links maps to one row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (MessageRecord) cachedRealmObject;
        }

        MessageRecord realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            // The table comes from realm.c(MessageRecord.class) and the key column from table.c().
            // A null id is looked up with table.k and a non-null one with table.a.
            Table table = realm.c(MessageRecord.class);
            long pkColumnIndex = table.c();
            String value = ((RealmMessageRealmProxyInterface) object).realmGet$id();
            long rowIndex;
            if (value == null) {
                rowIndex = table.k(pkColumnIndex);
            } else {
                rowIndex = table.a(pkColumnIndex, value);
            }
            // -1 means no row with this primary key exists
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                // The proxy must be constructed after objectContext.a(...), because realm$injectObjectContext() reads its
                // column info and row from that same context. The finally block pairs it with
                // objectContext.f() even when construction throws.
                try {
                    objectContext.a(realm, table.f(rowIndex), realm.f.c(MessageRecord.class), false, Collections.<String> emptyList());
                    realmObject = new RealmMessageRealmProxy();
                    // The cache entry is made before update runs, so links that lead back to this
                    // source object during update resolve to this proxy instead of repeating the
                    // work.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.f();
                }
            }
        }
        // update gets the proxy bound to the found row; copy gets the original object and the
        // caller's update flag.
        return (canUpdate) ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
    }

    /**
     * Looks in the cache first, then creates the row with realm.a, passing the source id as the
     * key value, and caches it at once. Caching before copying links lets a cycle back to this
     * source object resolve to the new row instead of calling realm.a again with the same id.
     * Lists are appended to without being cleared, unlike update.
     */
    public static MessageRecord copy(Realm realm, MessageRecord newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (MessageRecord) cachedRealmObject;
        }

        MessageRecord realmObject = realm.a(MessageRecord.class, ((RealmMessageRealmProxyInterface) newObject).realmGet$id(), false, Collections.<String>emptyList());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((RealmMessageRealmProxyInterface) realmObject).realmSet$serverId(((RealmMessageRealmProxyInterface) newObject).realmGet$serverId());

        // A null source list is skipped. Items are added in source index order; a cached item is
        // reused, otherwise the nested copyOrUpdate gets the caller's update flag.
        RealmList<MessagePartRecord> messagePartsList = ((RealmMessageRealmProxyInterface) newObject).realmGet$messageParts();
        if (messagePartsList != null) {
            RealmList<MessagePartRecord> messagePartsRealmList = ((RealmMessageRealmProxyInterface) realmObject).realmGet$messageParts();
            for (int i = 0; i < messagePartsList.size(); i++) {
                MessagePartRecord messagePartsItem = messagePartsList.get(i);
                MessagePartRecord cachemessageParts = (MessagePartRecord) cache.get(messagePartsItem);
                if (cachemessageParts != null) {
                    messagePartsRealmList.add(cachemessageParts);
                } else {
                    messagePartsRealmList.add(RealmMessagePartRealmProxy.copyOrUpdate(realm, messagePartsItem, update, cache));
                }
            }
        }

        ((RealmMessageRealmProxyInterface) realmObject).realmSet$sentAt(((RealmMessageRealmProxyInterface) newObject).realmGet$sentAt());
        ((RealmMessageRealmProxyInterface) realmObject).realmSet$createdAt(((RealmMessageRealmProxyInterface) newObject).realmGet$createdAt());
        ((RealmMessageRealmProxyInterface) realmObject).realmSet$updatedAt(((RealmMessageRealmProxyInterface) newObject).realmGet$updatedAt());
        ((RealmMessageRealmProxyInterface) realmObject).realmSet$isSent(((RealmMessageRealmProxyInterface) newObject).realmGet$isSent());
        ((RealmMessageRealmProxyInterface) realmObject).realmSet$isDeleted(((RealmMessageRealmProxyInterface) newObject).realmGet$isDeleted());
        ((RealmMessageRealmProxyInterface) realmObject).realmSet$isComplete(((RealmMessageRealmProxyInterface) newObject).realmGet$isComplete());
        ((RealmMessageRealmProxyInterface) realmObject).realmSet$isRead(((RealmMessageRealmProxyInterface) newObject).realmGet$isRead());
        ((RealmMessageRealmProxyInterface) realmObject).realmSet$messageType(((RealmMessageRealmProxyInterface) newObject).realmGet$messageType());

        // A null source link is written as null. A cached link target is reused; otherwise
        // RealmConversationRealmProxy.copyOrUpdate produces it with the caller's update flag.
        ConversationRecord conversationObj = ((RealmMessageRealmProxyInterface) newObject).realmGet$conversation();
        if (conversationObj == null) {
            ((RealmMessageRealmProxyInterface) realmObject).realmSet$conversation(null);
        } else {
            ConversationRecord cacheconversation = (ConversationRecord) cache.get(conversationObj);
            if (cacheconversation != null) {
                ((RealmMessageRealmProxyInterface) realmObject).realmSet$conversation(cacheconversation);
            } else {
                ((RealmMessageRealmProxyInterface) realmObject).realmSet$conversation(RealmConversationRealmProxy.copyOrUpdate(realm, conversationObj, update, cache));
            }
        }

        // Same null, cache and nested copyOrUpdate order as conversation, using
        // RealmParticipantRealmProxy for sender.
        ParticipantRecord senderObj = ((RealmMessageRealmProxyInterface) newObject).realmGet$sender();
        if (senderObj == null) {
            ((RealmMessageRealmProxyInterface) realmObject).realmSet$sender(null);
        } else {
            ParticipantRecord cachesender = (ParticipantRecord) cache.get(senderObj);
            if (cachesender != null) {
                ((RealmMessageRealmProxyInterface) realmObject).realmSet$sender(cachesender);
            } else {
                ((RealmMessageRealmProxyInterface) realmObject).realmSet$sender(RealmParticipantRealmProxy.copyOrUpdate(realm, senderObj, update, cache));
            }
        }

        // Same null, cache and nested copyOrUpdate order as conversation, using
        // RealmDeviceRealmProxy for device.
        DeviceRecord deviceObj = ((RealmMessageRealmProxyInterface) newObject).realmGet$device();
        if (deviceObj == null) {
            ((RealmMessageRealmProxyInterface) realmObject).realmSet$device(null);
        } else {
            DeviceRecord cachedevice = (DeviceRecord) cache.get(deviceObj);
            if (cachedevice != null) {
                ((RealmMessageRealmProxyInterface) realmObject).realmSet$device(cachedevice);
            } else {
                ((RealmMessageRealmProxyInterface) realmObject).realmSet$device(RealmDeviceRealmProxy.copyOrUpdate(realm, deviceObj, update, cache));
            }
        }

        // Same handling as messageParts, using RealmRecipientStatusRealmProxy.copyOrUpdate for
        // items not found in the cache.
        RealmList<RecipientStatusRecord> recipientStatusesList = ((RealmMessageRealmProxyInterface) newObject).realmGet$recipientStatuses();
        if (recipientStatusesList != null) {
            RealmList<RecipientStatusRecord> recipientStatusesRealmList = ((RealmMessageRealmProxyInterface) realmObject).realmGet$recipientStatuses();
            for (int i = 0; i < recipientStatusesList.size(); i++) {
                RecipientStatusRecord recipientStatusesItem = recipientStatusesList.get(i);
                RecipientStatusRecord cacherecipientStatuses = (RecipientStatusRecord) cache.get(recipientStatusesItem);
                if (cacherecipientStatuses != null) {
                    recipientStatusesRealmList.add(cacherecipientStatuses);
                } else {
                    recipientStatusesRealmList.add(RealmRecipientStatusRealmProxy.copyOrUpdate(realm, recipientStatusesItem, update, cache));
                }
            }
        }
        // Returns the object created by realm.a, now also the cache value for newObject.
        return realmObject;
    }

    /**
     * Overwrites every field of the existing target from the source except id, which stays as the
     * key the row was found by. Nested copyOrUpdate calls here pass true rather than a caller
     * flag, so linked records with existing keys are also updated.
     */
    static MessageRecord update(Realm realm, MessageRecord realmObject, MessageRecord newObject, Map<RealmModel, RealmObjectProxy> cache) {
        RealmMessageRealmProxyInterface realmObjectTarget = (RealmMessageRealmProxyInterface) realmObject;
        RealmMessageRealmProxyInterface realmObjectSource = (RealmMessageRealmProxyInterface) newObject;
        realmObjectTarget.realmSet$serverId(realmObjectSource.realmGet$serverId());
        // The target list is cleared before the null check, so a null source list leaves the
        // target empty. A target with 3 parts and a source with 2 ends with those 2, in source
        // order.
        RealmList<MessagePartRecord> messagePartsList = realmObjectSource.realmGet$messageParts();
        RealmList<MessagePartRecord> messagePartsRealmList = realmObjectTarget.realmGet$messageParts();
        messagePartsRealmList.clear();
        if (messagePartsList != null) {
            for (int i = 0; i < messagePartsList.size(); i++) {
                MessagePartRecord messagePartsItem = messagePartsList.get(i);
                MessagePartRecord cachemessageParts = (MessagePartRecord) cache.get(messagePartsItem);
                if (cachemessageParts != null) {
                    messagePartsRealmList.add(cachemessageParts);
                } else {
                    messagePartsRealmList.add(RealmMessagePartRealmProxy.copyOrUpdate(realm, messagePartsItem, true, cache));
                }
            }
        }
        // Scalars are copied through the target's setters, so a null source value clears the
        // target column instead of keeping its old value.
        realmObjectTarget.realmSet$sentAt(realmObjectSource.realmGet$sentAt());
        realmObjectTarget.realmSet$createdAt(realmObjectSource.realmGet$createdAt());
        realmObjectTarget.realmSet$updatedAt(realmObjectSource.realmGet$updatedAt());
        realmObjectTarget.realmSet$isSent(realmObjectSource.realmGet$isSent());
        realmObjectTarget.realmSet$isDeleted(realmObjectSource.realmGet$isDeleted());
        realmObjectTarget.realmSet$isComplete(realmObjectSource.realmGet$isComplete());
        realmObjectTarget.realmSet$isRead(realmObjectSource.realmGet$isRead());
        realmObjectTarget.realmSet$messageType(realmObjectSource.realmGet$messageType());

        // A null source link clears the target link; otherwise a cached object is reused, or
        // RealmConversationRealmProxy.copyOrUpdate runs with update true.
        ConversationRecord conversationObj = realmObjectSource.realmGet$conversation();
        if (conversationObj == null) {
            realmObjectTarget.realmSet$conversation(null);
        } else {
            ConversationRecord cacheconversation = (ConversationRecord) cache.get(conversationObj);
            if (cacheconversation != null) {
                realmObjectTarget.realmSet$conversation(cacheconversation);
            } else {
                realmObjectTarget.realmSet$conversation(RealmConversationRealmProxy.copyOrUpdate(realm, conversationObj, true, cache));
            }
        }

        // Same null, cache and nested update handling as conversation, for sender.
        ParticipantRecord senderObj = realmObjectSource.realmGet$sender();
        if (senderObj == null) {
            realmObjectTarget.realmSet$sender(null);
        } else {
            ParticipantRecord cachesender = (ParticipantRecord) cache.get(senderObj);
            if (cachesender != null) {
                realmObjectTarget.realmSet$sender(cachesender);
            } else {
                realmObjectTarget.realmSet$sender(RealmParticipantRealmProxy.copyOrUpdate(realm, senderObj, true, cache));
            }
        }

        // Same null, cache and nested update handling as conversation, for device.
        DeviceRecord deviceObj = realmObjectSource.realmGet$device();
        if (deviceObj == null) {
            realmObjectTarget.realmSet$device(null);
        } else {
            DeviceRecord cachedevice = (DeviceRecord) cache.get(deviceObj);
            if (cachedevice != null) {
                realmObjectTarget.realmSet$device(cachedevice);
            } else {
                realmObjectTarget.realmSet$device(RealmDeviceRealmProxy.copyOrUpdate(realm, deviceObj, true, cache));
            }
        }

        // Cleared before refilling, like messageParts, so the result holds only the source's
        // items, in source order.
        RealmList<RecipientStatusRecord> recipientStatusesList = realmObjectSource.realmGet$recipientStatuses();
        RealmList<RecipientStatusRecord> recipientStatusesRealmList = realmObjectTarget.realmGet$recipientStatuses();
        recipientStatusesRealmList.clear();
        if (recipientStatusesList != null) {
            for (int i = 0; i < recipientStatusesList.size(); i++) {
                RecipientStatusRecord recipientStatusesItem = recipientStatusesList.get(i);
                RecipientStatusRecord cacherecipientStatuses = (RecipientStatusRecord) cache.get(recipientStatusesItem);
                if (cacherecipientStatuses != null) {
                    recipientStatusesRealmList.add(cacherecipientStatuses);
                } else {
                    recipientStatusesRealmList.add(RealmRecipientStatusRealmProxy.copyOrUpdate(realm, recipientStatusesItem, true, cache));
                }
            }
        }
        // Returns the target passed in, not a new object; callers get back the same proxy that
        // copyOrUpdate built for the found row.
        return realmObject;
    }

    /**
     * Returns "Invalid object" when RealmObject.b(this) is false. Otherwise fields appear as
     * {name:value} pairs joined by commas inside "RealmMessage = proxy[" and "]". A message with
     * id m1, no serverId and 2 parts starts "RealmMessage =
     * proxy[{id:m1},{serverId:null},{messageParts:RealmList<RealmMessagePart>[2]},". Non-null
     * getters are called twice, once for the null test and once for the value.
     */
    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        if (!RealmObject.b(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RealmMessage = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id() != null ? realmGet$id() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{serverId:");
        stringBuilder.append(realmGet$serverId() != null ? realmGet$serverId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{messageParts:");
        // Only the list size is printed. Calling the getter here builds and caches
        // messagePartsList if no earlier call had done so.
        stringBuilder.append("RealmList<RealmMessagePart>[").append(realmGet$messageParts().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sentAt:");
        stringBuilder.append(realmGet$sentAt() != null ? realmGet$sentAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{createdAt:");
        stringBuilder.append(realmGet$createdAt() != null ? realmGet$createdAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{updatedAt:");
        stringBuilder.append(realmGet$updatedAt() != null ? realmGet$updatedAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isSent:");
        stringBuilder.append(realmGet$isSent() != null ? realmGet$isSent() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isDeleted:");
        stringBuilder.append(realmGet$isDeleted() != null ? realmGet$isDeleted() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isComplete:");
        stringBuilder.append(realmGet$isComplete() != null ? realmGet$isComplete() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isRead:");
        stringBuilder.append(realmGet$isRead() != null ? realmGet$isRead() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{messageType:");
        stringBuilder.append(realmGet$messageType() != null ? realmGet$messageType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{conversation:");
        // Link fields print only the target class name or null; the linked record's fields are not
        // printed, so printing does not walk into the conversation.
        stringBuilder.append(realmGet$conversation() != null ? "RealmConversation" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sender:");
        stringBuilder.append(realmGet$sender() != null ? "RealmParticipant" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{device:");
        stringBuilder.append(realmGet$device() != null ? "RealmDevice" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{recipientStatuses:");
        // As with messageParts, only the size is printed, and the call may create and cache
        // recipientStatusesList.
        stringBuilder.append("RealmList<RealmRecipientStatus>[").append(realmGet$recipientStatuses().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Mixes the three values equals compares, using the 17 and 31 scheme; a null string adds 0.
     * The long row index is folded by XORing its high and low 32 bits, so row 5 adds 5, while row
     * 4294967297, high and low halves both 1, adds 0.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.a().f();
        String tableName = proxyState.b().b().i();
        long rowIndex = proxyState.b().c();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Requires the exact same class, so a plain MessageRecord never equals a proxy. The two name
     * strings are compared null-safely and then the row indices, so two proxies on the same row of
     * the same table compare equal whatever their cached lists hold.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RealmMessageRealmProxy aMessage = (RealmMessageRealmProxy)o;

        String realmName = proxyState.a().f();
        String otherRealmName = aMessage.proxyState.a().f();
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

        String tableName = proxyState.b().b().i();
        String otherTableName = aMessage.proxyState.b().b().i();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        return proxyState.b().c() == aMessage.proxyState.b().c();
    }

}

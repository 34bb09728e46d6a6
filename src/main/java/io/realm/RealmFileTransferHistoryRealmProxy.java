/*
 * Maps FileTransferHistoryRecord objects onto the stored table class_RealmFileTransferHistory,
 * which has three columns: a string primary key id, a link named message to the RealmMessage
 * class, and a date named transferDate. copyOrUpdate is the entry point for storing a record. It
 * returns an object already in this Realm unchanged and reuses entries from the shared cache map.
 * Otherwise it either wraps an existing row that has the same id and hands it to update, or calls
 * copy to create a new row. validateTable compares an existing table with this expected layout,
 * throws RealmMigrationNeededException on any mismatch, and returns the column indexes that the
 * getters and setters read through columnInfo. The same cache map is passed down to
 * RealmMessageRealmProxy.copyOrUpdate, so a message already in the cache is reused instead of
 * being copied again.
 */
package io.realm;

import im.ananse.realmpersistence.model2.FileTransferHistoryRecord;
import im.ananse.realmpersistence.model2.MessageRecord;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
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
 * Each instance stands for one stored row. Its state lives in proxyState and columnInfo, both
 * filled by realm$injectObjectContext, and every getter and setter below reads or writes the row
 * through them.
 */
public class RealmFileTransferHistoryRealmProxy extends FileTransferHistoryRecord
        implements RealmFileTransferHistoryRealmProxyInterface, RealmObjectProxy {

    /**
     * Built once when the class loads; getSchemaInfo returns this same instance to every caller.
     */
    private static final OsObjectSchemaInfo schemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Field names in the same order as the columns declared in createExpectedObjectSchemaInfo; the
     * list is wrapped as unmodifiable, so callers cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldList = new ArrayList<String>();
        fieldList.add("id");
        fieldList.add("message");
        fieldList.add("transferDate");
        FIELD_NAMES = Collections.unmodifiableList(fieldList);
    }

    /**
     * Indexes of the three columns, taken from the object context by realm$injectObjectContext.
     */
    private RealmFileTransferHistoryColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext runs; that method returns early once this is set, so an
     * instance gets its state at most once.
     */
    private ProxyState<FileTransferHistoryRecord> proxyState;

    /**
     * Package-private, so only code in io.realm can build a proxy; copyOrUpdate sets the object
     * context before calling it.
     */
    RealmFileTransferHistoryRealmProxy() {
        proxyState.f();
    }

    /**
     * Overwrites the message link and transferDate of the row behind realmObject with the values
     * from newObject. id is not written, because it is the primary key that located the row. A
     * null message clears the link, a message found in the cache is reused, and any other message
     * goes through RealmMessageRealmProxy.copyOrUpdate with update passed as true, whatever the
     * original caller asked for.
     */
    static FileTransferHistoryRecord update(Realm realm, FileTransferHistoryRecord realmObject, FileTransferHistoryRecord newObject, Map<RealmModel, RealmObjectProxy> cache) {
        RealmFileTransferHistoryRealmProxyInterface realmObjectTarget = (RealmFileTransferHistoryRealmProxyInterface) realmObject;
        RealmFileTransferHistoryRealmProxyInterface realmObjectSource = (RealmFileTransferHistoryRealmProxyInterface) newObject;
        MessageRecord messageObj = ((RealmFileTransferHistoryRealmProxyInterface) newObject).getMessage();
        if (messageObj == null) {
            ((RealmFileTransferHistoryRealmProxyInterface) realmObjectTarget).setMessage(null);
        } else {
            MessageRecord cachemessage = (MessageRecord) cache.get(messageObj);
            if (cachemessage != null) {
                ((RealmFileTransferHistoryRealmProxyInterface) realmObjectTarget).setMessage(cachemessage);
            } else {
                ((RealmFileTransferHistoryRealmProxyInterface) realmObjectTarget).setMessage(RealmMessageRealmProxy.copyOrUpdate(realm, messageObj, true, cache));
            }
        }
        ((RealmFileTransferHistoryRealmProxyInterface) realmObjectTarget).setTransferDate(((RealmFileTransferHistoryRealmProxyInterface) realmObjectSource).getTransferDate());
        // Returns the same target object that was passed in, now holding the new values.
        return realmObject;
    }

    public static FileTransferHistoryRecord copyOrUpdate(Realm realm, FileTransferHistoryRecord object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // A managed object whose Realm has a different c value from this Realm is rejected before
        // anything is written.
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().a() != null) {
                BaseRealm otherRealm = proxy.realmGet$proxyState().a();
                if (otherRealm.c != realm.c) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
            }
        }
        // A managed object whose Realm reports the same f() as this Realm is returned as it is,
        // with no copy and no update.
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().a() != null) {
                BaseRealm otherRealm = proxy.realmGet$proxyState().a();
                if (otherRealm.f().equals(realm.f())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext) BaseRealm.g.get();
        // The cache maps source objects to their stored counterparts. On a hit the earlier result
        // is returned, so a source reached twice in one operation yields one stored object.
        RealmObjectProxy cachedRealmObject = (RealmObjectProxy) cache.get(object);
        if (cachedRealmObject != null) {
            return (FileTransferHistoryRecord) cachedRealmObject;
        } else {
            RealmFileTransferHistoryRealmProxy realmObject = null;
            // canUpdate starts as the caller's flag and drops to false when no row matches, so
            // update only ever runs on a row that already exists.
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.c(FileTransferHistoryRecord.class);
                long pkColumnIndex = table.c();
                String value = ((RealmFileTransferHistoryRealmProxyInterface) object).getId();
                long rowIndex;
                // A null id is looked up with table.k and a non-null id with table.a, both on the
                // primary key column; either result is then compared with -1.
                if (value == null) {
                    rowIndex = table.k(pkColumnIndex);
                } else {
                    rowIndex = table.a(pkColumnIndex, value);
                }
                // -1 means no row with this primary key exists
                if (rowIndex != -1L) {
                    // The object context is set before the proxy is built, because realm$injectObjectContext() reads its
                    // columnInfo and state from BaseRealm.g. The finally pairs the set-up with
                    // objectContext.f() on every path, including a throw from the constructor.
                    try {
                        objectContext.a(realm, table.f(rowIndex), realm.f.c(FileTransferHistoryRecord.class), false, Collections.<String> emptyList());
                        realmObject = new RealmFileTransferHistoryRealmProxy();
                        // Cached before update follows the message link, so if that chain leads
                        // back to this source object it gets this proxy instead of a second copy.
                        cache.put(object, (RealmObjectProxy) realmObject);
                    } finally {
                        objectContext.f();
                    }
                } else {
                    canUpdate = false;
                }
            }
            if (canUpdate) {
                // Example: with update true and an id that is already stored, the existing row is
                // overwritten in place. With update false, or with an id that is not found, copy
                // creates a new row with that id.
                return update(realm, realmObject, object, cache);
            } else {
                return copy(realm, object, update, cache);
            }
        }
    }

    /**
     * Checks, in order, that the class exists, that the column count is right, that id is the
     * primary key, and the type and further properties of each field, including the target table
     * of message. The first failed check throws RealmMigrationNeededException built with
     * sharedRealm.g(). On success, the returned column info holds the indexes that every accessor
     * uses.
     */
    public static RealmFileTransferHistoryColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.a("class_RealmFileTransferHistory")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "The 'RealmFileTransferHistory' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.b("class_RealmFileTransferHistory");
        final long columnCount = table.b();
        // Example: 4 columns with allowExtraColumns true are only logged and validation goes on; 4
        // columns with it false throw; 2 columns throw either way.
        if (columnCount != 3) {
            if (columnCount < 3) {
                throw new RealmMigrationNeededException(sharedRealm.g(), "Field count is less than expected - expected 3 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.a("Field count is more than expected - expected 3 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.g(), "Field count is more than expected - expected 3 but was " + columnCount);
            }
        }
        // Name-to-type map of every stored column, extra ones included, so the field checks below
        // look columns up by name and do not depend on column order.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.b(i), table.c(i));
        }

        // Built before the key checks, because they compare the key column from table.c() with its
        // idIndex.
        final RealmFileTransferHistoryColumnInfo columnInfo = new RealmFileTransferHistoryColumnInfo(sharedRealm, table);

        // The primary key must be defined and must sit on the id column; a key on any other column
        // fails, and the message names that column.
        if (!table.d()) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Primary key not defined for field 'id' in existing Realm file. @PrimaryKey was added.");
        }
        if (table.c() != columnInfo.idIndex) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Primary Key annotation definition was changed, from field " + table.b(table.c()) + " to field id");
        }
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
        if (!columnTypes.containsKey("message")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'message' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("message") != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'RealmMessage' for field 'message'");
        }
        // The link column must point at class_RealmMessage: that class must exist, and the target
        // table that table.e gives for the message column must pass the a(messageTable) check.
        if (!sharedRealm.a("class_RealmMessage")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing class 'class_RealmMessage' for field 'message'");
        }
        Table messageTable = sharedRealm.b("class_RealmMessage");
        if (!table.e(columnInfo.messageIndex).a(messageTable)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid RealmObject for field 'message': '" + table.e(columnInfo.messageIndex).i() + "' expected - was '" + messageTable.i() + "'");
        }
        if (!columnTypes.containsKey("transferDate")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'transferDate' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("transferDate") != RealmFieldType.DATE) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Date' for field 'transferDate' in existing Realm file.");
        }
        if (!table.a(columnInfo.transferDateIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'transferDate' is required. Either set @Required to field 'transferDate' or migrate using RealmObjectSchema.setNullable().");
        }
        return columnInfo;
    }

    /**
     * Creates a new row with newObject's id through realm.a and caches it against newObject before
     * following any link. It then sets message and transferDate the way update does, except that
     * update is passed to RealmMessageRealmProxy.copyOrUpdate unchanged. A cache hit returns the
     * stored object without creating a row.
     */
    public static FileTransferHistoryRecord copy(Realm realm, FileTransferHistoryRecord newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = (RealmObjectProxy) cache.get(newObject);
        if (cachedRealmObject != null) {
            return (FileTransferHistoryRecord) cachedRealmObject;
        } else {
            FileTransferHistoryRecord realmObject = realm.a(FileTransferHistoryRecord.class, ((RealmFileTransferHistoryRealmProxyInterface) newObject).getId(), false, Collections.<String> emptyList());
            cache.put(newObject, (RealmObjectProxy) realmObject);
            RealmFileTransferHistoryRealmProxyInterface realmObjectSource = (RealmFileTransferHistoryRealmProxyInterface) newObject;
            RealmFileTransferHistoryRealmProxyInterface realmObjectCopy = (RealmFileTransferHistoryRealmProxyInterface) realmObject;
            MessageRecord messageObj = ((RealmFileTransferHistoryRealmProxyInterface) newObject).getMessage();
            if (messageObj == null) {
                ((RealmFileTransferHistoryRealmProxyInterface) realmObjectCopy).setMessage(null);
            } else {
                MessageRecord cachemessage = (MessageRecord) cache.get(messageObj);
                if (cachemessage != null) {
                    ((RealmFileTransferHistoryRealmProxyInterface) realmObjectCopy).setMessage(cachemessage);
                } else {
                    ((RealmFileTransferHistoryRealmProxyInterface) realmObjectCopy).setMessage(RealmMessageRealmProxy.copyOrUpdate(realm, messageObj, update, cache));
                }
            }
            ((RealmFileTransferHistoryRealmProxyInterface) realmObjectCopy).setTransferDate(((RealmFileTransferHistoryRealmProxyInterface) realmObjectSource).getTransferDate());
            return realmObject;
        }
    }

    public static OsObjectSchemaInfo getSchemaInfo() {
        return schemaInfo;
    }

    /**
     * The same string that validateTable looks up in the shared Realm.
     */
    public static String getTableName() {
        return "class_RealmFileTransferHistory";
    }

    @SuppressWarnings("cast")
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Declares the expected layout in the same order as FIELD_NAMES; the class is registered
        // as RealmFileTransferHistory, and message links to RealmMessage.
        final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RealmFileTransferHistory");
        builder.a("id", RealmFieldType.STRING, true, true, false);
        builder.a("message", RealmFieldType.OBJECT, "RealmMessage");
        builder.a("transferDate", RealmFieldType.DATE, false, false, false);
        return builder.a();
    }

    /**
     * Takes one of two paths, chosen by proxyState.e(). On the first path, the call returns
     * without writing unless proxyState.c() is true and message is not in the list from
     * proxyState.d(); the link is then written through the row's table with a final true argument.
     * On the second path, proxyState.a().e() runs first, null clears the link, and any other value
     * must pass the checks below or an IllegalArgumentException is thrown.
     */
    @Override
    @SuppressWarnings("cast")
    public void setMessage(MessageRecord value) {
        if (proxyState.e()) {
            if (!proxyState.c() || proxyState.d().contains("message")) {
                return;
            }
            MessageRecord message2 = value;
            // an unmanaged value is first copied into this Realm
            if (value != null && !RealmObject.c(value)) {
                message2 = ((Realm) proxyState.a()).a(value);
            }
            Row row = proxyState.b();
            if (message2 == null) {
                row.o(columnInfo.messageIndex);
                return;
            }
            // After any copy, message2 must be valid and must belong to the same Realm instance as
            // this proxy; the Realms are compared by identity, not by path.
            if (!RealmObject.b(message2)) {
                throw new IllegalArgumentException("'value' is not a valid managed object.");
            }
            if (((RealmObjectProxy) message2).realmGet$proxyState().a() != proxyState.a()) {
                throw new IllegalArgumentException("'value' belongs to a different Realm.");
            }
            row.b().b(columnInfo.messageIndex, row.c(), ((RealmObjectProxy) message2).realmGet$proxyState().b().c(), true);
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().o(columnInfo.messageIndex);
                return;
            }
            // On this path, a value for which RealmObject.c returns false is rejected, whereas the
            // first path copies such a value into the Realm.
            if (!RealmObject.c(value) || !RealmObject.b(value)) {
                throw new IllegalArgumentException("'value' is not a valid managed object.");
            }
            if (((RealmObjectProxy) value).realmGet$proxyState().a() != proxyState.a()) {
                throw new IllegalArgumentException("'value' belongs to a different Realm.");
            }
            proxyState.b().b(columnInfo.messageIndex, ((RealmObjectProxy) value).realmGet$proxyState().b().c());
        }
    }

    /**
     * Uses the same two paths as setMessage, but the first path writes whenever proxyState.c() is
     * true and does not consult the list from proxyState.d(). On both paths, null goes to a
     * separate clearing call instead of being stored as a Date.
     */
    @Override
    public void setTransferDate(Date value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.transferDateIndex, row.c(), true);
            } else {
                row.b().a(columnInfo.transferDateIndex, row.c(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().c(columnInfo.transferDateIndex);
            } else {
                proxyState.b().a(columnInfo.transferDateIndex, value);
            }
        }
    }

    /**
     * Like every getter here, calls proxyState.a().e() before touching the row.
     */
    @Override
    public String getId() {
        proxyState.a().e();
        return proxyState.b().k(columnInfo.idIndex);
    }

    /**
     * Returns null when proxyState.b().a reports the message column; otherwise it asks the Realm
     * for a MessageRecord at the row index that proxyState.b().m gives for that column.
     */
    @Override
    public MessageRecord getMessage() {
        proxyState.a().e();
        if (proxyState.b().a(columnInfo.messageIndex)) {
            return null;
        } else {
            return proxyState.a().a(MessageRecord.class, proxyState.b().m(columnInfo.messageIndex), false, Collections.<String> emptyList());
        }
    }

    /**
     * Returns null when proxyState.b().b reports the date column, and otherwise the stored Date.
     */
    @Override
    public Date getTransferDate() {
        proxyState.a().e();
        if (proxyState.b().b(columnInfo.transferDateIndex)) {
            return null;
        } else {
            return proxyState.b().j(columnInfo.transferDateIndex);
        }
    }

    /**
     * Copies four values from the object context into a new ProxyState: the Realm, the row and two
     * more. The early return stops a second call from replacing state that is already set.
     */
    @Override
    public void realm$injectObjectContext() {
        if (proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.g.get();
        this.columnInfo = (RealmFileTransferHistoryColumnInfo) context.c();
        this.proxyState = new ProxyState<FileTransferHistoryRecord>(this);
        proxyState.a(context.a());
        proxyState.a(context.b());
        proxyState.a(context.d());
        proxyState.a(context.e());
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * An invalid object prints only "Invalid object". Otherwise each field is shown, with message
     * printed as the word RealmMessage rather than its contents. Example: id abc, no message and
     * no date give RealmFileTransferHistory = proxy[{id:abc},{message:null},{transferDate:null}].
     */
    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        if (!RealmObject.b(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RealmFileTransferHistory = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(getId() != null ? getId() : "null");
        stringBuilder.append("}").append(",");
        stringBuilder.append("{message:");
        stringBuilder.append(getMessage() != null ? "RealmMessage" : "null");
        stringBuilder.append("}").append(",");
        stringBuilder.append("{transferDate:");
        stringBuilder.append(getTransferDate() != null ? getTransferDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Built from the Realm's f(), the table name and the row index, which are the same three
     * values equals compares, so equal proxies hash alike. The long index is folded to an int by
     * XOR of its high and low 32 bits; index 5 folds to 5.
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
     * True only for two proxies of exactly this class whose Realm f() values, table names and row
     * indexes all match. Null names compare equal only to null, and two separate proxy objects
     * over the same row are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RealmFileTransferHistoryRealmProxy aRealmFileTransferHistory = (RealmFileTransferHistoryRealmProxy)o;

        String path = proxyState.a().f();
        String otherPath = aRealmFileTransferHistory.proxyState.a().f();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.b().b().i();
        String otherTableName = aRealmFileTransferHistory.proxyState.b().b().i();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.b().c() != aRealmFileTransferHistory.proxyState.b().c()) return false;

        return true;
    }

    /**
     * Holds the three column indexes, resolved by name and expected type from the table; the copy
     * constructor and a(ColumnInfo, ColumnInfo) carry them between instances.
     */
    static final class RealmFileTransferHistoryColumnInfo extends ColumnInfo {
        long idIndex;
        long messageIndex;
        long transferDateIndex;

        RealmFileTransferHistoryColumnInfo(SharedRealm sharedRealm, Table table) {
            super(3);
            this.idIndex = a(table, "id", RealmFieldType.STRING);
            this.messageIndex = a(table, "message", RealmFieldType.OBJECT);
            this.transferDateIndex = a(table, "transferDate", RealmFieldType.DATE);
        }

        RealmFileTransferHistoryColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            a(src, this);
        }

        /**
         * Returns a new copy of this instance, passing the mutable flag to the copy constructor.
         */
        @Override
        protected final ColumnInfo a(boolean mutable) {
            return new RealmFileTransferHistoryColumnInfo(this, mutable);
        }

        @Override
        protected final void a(ColumnInfo src, ColumnInfo dst) {
            final RealmFileTransferHistoryColumnInfo srcInfo = (RealmFileTransferHistoryColumnInfo) src;
            final RealmFileTransferHistoryColumnInfo dstInfo = (RealmFileTransferHistoryColumnInfo) dst;
            dstInfo.idIndex = srcInfo.idIndex;
            dstInfo.messageIndex = srcInfo.messageIndex;
            dstInfo.transferDateIndex = srcInfo.transferDateIndex;
        }
    }
}

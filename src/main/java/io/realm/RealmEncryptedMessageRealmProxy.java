/*
 * Maps an EncryptedMessageRecord onto a stored table with seven columns: string id, nullable Long
 * serverId, encryptedMessage, createdAt, conversationId, and two lists of StringRecord links named
 * receivers and devices. Each proxy holds a RealmEncryptedMessageColumnInfo with one long per
 * column, and every getter and setter passes these values to the row held by proxyState. For that
 * reason, realm$injectObjectContext must fill columnInfo and proxyState before any accessor runs.
 * validateTable checks an existing table against this shape and returns the column info, while
 * createSchemaInfo describes the same shape for a new schema. copyOrUpdate, copy and update move
 * field values from any object of the interface into a stored row, sharing a cache across one
 * pass.
 */
package io.realm;

import im.ananse.realmpersistence.model2.EncryptedMessageRecord;
import im.ananse.realmpersistence.model2.StringRecord;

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

public class RealmEncryptedMessageRealmProxy extends EncryptedMessageRecord
    implements RealmObjectProxy, RealmEncryptedMessageRealmProxyInterface {

    /**
     * Holds, for each of the seven fields, the long that a(table, name, type) returns for that
     * field's name and type. Every accessor passes these values as the column argument of its row
     * reads and writes.
     */
    static final class RealmEncryptedMessageColumnInfo extends ColumnInfo {
        long idIndex;
        long serverIdIndex;
        long encryptedMessageIndex;
        long createdAtIndex;
        long conversationIdIndex;
        long receiversIndex;
        long devicesIndex;

        /**
         * super(7) matches the seven lookups below. Adding a field means changing the count,
         * adding a lookup here and adding a copy line in a(src, dst).
         */
        RealmEncryptedMessageColumnInfo(SharedRealm realm, Table table) {
            super(7);
            this.idIndex = a(table, "id", RealmFieldType.STRING);
            this.serverIdIndex = a(table, "serverId", RealmFieldType.INTEGER);
            this.encryptedMessageIndex = a(table, "encryptedMessage", RealmFieldType.STRING);
            this.createdAtIndex = a(table, "createdAt", RealmFieldType.DATE);
            this.conversationIdIndex = a(table, "conversationId", RealmFieldType.STRING);
            this.receiversIndex = a(table, "receivers", RealmFieldType.LIST);
            this.devicesIndex = a(table, "devices", RealmFieldType.LIST);
        }

        /**
         * Copy constructor: the mutable flag goes to the base class, and a(src, this) then copies
         * all seven column values across.
         */
        RealmEncryptedMessageColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            a(src, this);
        }

        @Override
        protected final ColumnInfo a(boolean mutable) {
            return new RealmEncryptedMessageColumnInfo(this, mutable);
        }

        @Override
        protected final void a(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final RealmEncryptedMessageColumnInfo src = (RealmEncryptedMessageColumnInfo) rawSrc;
            final RealmEncryptedMessageColumnInfo dst = (RealmEncryptedMessageColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.serverIdIndex = src.serverIdIndex;
            dst.encryptedMessageIndex = src.encryptedMessageIndex;
            dst.createdAtIndex = src.createdAtIndex;
            dst.conversationIdIndex = src.conversationIdIndex;
            dst.receiversIndex = src.receiversIndex;
            dst.devicesIndex = src.devicesIndex;
        }
    }

    /**
     * Set by realm$injectObjectContext from the context, then read by every accessor for its
     * column values.
     */
    private RealmEncryptedMessageColumnInfo columnInfo;
    /**
     * Null until realm$injectObjectContext runs. Once it is set, that method returns early, so a
     * proxy reads its context at most once.
     */
    private ProxyState<EncryptedMessageRecord> proxyState;
    /**
     * Wrapper over the receivers link list, created lazily by getReceivers and returned again on
     * every later call.
     */
    private RealmList<StringRecord> receiversList;
    /**
     * Wrapper over the devices link list, created lazily by getDevices and returned again on every
     * later call.
     */
    private RealmList<StringRecord> devicesList;

    /**
     * Built once when the class loads. createSchemaInfo does not read FIELD_NAMES, so it does not
     * matter that this runs before the static block below.
     */
    private static final OsObjectSchemaInfo schemaInfo = createSchemaInfo();
    private static final List<String> FIELD_NAMES;
    static {
        // Names in the same order as the column info fields and the schema builder calls.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("serverId");
        fieldNames.add("encryptedMessage");
        fieldNames.add("createdAt");
        fieldNames.add("conversationId");
        fieldNames.add("receivers");
        fieldNames.add("devices");
        // Wrapped as unmodifiable so callers cannot change the shared static list.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * copyOrUpdate constructs proxies with this after setting the object context through
     * objectContext.a(...).
     */
    RealmEncryptedMessageRealmProxy() {
        proxyState.f();
    }

    @SuppressWarnings("cast")
    @Override
    public void realm$injectObjectContext() {
        // Returns early on repeat calls, so a proxy keeps the first context it received.
        if (proxyState != null) {
            return;
        }

        // Reads the object returned by BaseRealm.g.get(), the same call copyOrUpdate uses to set
        // the context before constructing a proxy. The cast requires that context's c() to be this
        // class's column info.
        final BaseRealm.RealmObjectContext context = BaseRealm.g.get();
        columnInfo = (RealmEncryptedMessageColumnInfo) context.c();
        proxyState = new ProxyState<EncryptedMessageRecord>(this);
        // The four context values are handed to proxyState through its overloaded a(...) methods.
        // Each accessor later reaches them through proxyState.a() and proxyState.b().
        proxyState.a(context.a());
        proxyState.a(context.b());
        proxyState.a(context.d());
        proxyState.a(context.e());
    }

    @SuppressWarnings("cast")
    @Override
    public String getId() {
        // Every getter calls proxyState.a().e() before touching the row. id, encryptedMessage and
        // conversationId are read with k(...) and no null test, unlike serverId and createdAt.
        proxyState.a().e();
        return (java.lang.String) proxyState.b().k(columnInfo.idIndex);
    }

    @Override
    public Long getServerId() {
        proxyState.a().e();
        // serverId is nullable: b(index) is tested first and null is returned when it holds, so
        // f(index) is read only for a present value.
        if (proxyState.b().b(columnInfo.serverIdIndex)) {
            return null;
        }
        return (java.lang.Long) proxyState.b().f(columnInfo.serverIdIndex);
    }

    @Override
    public String getEncryptedMessage() {
        proxyState.a().e();
        return (java.lang.String) proxyState.b().k(columnInfo.encryptedMessageIndex);
    }

    @Override
    public Date getCreatedAt() {
        proxyState.a().e();
        // Same null test as getServerId, with the Date read through j(index).
        if (proxyState.b().b(columnInfo.createdAtIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.b().j(columnInfo.createdAtIndex);
    }

    @Override
    public String getConversationId() {
        proxyState.a().e();
        return (java.lang.String) proxyState.b().k(columnInfo.conversationIdIndex);
    }

    @Override
    public RealmList<StringRecord> getReceivers() {
        proxyState.a().e();
        // use the cached value if available
        if (receiversList != null) {
            return receiversList;
        } else {
            // The first call wraps the LinkView from n(receiversIndex) in a RealmList bound to
            // proxyState.a(). The same wrapper is returned for the life of this proxy.
            LinkView checkedList = proxyState.b().n(columnInfo.receiversIndex);
            receiversList = new RealmList<im.ananse.realmpersistence.model2.StringRecord>(im.ananse.realmpersistence.model2.StringRecord.class, checkedList, proxyState.a());
            return receiversList;
        }
    }

    @Override
    public RealmList<StringRecord> getDevices() {
        proxyState.a().e();
        // use the cached value if available
        if (devicesList != null) {
            return devicesList;
        } else {
            // Same lazy wrapping as getReceivers, over devicesIndex.
            LinkView checkedList = proxyState.b().n(columnInfo.devicesIndex);
            devicesList = new RealmList<im.ananse.realmpersistence.model2.StringRecord>(im.ananse.realmpersistence.model2.StringRecord.class, checkedList, proxyState.a());
            return devicesList;
        }
    }

    @Override
    public void setServerId(Long value) {
        // There are two paths. When proxyState.e() is true, the write goes through the row's table
        // with a trailing true, and the whole call is skipped if proxyState.c() is false.
        // Otherwise the usual a().e() call runs and the row is written directly. In both paths,
        // null takes its own overload: the no-value a(...) on the table, or c(index) on the row.
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.b();
            if (value == null) {
                // row.c() supplies the row position. The null and non-null overloads differ only
                // by the value argument.
                row.b().a(columnInfo.serverIdIndex, row.c(), true);
            } else {
                row.b().a(columnInfo.serverIdIndex, row.c(), value.longValue(), true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().c(columnInfo.serverIdIndex);
            } else {
                proxyState.b().a(columnInfo.serverIdIndex, value.longValue());
            }
        }
    }

    @Override
    public void setCreatedAt(Date value) {
        // Same two-path shape as setServerId, with Date values.
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.createdAtIndex, row.c(), true);
            } else {
                row.b().a(columnInfo.createdAtIndex, row.c(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().c(columnInfo.createdAtIndex);
            } else {
                proxyState.b().a(columnInfo.createdAtIndex, (Date) value);
            }
        }
    }

    @Override
    public void setReceivers(RealmList<StringRecord> value) {
        // In the e() branch, the call is ignored when c() is false or when proxyState.d() contains
        // "receivers". An unmanaged list is first rebuilt: nulls and elements for which
        // RealmObject.c is true are kept, and every other element is replaced by realm.a(item).
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            if (proxyState.d().contains("receivers")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                Realm realm = (Realm) proxyState.a();
                RealmList<StringRecord> original = value;
                // A new list is built, so the caller's list is left as it was.
                value = new RealmList<StringRecord>();
                for (StringRecord item : original) {
                    if (item == null || RealmObject.c(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.a(item));
                    }
                }
            }
        }

        proxyState.a().e();
        LinkView links = proxyState.b().n(columnInfo.receiversIndex);
        // links.a() runs before the null test, so passing null still makes that call and then adds
        // nothing.
        links.a();
        if (value == null) {
            return;
        }
        for (RealmModel linkedObject : value) {
            // Each element must pass both RealmObject.c and RealmObject.b. Its proxyState.a() must
            // also be the very same object as this proxy's, compared with !=, not equals. When an
            // element fails, the elements before it have already been passed to links.b(...).
            if (!(RealmObject.c(linkedObject) && RealmObject.b(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().a() != proxyState.a()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            // Links the element by the position c() of its own row.
            links.b(((RealmObjectProxy)linkedObject).realmGet$proxyState().b().c());
        }
    }

    @Override
    public void setEncryptedMessage(String value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.encryptedMessageIndex, row.c(), true);
            } else {
                row.b().a(columnInfo.encryptedMessageIndex, row.c(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().c(columnInfo.encryptedMessageIndex);
            } else {
                proxyState.b().a(columnInfo.encryptedMessageIndex, (String) value);
            }
        }
    }

    @Override
    public void setDevices(RealmList<StringRecord> value) {
        // Same sequence as setReceivers, keyed on "devices" and devicesIndex.
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            if (proxyState.d().contains("devices")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                Realm realm = (Realm) proxyState.a();
                RealmList<StringRecord> original = value;
                value = new RealmList<StringRecord>();
                for (StringRecord item : original) {
                    if (item == null || RealmObject.c(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.a(item));
                    }
                }
            }
        }

        proxyState.a().e();
        LinkView links = proxyState.b().n(columnInfo.devicesIndex);
        links.a();
        if (value == null) {
            return;
        }
        for (RealmModel linkedObject : value) {
            if (!(RealmObject.c(linkedObject) && RealmObject.b(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().a() != proxyState.a()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.b(((RealmObjectProxy)linkedObject).realmGet$proxyState().b().c());
        }
    }

    @Override
    public void setConversationId(String value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.conversationIdIndex, row.c(), true);
            } else {
                row.b().a(columnInfo.conversationIdIndex, row.c(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().c(columnInfo.conversationIdIndex);
            } else {
                proxyState.b().a(columnInfo.conversationIdIndex, (String) value);
            }
        }
    }

    /**
     * Checks the stored table against the seven fields in a fixed order. At the first mismatch it
     * throws RealmMigrationNeededException carrying sharedRealm.g(). When every check passes, it
     * returns the column info built from the table.
     */
    public static RealmEncryptedMessageColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.a("class_RealmEncryptedMessage")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "The 'RealmEncryptedMessage' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.b("class_RealmEncryptedMessage");
        final long columnCount = table.b();
        // Fewer than seven columns always fails. More than seven only logs when allowExtraColumns
        // is true: for example, nine columns with the flag set logs "expected 7 but was 9" and
        // goes on checking the seven known fields by name.
        if (columnCount != 7) {
            if (columnCount < 7) {
                throw new RealmMigrationNeededException(sharedRealm.g(), "Field count is less than expected - expected 7 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.a("Field count is more than expected - expected 7 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.g(), "Field count is more than expected - expected 7 but was " + columnCount);
            }
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Maps each column name to its type across all columns, extras included, so the field
        // checks below work by name rather than by position.
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.b(i), table.c(i));
        }

        // Built before the field checks, so the checks below can use its per-field values.
        final RealmEncryptedMessageColumnInfo columnInfo = new RealmEncryptedMessageColumnInfo(sharedRealm, table);

        // The id checks run first. They cover table.d(), table.c() against idIndex, presence, type
        // STRING, table.a(idIndex) and table.j(...) on the column named id.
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
        // Each remaining scalar field gets the same three checks: present by name, of the expected
        // type, and table.a(index) true.
        if (!columnTypes.containsKey("serverId")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'serverId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("serverId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Long' for field 'serverId' in existing Realm file.");
        }
        if (!table.a(columnInfo.serverIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'serverId' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'serverId' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("encryptedMessage")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'encryptedMessage' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("encryptedMessage") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'encryptedMessage' in existing Realm file.");
        }
        if (!table.a(columnInfo.encryptedMessageIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'encryptedMessage' is required. Either set @Required to field 'encryptedMessage' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("createdAt")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'createdAt' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("createdAt") != RealmFieldType.DATE) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Date' for field 'createdAt' in existing Realm file.");
        }
        if (!table.a(columnInfo.createdAtIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'createdAt' is required. Either set @Required to field 'createdAt' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("conversationId")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'conversationId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("conversationId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'conversationId' in existing Realm file.");
        }
        if (!table.a(columnInfo.conversationIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'conversationId' is required. Either set @Required to field 'conversationId' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("receivers")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'receivers'");
        }
        if (columnTypes.get("receivers") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'RealmString' for field 'receivers'");
        }
        // Both list fields need a class_RealmString table, and table.e(index).a(...) must hold
        // against it. The lookup is repeated once per field.
        if (!sharedRealm.a("class_RealmString")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing class 'class_RealmString' for field 'receivers'");
        }
        Table table_1 = sharedRealm.b("class_RealmString");
        if (!table.e(columnInfo.receiversIndex).a(table_1)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid RealmList type for field 'receivers': '" + table.e(columnInfo.receiversIndex).i() + "' expected - was '" + table_1.i() + "'");
        }
        if (!columnTypes.containsKey("devices")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'devices'");
        }
        if (columnTypes.get("devices") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'RealmString' for field 'devices'");
        }
        if (!sharedRealm.a("class_RealmString")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing class 'class_RealmString' for field 'devices'");
        }
        Table table_2 = sharedRealm.b("class_RealmString");
        if (!table.e(columnInfo.devicesIndex).a(table_2)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid RealmList type for field 'devices': '" + table.e(columnInfo.devicesIndex).i() + "' expected - was '" + table_2.i() + "'");
        }
        return columnInfo;
    }

    /**
     * The table name is the schema name from createSchemaInfo with a class_ prefix, the same form
     * validateTable looks up.
     */
    public static String getTableName() {
        return "class_RealmEncryptedMessage";
    }

    /**
     * Returns a stored object for the given record. When update is true and a row with the same id
     * exists, that row is reused and overwritten by update; otherwise the work goes to copy.
     */
    @SuppressWarnings("cast")
    public static EncryptedMessageRecord copyOrUpdate(Realm realm, EncryptedMessageRecord object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // A proxy whose realm has a different c value from this realm is rejected. A proxy whose
        // realm has an equal f() is returned as it is, with no copy made.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().a() != null && ((RealmObjectProxy)object).realmGet$proxyState().a().c != realm.c) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().a() != null && ((RealmObjectProxy)object).realmGet$proxyState().a().f().equals(realm.f())) {
            return object;
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.g.get();
        // The cache maps source objects to stored proxies for one pass, so a source already
        // handled in this pass is returned without being copied again.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (EncryptedMessageRecord) cachedRealmObject;
        }

        EncryptedMessageRecord realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.c(EncryptedMessageRecord.class);
            long pkColumnIndex = table.c();
            String value = ((RealmEncryptedMessageRealmProxyInterface) object).getId();
            long rowIndex = -1L;
            // A null id is searched with k(pk) and any other id with a(pk, value). A result of -1
            // means no row and sends the object to copy, so update=true with an unknown id still
            // ends in copy.
            if (value == null) {
                rowIndex = table.k(pkColumnIndex);
            } else {
                rowIndex = table.a(pkColumnIndex, value);
            }
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    // objectContext.a(...) is set before the proxy is constructed, and
                    // realm$injectObjectContext reads this same context. f() runs in finally, so
                    // the context is reset even if construction throws.
                    objectContext.a(realm, table.f(rowIndex), realm.f.c(EncryptedMessageRecord.class), false, Collections.<String> emptyList());
                    realmObject = new RealmEncryptedMessageRealmProxy();
                    // Cached before update runs, so later lookups of the same source in this pass
                    // reuse this proxy.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.f();
                }
            }
        }

        return (canUpdate) ? update(realm, realmObject, object, cache) : copy(realm, object, update, cache);
    }

    /**
     * Obtains the stored object from realm.a using the source's id, then copies the four other
     * scalar fields and appends every list item in order. A null source list leaves the new
     * object's list as obtained.
     */
    public static EncryptedMessageRecord copy(Realm realm, EncryptedMessageRecord newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (EncryptedMessageRecord) cachedRealmObject;
        }

        EncryptedMessageRecord realmObject = realm.a(EncryptedMessageRecord.class, ((RealmEncryptedMessageRealmProxyInterface)newObject).getId(), false, Collections.<String>emptyList());
        // Cached before the lists are walked, so any repeat reference to newObject during the walk
        // resolves to this object.
        cache.put(newObject, (RealmObjectProxy) realmObject);

        RealmEncryptedMessageRealmProxyInterface realmObjectSource = (RealmEncryptedMessageRealmProxyInterface) newObject;
        RealmEncryptedMessageRealmProxyInterface realmObjectCopy = (RealmEncryptedMessageRealmProxyInterface) realmObject;

        realmObjectCopy.setServerId(realmObjectSource.getServerId());
        realmObjectCopy.setEncryptedMessage(realmObjectSource.getEncryptedMessage());
        realmObjectCopy.setCreatedAt(realmObjectSource.getCreatedAt());
        realmObjectCopy.setConversationId(realmObjectSource.getConversationId());

        RealmList<StringRecord> receiversList = realmObjectSource.getReceivers();
        if (receiversList != null) {
            RealmList<StringRecord> receiversRealmList = realmObjectCopy.getReceivers();
            for (int i = 0; i < receiversList.size(); i++) {
                StringRecord receiversItem = receiversList.get(i);
                // Items already handled in this pass are added from the cache. Others go through
                // RealmStringRealmProxy.a with the same update flag and cache.
                StringRecord cacheitem = (StringRecord) cache.get(receiversItem);
                if (cacheitem != null) {
                    receiversRealmList.add(cacheitem);
                } else {
                    receiversRealmList.add(RealmStringRealmProxy.a(realm, receiversItem, update, cache));
                }
            }
        }

        RealmList<StringRecord> devicesList = realmObjectSource.getDevices();
        if (devicesList != null) {
            RealmList<StringRecord> devicesRealmList = realmObjectCopy.getDevices();
            for (int i = 0; i < devicesList.size(); i++) {
                StringRecord devicesItem = devicesList.get(i);
                StringRecord cacheitem = (StringRecord) cache.get(devicesItem);
                if (cacheitem != null) {
                    devicesRealmList.add(cacheitem);
                } else {
                    devicesRealmList.add(RealmStringRealmProxy.a(realm, devicesItem, update, cache));
                }
            }
        }

        return realmObject;
    }

    /**
     * Overwrites every field except id on an existing stored object. Both lists are cleared and
     * refilled in source order: for example, source receivers [A, B] and target [C] end as the
     * stored forms of A and B, and a null source list leaves the target list empty. List items go
     * to RealmStringRealmProxy.a with true, whereas copy forwards its own flag.
     */
    static EncryptedMessageRecord update(Realm realm, EncryptedMessageRecord realmObject, EncryptedMessageRecord newObject, Map<RealmModel, RealmObjectProxy> cache) {
        RealmEncryptedMessageRealmProxyInterface realmObjectTarget = (RealmEncryptedMessageRealmProxyInterface) realmObject;
        RealmEncryptedMessageRealmProxyInterface realmObjectSource = (RealmEncryptedMessageRealmProxyInterface) newObject;
        realmObjectTarget.setServerId(realmObjectSource.getServerId());
        realmObjectTarget.setEncryptedMessage(realmObjectSource.getEncryptedMessage());
        realmObjectTarget.setCreatedAt(realmObjectSource.getCreatedAt());
        realmObjectTarget.setConversationId(realmObjectSource.getConversationId());
        RealmList<StringRecord> receiversList = realmObjectSource.getReceivers();
        RealmList<StringRecord> receiversRealmList = realmObjectTarget.getReceivers();
        receiversRealmList.clear();
        if (receiversList != null) {
            for (int i = 0; i < receiversList.size(); i++) {
                StringRecord receiversItem = receiversList.get(i);
                StringRecord cacheitem = (StringRecord) cache.get(receiversItem);
                if (cacheitem != null) {
                    receiversRealmList.add(cacheitem);
                } else {
                    receiversRealmList.add(RealmStringRealmProxy.a(realm, receiversItem, true, cache));
                }
            }
        }

        RealmList<StringRecord> devicesList = realmObjectSource.getDevices();
        RealmList<StringRecord> devicesRealmList = realmObjectTarget.getDevices();
        devicesRealmList.clear();
        if (devicesList != null) {
            for (int i = 0; i < devicesList.size(); i++) {
                StringRecord devicesItem = devicesList.get(i);
                StringRecord cacheitem = (StringRecord) cache.get(devicesItem);
                if (cacheitem != null) {
                    devicesRealmList.add(cacheitem);
                } else {
                    devicesRealmList.add(RealmStringRealmProxy.a(realm, devicesItem, true, cache));
                }
            }
        }
        return realmObject;
    }

    public static OsObjectSchemaInfo getSchemaInfo() {
        return schemaInfo;
    }

    private static OsObjectSchemaInfo createSchemaInfo() {
        // Describes the same seven fields in FIELD_NAMES order. Only id gets true for the first
        // two boolean flags. Both lists name RealmString as their target, matching the
        // class_RealmString table that validateTable checks.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RealmEncryptedMessage");
        builder.a("id", RealmFieldType.STRING, true, true, false);
        builder.a("serverId", RealmFieldType.INTEGER, false, false, false);
        builder.a("encryptedMessage", RealmFieldType.STRING, false, false, false);
        builder.a("createdAt", RealmFieldType.DATE, false, false, false);
        builder.a("conversationId", RealmFieldType.STRING, false, false, false);
        builder.a("receivers", RealmFieldType.LIST, "RealmString");
        builder.a("devices", RealmFieldType.LIST, "RealmString");
        return builder.a();
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // Returns "Invalid object" when RealmObject.b(this) is false, before any getter runs.
        // Otherwise the output looks like RealmEncryptedMessage =
        // proxy[{id:m1},{serverId:null},...,{receivers:RealmList<RealmString>[2]},{devices:RealmList<RealmString>[0]}],
        // with lists shown by size only.
        if (!RealmObject.b(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RealmEncryptedMessage = proxy[");
        stringBuilder.append("{id:");
        // Each getter is called twice, once for the null test and once for the value.
        stringBuilder.append(getId() != null ? getId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{serverId:");
        stringBuilder.append(getServerId() != null ? getServerId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{encryptedMessage:");
        stringBuilder.append(getEncryptedMessage() != null ? getEncryptedMessage() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{createdAt:");
        stringBuilder.append(getCreatedAt() != null ? getCreatedAt() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{conversationId:");
        stringBuilder.append(getConversationId() != null ? getConversationId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{receivers:");
        stringBuilder.append("RealmList<RealmString>[").append(getReceivers().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{devices:");
        stringBuilder.append("RealmList<RealmString>[").append(getDevices().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        // Combines the realm's f(), the table name and the row position with the 17/31 scheme,
        // matching the three values equals compares. The long row index is folded by xor with its
        // upper half. For example, row 5 gives 5 ^ 0 = 5, and with both names null the result is
        // 17*31*31 + 5 = 16342.
        String realmName = proxyState.a().f();
        String tableName = proxyState.b().b().i();
        long rowIndex = proxyState.b().c();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Objects are equal only when they are the same proxy class with equal realm f(), equal
        // table name (both null also counts) and the same row position. Field values are not
        // compared.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RealmEncryptedMessageRealmProxy aRealmEncryptedMessage = (RealmEncryptedMessageRealmProxy)o;

        String path = proxyState.a().f();
        String otherPath = aRealmEncryptedMessage.proxyState.a().f();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.b().b().i();
        String otherTableName = aRealmEncryptedMessage.proxyState.b().b().i();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.b().c() != aRealmEncryptedMessage.proxyState.b().c()) return false;

        return true;
    }
}

/*
 * Binds DeviceRecord to rows of the "class_RealmDevice" table: deviceId, preKeyBundle,
 * sessionState and rootStore strings, an updateDate date, and a user link to a participant row.
 * validateTable checks an existing table against the expected six-column layout and returns the
 * column indices, which each instance keeps in columnInfo. Every getter and setter then reads or
 * writes the row held by proxyState at those indices. copyOrUpdate and copy build a new row from a
 * source object, recursing into the linked participant through one cache shared across the whole
 * copy. Both columnInfo and proxyState must be set by realm$injectObjectContext before any
 * accessor runs.
 */
package io.realm;

import im.ananse.realmpersistence.model2.DeviceRecord;
import im.ananse.realmpersistence.model2.ParticipantRecord;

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
 * A Realm object proxy for RealmDevice to interface with Realm
 */
@SuppressWarnings("all")
public class RealmDeviceRealmProxy extends DeviceRecord
    implements RealmObjectProxy, RealmDeviceRealmProxyInterface {

    /**
     * Holds the table column index of each of the six fields; a copy made through the first
     * constructor points at the same columns as its source.
     */
    static final class RealmDeviceColumnInfo extends ColumnInfo {
        long userColumn;
        long deviceIdColumn;
        long preKeyBundleColumn;
        long sessionStateColumn;
        long rootStoreColumn;
        long updateDateColumn;

        /**
         * After the superclass constructor copies its own state, a(src, this) transfers the six
         * indices from src.
         */
        RealmDeviceColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            a(src, this);
        }

        /**
         * Resolves each index by field name and expected type from the given table; the 6 passed
         * up matches the column count validateTable requires.
         */
        RealmDeviceColumnInfo(SharedRealm sharedRealm, Table table) {
            super(6);
            this.userColumn = a(table, "user", RealmFieldType.OBJECT);
            this.deviceIdColumn = a(table, "deviceId", RealmFieldType.STRING);
            this.preKeyBundleColumn = a(table, "preKeyBundle", RealmFieldType.STRING);
            this.sessionStateColumn = a(table, "sessionState", RealmFieldType.STRING);
            this.rootStoreColumn = a(table, "rootStore", RealmFieldType.STRING);
            this.updateDateColumn = a(table, "updateDate", RealmFieldType.DATE);
        }

        /**
         * Returns a new instance built from this one with the given mutable flag and the same six
         * indices.
         */
        @Override
        protected final ColumnInfo a(boolean mutable) {
            return new RealmDeviceColumnInfo(this, mutable);
        }

        /**
         * Both arguments must be RealmDeviceColumnInfo or the casts throw ClassCastException; each
         * index is copied field by field, so a new column needs a line here as well.
         */
        @Override
        protected final void a(ColumnInfo src, ColumnInfo dst) {
            final RealmDeviceColumnInfo srcInfo = (RealmDeviceColumnInfo) src;
            final RealmDeviceColumnInfo dstInfo = (RealmDeviceColumnInfo) dst;
            dstInfo.userColumn = srcInfo.userColumn;
            dstInfo.deviceIdColumn = srcInfo.deviceIdColumn;
            dstInfo.preKeyBundleColumn = srcInfo.preKeyBundleColumn;
            dstInfo.sessionStateColumn = srcInfo.sessionStateColumn;
            dstInfo.rootStoreColumn = srcInfo.rootStoreColumn;
            dstInfo.updateDateColumn = srcInfo.updateDateColumn;
        }
    }

    /**
     * Built once when the class loads; it is declared before the FIELD_NAMES block, but
     * createSchemaInfo does not read FIELD_NAMES, so that order does not matter.
     */
    private static final OsObjectSchemaInfo SCHEMA_INFO = createSchemaInfo();
    /**
     * Set only in realm$injectObjectContext; every accessor reads its column indices from here.
     */
    private RealmDeviceColumnInfo columnInfo;
    /**
     * Stays null until realm$injectObjectContext runs; every accessor goes through it to reach the
     * row.
     */
    private ProxyState<DeviceRecord> proxyState;
    /**
     * The six field names in the same order as the columns resolved in RealmDeviceColumnInfo,
     * wrapped so the list cannot be modified.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("user");
        fieldNames.add("deviceId");
        fieldNames.add("preKeyBundle");
        fieldNames.add("sessionState");
        fieldNames.add("rootStore");
        fieldNames.add("updateDate");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * proxyState must already be set when this body runs, otherwise f() throws
     * NullPointerException; the field has no initializer, so a value assigned while the superclass
     * constructor ran is still in place here.
     */
    RealmDeviceRealmProxy() {
        proxyState.f();
    }

    /**
     * Does its setup once per instance: a later call finds proxyState set and returns, so the
     * column indices and state chosen on the first call are never replaced.
     */
    @Override
    public void realm$injectObjectContext() {
        if (proxyState != null) {
            return;
        }
        // The context comes from BaseRealm.g; its c() result is cast to RealmDeviceColumnInfo, and
        // its a, b, d and e results are handed to the new ProxyState in that order.
        final BaseRealm.RealmObjectContext context = BaseRealm.g.get();
        columnInfo = (RealmDeviceColumnInfo) context.c();
        proxyState = new ProxyState<DeviceRecord>(this);
        proxyState.a(context.a());
        proxyState.a(context.b());
        proxyState.a(context.d());
        proxyState.a(context.e());
    }

    @Override
    @SuppressWarnings("cast")
    public ParticipantRecord getUser() {
        // Every getter calls proxyState.a().e() before touching the row.
        proxyState.a().e();
        // Returns null when b().a(...) is true for the user column; otherwise the
        // ParticipantRecord is looked up by the index m(...) reads from that column, with false
        // and an empty list.
        if (proxyState.b().a(columnInfo.userColumn)) {
            return null;
        }
        return proxyState.a().a(ParticipantRecord.class, proxyState.b().m(columnInfo.userColumn), false, Collections.<String>emptyList());
    }

    @Override
    public void setUser(ParticipantRecord value) {
        // Two paths: when proxyState.e() is true the write goes to the row's table with the row
        // index c() and a trailing true; otherwise it goes through the row itself after
        // proxyState.a().e().
        if (proxyState.e()) {
            // Returns without writing when proxyState.c() is false or "user" is among the names in
            // proxyState.d(), leaving the link unchanged.
            if (!proxyState.c() || proxyState.d().contains("user")) {
                return;
            }
            // In this path a value for which RealmObject.c is false is first passed through the
            // Realm's a(value), and that result is what gets linked.
            if (value != null && !RealmObject.c(value)) {
                value = ((Realm) proxyState.a()).a(value);
            }
            final Row row = proxyState.b();
            // A null value goes to o(column), so none of the target checks below run for it.
            if (value == null) {
                row.o(columnInfo.userColumn);
            } else {
                if (!RealmObject.b(value)) {
                    throw new IllegalArgumentException("'value' is not a valid managed object.");
                }
                // The two a() results are compared by reference, not with equals.
                if (((RealmObjectProxy) value).realmGet$proxyState().a() != proxyState.a()) {
                    throw new IllegalArgumentException("'value' belongs to a different Realm.");
                }
                row.b().b(columnInfo.userColumn, row.c(), ((RealmObjectProxy) value).realmGet$proxyState().b().c(), true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().o(columnInfo.userColumn);
                return;
            }
            // Unlike the first path nothing is converted here: a value failing either
            // RealmObject.c or RealmObject.b is rejected outright.
            if (!RealmObject.c(value) || !RealmObject.b(value)) {
                throw new IllegalArgumentException("'value' is not a valid managed object.");
            }
            if (((RealmObjectProxy) value).realmGet$proxyState().a() != proxyState.a()) {
                throw new IllegalArgumentException("'value' belongs to a different Realm.");
            }
            proxyState.b().b(columnInfo.userColumn, ((RealmObjectProxy) value).realmGet$proxyState().b().c());
        }
    }

    @Override
    public String getDeviceId() {
        proxyState.a().e();
        return proxyState.b().k(columnInfo.deviceIdColumn);
    }

    /**
     * Same two-path shape as setUser without the name check; a null value uses a separate overload
     * that takes no value argument instead of passing null along.
     */
    @Override
    public void setDeviceId(String value) {
        if (proxyState.e()) {
            // In the first path the value is dropped silently when proxyState.c() is false.
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.deviceIdColumn, row.c(), true);
            } else {
                row.b().a(columnInfo.deviceIdColumn, row.c(), value, true);
            }
        } else {
            proxyState.a().e();
            // Null is routed to c(column) rather than a(column, null), so the a overload never
            // receives null.
            if (value == null) {
                proxyState.b().c(columnInfo.deviceIdColumn);
            } else {
                proxyState.b().a(columnInfo.deviceIdColumn, value);
            }
        }
    }

    @Override
    public String getPreKeyBundle() {
        proxyState.a().e();
        return proxyState.b().k(columnInfo.preKeyBundleColumn);
    }

    /**
     * Same shape as setDeviceId, applied to the preKeyBundle column.
     */
    @Override
    public void setPreKeyBundle(String value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.preKeyBundleColumn, row.c(), true);
            } else {
                row.b().a(columnInfo.preKeyBundleColumn, row.c(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().c(columnInfo.preKeyBundleColumn);
            } else {
                proxyState.b().a(columnInfo.preKeyBundleColumn, value);
            }
        }
    }

    @Override
    public String getSessionState() {
        proxyState.a().e();
        return proxyState.b().k(columnInfo.sessionStateColumn);
    }

    /**
     * Same shape as setDeviceId, applied to the sessionState column.
     */
    @Override
    public void setSessionState(String value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.sessionStateColumn, row.c(), true);
            } else {
                row.b().a(columnInfo.sessionStateColumn, row.c(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().c(columnInfo.sessionStateColumn);
            } else {
                proxyState.b().a(columnInfo.sessionStateColumn, value);
            }
        }
    }

    @Override
    public String getRootStore() {
        proxyState.a().e();
        return proxyState.b().k(columnInfo.rootStoreColumn);
    }

    /**
     * Same shape as setDeviceId, applied to the rootStore column.
     */
    @Override
    public void setRootStore(String value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.rootStoreColumn, row.c(), true);
            } else {
                row.b().a(columnInfo.rootStoreColumn, row.c(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().c(columnInfo.rootStoreColumn);
            } else {
                proxyState.b().a(columnInfo.rootStoreColumn, value);
            }
        }
    }

    @Override
    public Date getUpdateDate() {
        proxyState.a().e();
        // The date is read with j(column) only when b(column) is false, otherwise null is
        // returned; the string getters have no such check and return k(column) directly.
        if (proxyState.b().b(columnInfo.updateDateColumn)) {
            return null;
        }
        return proxyState.b().j(columnInfo.updateDateColumn);
    }

    /**
     * Same two-path shape as the string setters, with the Date passed to the value overloads.
     */
    @Override
    public void setUpdateDate(Date value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.updateDateColumn, row.c(), true);
            } else {
                row.b().a(columnInfo.updateDateColumn, row.c(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().c(columnInfo.updateDateColumn);
            } else {
                proxyState.b().a(columnInfo.updateDateColumn, value);
            }
        }
    }

    /**
     * Describes six fields under "RealmDevice"; validateTable expects the same names and types in
     * the table "class_RealmDevice".
     */
    private static OsObjectSchemaInfo createSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RealmDevice");
        // The only link field; its target "RealmParticipant" matches the table validateTable looks
        // up as "class_RealmParticipant".
        builder.a("user", RealmFieldType.OBJECT, "RealmParticipant");
        // deviceId is the only field whose middle flag is true, and also the only field for which
        // validateTable demands a search index.
        builder.a("deviceId", RealmFieldType.STRING, false, true, false);
        builder.a("preKeyBundle", RealmFieldType.STRING, false, false, false);
        builder.a("sessionState", RealmFieldType.STRING, false, false, false);
        builder.a("rootStore", RealmFieldType.STRING, false, false, false);
        builder.a("updateDate", RealmFieldType.DATE, false, false, false);
        return builder.a();
    }

    /**
     * Returns the object built once at class load, so every call gets the same instance.
     */
    public static OsObjectSchemaInfo getSchemaInfo() {
        return SCHEMA_INFO;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each throwing
     * RealmMigrationNeededException naming the field: table present, column count, table.d()
     * false, then each field's presence, type and table.a check, plus the link target for user and
     * the index for deviceId.
     */
    public static RealmDeviceColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.a("class_RealmDevice")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "The 'RealmDevice' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.b("class_RealmDevice");
        final long columnCount = table.b();
        // Example: 6 columns passes; 5 always throws; 7 throws unless allowExtraColumns is true,
        // in which case it is only logged and all 7 columns go into the map.
        if (columnCount != 6) {
            if (columnCount < 6) {
                throw new RealmMigrationNeededException(sharedRealm.g(), "Field count is less than expected - expected 6 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.a("Field count is more than expected - expected 6 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.g(), "Field count is more than expected - expected 6 but was " + columnCount);
            }
        }
        // Every column, extras included, is keyed by name, so later checks find a field wherever
        // it sits.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.b(i), table.c(i));
        }

        // Indices are resolved by name before the type checks; a mismatch found afterwards still
        // throws, so this object is returned only when every check passes.
        final RealmDeviceColumnInfo columnInfo = new RealmDeviceColumnInfo(sharedRealm, table);

        // A true result from table.d() aborts, and the message names the column at table.c().
        if (table.d()) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Primary Key defined for field " + table.b(table.c()) + " was removed.");
        }

        if (!columnTypes.containsKey("user")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'user' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("user") != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'RealmParticipant' for field 'user'");
        }
        if (!sharedRealm.a("class_RealmParticipant")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing class 'class_RealmParticipant' for field 'user'");
        }
        Table participantTable = sharedRealm.b("class_RealmParticipant");
        // Besides the type, the link column must point at the participant table itself; on
        // mismatch the message shows both table names.
        if (!table.e(columnInfo.userColumn).a(participantTable)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid RealmObject for field 'user': '" + table.e(columnInfo.userColumn).i() + "' expected - was '" + participantTable.i() + "'");
        }
        if (!columnTypes.containsKey("deviceId")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'deviceId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("deviceId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'deviceId' in existing Realm file.");
        }
        // Each string and date field must pass table.a(column); a false result throws with that
        // field's name in the message.
        if (!table.a(columnInfo.deviceIdColumn)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'deviceId' is required. Either set @Required to field 'deviceId' or migrate using RealmObjectSchema.setNullable().");
        }
        // deviceId alone also needs j(...) true for its column, found again by name through
        // table.a("deviceId").
        if (!table.j(table.a("deviceId"))) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Index not defined for field 'deviceId' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("preKeyBundle")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'preKeyBundle' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("preKeyBundle") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'preKeyBundle' in existing Realm file.");
        }
        if (!table.a(columnInfo.preKeyBundleColumn)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'preKeyBundle' is required. Either set @Required to field 'preKeyBundle' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("sessionState")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'sessionState' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("sessionState") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'sessionState' in existing Realm file.");
        }
        if (!table.a(columnInfo.sessionStateColumn)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'sessionState' is required. Either set @Required to field 'sessionState' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("rootStore")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'rootStore' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("rootStore") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'rootStore' in existing Realm file.");
        }
        if (!table.a(columnInfo.rootStoreColumn)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'rootStore' is required. Either set @Required to field 'rootStore' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("updateDate")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'updateDate' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("updateDate") != RealmFieldType.DATE) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Date' for field 'updateDate' in existing Realm file.");
        }
        if (!table.a(columnInfo.updateDateColumn)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'updateDate' is required. Either set @Required to field 'updateDate' or migrate using RealmObjectSchema.setNullable().");
        }

        return columnInfo;
    }

    /**
     * Class name with the "class_" prefix, the same string validateTable uses to look the table
     * up.
     */
    public static String getTableName() {
        return "class_RealmDevice";
    }

    /**
     * A proxy whose a() is non-null must share c with realm or the copy is refused; one whose
     * a().f() equals realm.f() is returned unchanged. A plain object skips both checks and goes to
     * the cache, then copy.
     */
    @SuppressWarnings("cast")
    public static DeviceRecord copyOrUpdate(Realm realm, DeviceRecord object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().a() != null && ((RealmObjectProxy) object).realmGet$proxyState().a().c != realm.c) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                    " threads cannot be copied into this Realm instance.");
        }
        // Must follow the c check, so an object with a different c is rejected before this
        // comparison could return it unchanged.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().a() != null && ((RealmObjectProxy) object).realmGet$proxyState().a().f().equals(realm.f())) {
            return object;
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.g.get();
        // A source already copied during this operation maps to its copy, so an object reached
        // twice is copied once.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (DeviceRecord) cachedRealmObject;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Repeats the cache lookup because copy can be called directly; update is only passed on to
     * the participant copy.
     */
    public static DeviceRecord copy(Realm realm, DeviceRecord newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (DeviceRecord) cachedRealmObject;
        } else {
            // rejecting default values to avoid creating unexpected objects from RealmModel/RealmList fields.
            DeviceRecord realmObject = realm.a(DeviceRecord.class, false, Collections.<String>emptyList());
            // Cached before any field is copied, so a nested copy that reaches newObject again
            // with the same cache gets this object instead of creating a second row.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            // The source is read through RealmDeviceRealmProxyInterface casts, so it must
            // implement that interface or a ClassCastException is thrown.
            DeviceRecord realmObjectSource = newObject;
            DeviceRecord realmObjectCopy = realmObject;

            // Link the user, reusing an already copied object where possible
            ParticipantRecord userObj = ((RealmDeviceRealmProxyInterface) realmObjectSource).getUser();
            if (userObj == null) {
                ((RealmDeviceRealmProxyInterface) realmObjectCopy).setUser(null);
            } else {
                // Checked again because the participant may already have been copied earlier in
                // the same operation, for example as the user of another device.
                ParticipantRecord cacheuser = (ParticipantRecord) cache.get(userObj);
                if (cacheuser != null) {
                    ((RealmDeviceRealmProxyInterface) realmObjectCopy).setUser(cacheuser);
                } else {
                    ((RealmDeviceRealmProxyInterface) realmObjectCopy).setUser(RealmParticipantRealmProxy.copyOrUpdate(realm, userObj, update, cache));
                }
            }
            ((RealmDeviceRealmProxyInterface) realmObjectCopy).setDeviceId(((RealmDeviceRealmProxyInterface) realmObjectSource).getDeviceId());
            ((RealmDeviceRealmProxyInterface) realmObjectCopy).setPreKeyBundle(((RealmDeviceRealmProxyInterface) realmObjectSource).getPreKeyBundle());
            ((RealmDeviceRealmProxyInterface) realmObjectCopy).setSessionState(((RealmDeviceRealmProxyInterface) realmObjectSource).getSessionState());
            ((RealmDeviceRealmProxyInterface) realmObjectCopy).setRootStore(((RealmDeviceRealmProxyInterface) realmObjectSource).getRootStore());
            ((RealmDeviceRealmProxyInterface) realmObjectCopy).setUpdateDate(((RealmDeviceRealmProxyInterface) realmObjectSource).getUpdateDate());
            // Returns the new object, not newObject; each scalar field is copied as read, nulls
            // included.
            return realmObject;
        }
    }

    @Override
    public String toString() {
        // Returns "Invalid object" when RealmObject.b(this) is false; otherwise each field appears
        // as "{name:value}" joined by commas, as in "RealmDevice =
        // proxy[{user:null},{deviceId:abc},...]".
        if (!RealmObject.b(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RealmDevice = proxy[");
        stringBuilder.append("{user:");
        // A linked user prints only as "RealmParticipant", never its fields, so the output does
        // not follow the link.
        stringBuilder.append(getUser() != null ? "RealmParticipant" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{deviceId:");
        stringBuilder.append(getDeviceId() != null ? getDeviceId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{preKeyBundle:");
        stringBuilder.append(getPreKeyBundle() != null ? getPreKeyBundle() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sessionState:");
        stringBuilder.append(getSessionState() != null ? getSessionState() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rootStore:");
        stringBuilder.append(getRootStore() != null ? getRootStore() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{updateDate:");
        stringBuilder.append(getUpdateDate() != null ? getUpdateDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Combines the same three values equals compares, using 17 and 31; the row index folds to an
     * int as low half XOR high half, so 5 stays 5 and 2^32 + 5 becomes 4.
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a DeviceRecord that is not this proxy class never equals a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        RealmDeviceRealmProxy aDevice = (RealmDeviceRealmProxy)o;

        String path = proxyState.a().f();
        String otherPath = aDevice.proxyState.a().f();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.b().b().i();
        String otherTableName = aDevice.proxyState.b().b().i();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Equal only when both strings match (two nulls count as matching) and the row indices are
        // the same.
        if (proxyState.b().c() != aDevice.proxyState.b().c()) return false;

        return true;
    }

}

/*
 * Maps a CallHistoryRecord onto one row of the RealmCallHistory table, so each accessor reads or
 * writes one of eleven columns through proxyState at a column index held in
 * RealmCallHistoryColumnInfo. realm$injectObjectContext must fill proxyState and columnInfo from
 * BaseRealm.g before any accessor, equals or hashCode runs, since all of them dereference both
 * fields. Static helpers describe the schema (buildSchemaInfo, getTableName) and check an existing
 * table against it (validateTable, which also yields the column indexes). Further helpers turn a
 * plain record into a stored one: copyOrUpdate either updates the row whose id column matches or
 * copies into a new row. One cache map, threaded through copyOrUpdate, copy, update and the
 * participant proxy, makes a source object that is met twice map to a single stored object.
 */
package io.realm;

import im.ananse.realmpersistence.model2.CallHistoryRecord;
import im.ananse.realmpersistence.model2.ParticipantRecord;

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
 * Accessor names and columns pair up as follows: getDisplayName reads id; getNumber and setNumber
 * use conversationId; isMissed and setMissed(boolean) use isGroup; getStatus and setDuration use
 * historyType; getDuration and setStatus use callType; getCount and setCount use historyStatus;
 * getCreateDate and setCreateDate use ringDate; getMissed and setMissed(Boolean) use isRead.
 * startDate, endDate and participants have matching names.
 */
public class RealmCallHistoryRealmProxy extends CallHistoryRecord implements RealmCallHistoryRealmProxyInterface, RealmObjectProxy {

    /**
     * Built once when the class loads and returned unchanged by every getSchemaInfo call.
     */
    private static final OsObjectSchemaInfo schemaInfo = buildSchemaInfo();

    /**
     * Set only by realm$injectObjectContext; every accessor picks its column index from here.
     */
    private RealmCallHistoryColumnInfo columnInfo;
    /**
     * Stays null until realm$injectObjectContext runs, which treats a non-null value as already
     * initialised.
     */
    private ProxyState<CallHistoryRecord> proxyState;
    /**
     * Built lazily by getParticipants and reused on later calls, so callers share one list
     * instance per proxy.
     */
    private RealmList<ParticipantRecord> participantsList;

    /**
     * Holds one column index per stored property, eleven in all, matching the eleven names in
     * FIELD_NAMES and buildSchemaInfo.
     */
    static final class RealmCallHistoryColumnInfo extends ColumnInfo {
        long idIndex;
        long conversationIdIndex;
        long participantsIndex;
        long isGroupIndex;
        long historyTypeIndex;
        long callTypeIndex;
        long historyStatusIndex;
        long startDateIndex;
        long endDateIndex;
        long ringDateIndex;
        long isReadIndex;

        /**
         * Copy constructor: the superclass sees src and mutable, then a(src, this) copies all
         * eleven indexes across.
         */
        RealmCallHistoryColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            a(src, this);
        }

        /**
         * Fills each index from a call that takes the table, the column name and the expected
         * field type; the 11 passed to super equals the number of index fields.
         */
        RealmCallHistoryColumnInfo(SharedRealm sharedRealm, Table table) {
            super(11);
            this.idIndex = a(table, "id", RealmFieldType.STRING);
            this.conversationIdIndex = a(table, "conversationId", RealmFieldType.STRING);
            this.participantsIndex = a(table, "participants", RealmFieldType.LIST);
            this.isGroupIndex = a(table, "isGroup", RealmFieldType.BOOLEAN);
            this.historyTypeIndex = a(table, "historyType", RealmFieldType.INTEGER);
            this.callTypeIndex = a(table, "callType", RealmFieldType.INTEGER);
            this.historyStatusIndex = a(table, "historyStatus", RealmFieldType.INTEGER);
            this.startDateIndex = a(table, "startDate", RealmFieldType.DATE);
            this.endDateIndex = a(table, "endDate", RealmFieldType.DATE);
            this.ringDateIndex = a(table, "ringDate", RealmFieldType.DATE);
            this.isReadIndex = a(table, "isRead", RealmFieldType.BOOLEAN);
        }

        /**
         * Returns a fresh copy built by the copy constructor, so the indexes match this instance.
         */
        @Override
        protected final ColumnInfo a(boolean mutable) {
            return new RealmCallHistoryColumnInfo(this, mutable);
        }

        /**
         * Both arguments are cast to this class, so they must be RealmCallHistoryColumnInfo
         * instances or a ClassCastException follows; every one of the eleven indexes is copied.
         */
        @Override
        protected final void a(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final RealmCallHistoryColumnInfo src = (RealmCallHistoryColumnInfo) rawSrc;
            final RealmCallHistoryColumnInfo dst = (RealmCallHistoryColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.conversationIdIndex = src.conversationIdIndex;
            dst.participantsIndex = src.participantsIndex;
            dst.isGroupIndex = src.isGroupIndex;
            dst.historyTypeIndex = src.historyTypeIndex;
            dst.callTypeIndex = src.callTypeIndex;
            dst.historyStatusIndex = src.historyStatusIndex;
            dst.startDateIndex = src.startDateIndex;
            dst.endDateIndex = src.endDateIndex;
            dst.ringDateIndex = src.ringDateIndex;
            dst.isReadIndex = src.isReadIndex;
        }
    }

    /**
     * Names of the eleven stored properties in the same order as the schema; wrapped read-only, so
     * an add or remove throws UnsupportedOperationException.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<>();
        fieldNames.add("id");
        fieldNames.add("conversationId");
        fieldNames.add("participants");
        fieldNames.add("isGroup");
        fieldNames.add("historyType");
        fieldNames.add("callType");
        fieldNames.add("historyStatus");
        fieldNames.add("startDate");
        fieldNames.add("endDate");
        fieldNames.add("ringDate");
        fieldNames.add("isRead");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    RealmCallHistoryRealmProxy() {
        proxyState.f();
    }

    /**
     * Runs once per proxy: a second call sees the non-null proxyState and returns, so the state
     * set first is kept. The context's c() becomes columnInfo, and its a(), b(), d() and e() are
     * handed to the new ProxyState in that order.
     */
    @Override
    @SuppressWarnings("cast")
    public void realm$injectObjectContext() {
        if (proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.g.get();
        columnInfo = (RealmCallHistoryColumnInfo) context.c();
        proxyState = new ProxyState<CallHistoryRecord>(this);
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
     * Returns the id column value; copyOrUpdate and copy use it as the primary key for lookup and
     * row creation.
     */
    @Override
    @SuppressWarnings("cast")
    public String getDisplayName() {
        proxyState.a().e();
        return proxyState.b().k(columnInfo.idIndex);
    }

    @Override
    @SuppressWarnings("cast")
    public String getNumber() {
        proxyState.a().e();
        return proxyState.b().k(columnInfo.conversationIdIndex);
    }

    @Override
    public void setNumber(String value) {
        // Every setter here has the same two branches chosen by proxyState.e(): the first returns
        // early when proxyState.c() is false and otherwise writes through row.b() at row position
        // row.c() with a trailing true, the second calls proxyState.a().e() and then writes on the
        // row itself.
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.b();
            // A null value takes the overload without a value argument, in both branches.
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
                proxyState.b().a(columnInfo.conversationIdIndex, value);
            }
        }
    }

    /**
     * The LinkView for the participants column is wrapped once; later calls skip the lookup and
     * return the cached list.
     */
    @Override
    public RealmList<ParticipantRecord> getParticipants() {
        proxyState.a().e();
        if (participantsList != null) {
            return participantsList;
        }

        LinkView linkView = proxyState.b().n(columnInfo.participantsIndex);
        participantsList = new RealmList<ParticipantRecord>(ParticipantRecord.class, linkView, proxyState.a());
        return participantsList;
    }

    @Override
    public void setParticipantList(RealmList<ParticipantRecord> value) {
        if (proxyState.e()) {
            // In this branch the list is left untouched when proxyState.c() is false or when
            // proxyState.d() names the participants field.
            if (!proxyState.c() || proxyState.d().contains("participants")) {
                return;
            }
            // An unmanaged list is rebuilt: each non-null element for which RealmObject.c returns
            // false is replaced by the result of realm.a(item), other elements, null included, are
            // kept as they are.
            if (value != null && !value.isManaged()) {
                Realm realm = (Realm) proxyState.a();
                RealmList<ParticipantRecord> original = value;
                value = new RealmList<ParticipantRecord>();

                for (ParticipantRecord item : original) {
                    if (item != null && !RealmObject.c(item)) {
                        value.add(realm.a(item));
                    } else {
                        value.add(item);
                    }
                }
            }
        }

        proxyState.a().e();
        LinkView links = proxyState.b().n(columnInfo.participantsIndex);
        // The stored list is emptied before the null check, so passing null leaves the
        // participants list empty rather than unchanged.
        links.a();
        if (value == null) {
            return;
        }
        for (RealmModel linkedObject : (RealmList<? extends RealmModel>) value) {
            // Each element must pass both RealmObject.c and RealmObject.b; a null element or one
            // failing either test throws IllegalArgumentException.
            if (!(RealmObject.c(linkedObject) && RealmObject.b(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            // Compares proxy-state realms by identity, not by path; elements added before a
            // throwing element stay in the emptied list.
            if (((RealmObjectProxy)linkedObject).realmGet$proxyState().a() != proxyState.a()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.b(((RealmObjectProxy)linkedObject).realmGet$proxyState().b().c());
        }
    }

    /**
     * Reads the isGroup column as a primitive, so there is no null case here, unlike getMissed.
     */
    @Override
    @SuppressWarnings("cast")
    public boolean isMissed() {
        proxyState.a().e();
        return (boolean) proxyState.b().g(columnInfo.isGroupIndex);
    }

    /**
     * The primitive overload: used for isGroup, with no null branch because a boolean cannot be
     * null.
     */
    @Override
    public void setMissed(boolean value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.b();
            row.b().a(columnInfo.isGroupIndex, row.c(), value, true);
        } else {
            proxyState.a().e();
            proxyState.b().a(columnInfo.isGroupIndex, value);
        }
    }

    /**
     * Reads the historyType column; the long from f() is cast to int, so values outside the int
     * range wrap.
     */
    @Override
    @SuppressWarnings("cast")
    public int getStatus() {
        proxyState.a().e();
        return (int) proxyState.b().f(columnInfo.historyTypeIndex);
    }

    /**
     * Writes the historyType column, the same column getStatus reads.
     */
    @Override
    public void setDuration(int value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.b();
            row.b().a(columnInfo.historyTypeIndex, row.c(), value, true);
        } else {
            proxyState.a().e();
            proxyState.b().a(columnInfo.historyTypeIndex, value);
        }
    }

    /**
     * Reads the callType column, narrowed from long to int.
     */
    @Override
    @SuppressWarnings("cast")
    public int getDuration() {
        proxyState.a().e();
        return (int) proxyState.b().f(columnInfo.callTypeIndex);
    }

    /**
     * Writes the callType column, the same column getDuration reads.
     */
    @Override
    public void setStatus(int value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.b();
            row.b().a(columnInfo.callTypeIndex, row.c(), value, true);
        } else {
            proxyState.a().e();
            proxyState.b().a(columnInfo.callTypeIndex, value);
        }
    }

    /**
     * Reads the historyStatus column, narrowed from long to int.
     */
    @Override
    @SuppressWarnings("cast")
    public int getCount() {
        proxyState.a().e();
        return (int) proxyState.b().f(columnInfo.historyStatusIndex);
    }

    @Override
    public void setCount(int value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.b();
            row.b().a(columnInfo.historyStatusIndex, row.c(), value, true);
        } else {
            proxyState.a().e();
            proxyState.b().a(columnInfo.historyStatusIndex, value);
        }
    }

    /**
     * Each Date getter returns null when b(index) on the row is true, and otherwise casts j(index)
     * to java.util.Date.
     */
    @Override
    @SuppressWarnings("cast")
    public Date getStartDate() {
        proxyState.a().e();
        if (proxyState.b().b(columnInfo.startDateIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.b().j(columnInfo.startDateIndex);
    }

    /**
     * Same two-branch pattern as setNumber; null and non-null values go to different overloads in
     * each branch.
     */
    @Override
    public void setStartDate(Date value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.startDateIndex, row.c(), true);
            } else {
                row.b().a(columnInfo.startDateIndex, row.c(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().c(columnInfo.startDateIndex);
            } else {
                proxyState.b().a(columnInfo.startDateIndex, value);
            }
        }
    }

    @Override
    @SuppressWarnings("cast")
    public Date getEndDate() {
        proxyState.a().e();
        if (proxyState.b().b(columnInfo.endDateIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.b().j(columnInfo.endDateIndex);
    }

    @Override
    public void setEndDate(Date value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.endDateIndex, row.c(), true);
            } else {
                row.b().a(columnInfo.endDateIndex, row.c(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().c(columnInfo.endDateIndex);
            } else {
                proxyState.b().a(columnInfo.endDateIndex, value);
            }
        }
    }

    @Override
    @SuppressWarnings("cast")
    public Date getCreateDate() {
        proxyState.a().e();
        if (proxyState.b().b(columnInfo.ringDateIndex)) {
            return null;
        }
        return (java.util.Date) proxyState.b().j(columnInfo.ringDateIndex);
    }

    @Override
    public void setCreateDate(Date value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.ringDateIndex, row.c(), true);
            } else {
                row.b().a(columnInfo.ringDateIndex, row.c(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().c(columnInfo.ringDateIndex);
            } else {
                proxyState.b().a(columnInfo.ringDateIndex, value);
            }
        }
    }

    /**
     * Boxed overload for isRead: null comes back when b(index) is true, otherwise the stored
     * boolean is boxed.
     */
    @Override
    @SuppressWarnings("cast")
    public Boolean getMissed() {
        proxyState.a().e();
        if (proxyState.b().b(columnInfo.isReadIndex)) {
            return null;
        }
        return (boolean) proxyState.b().g(columnInfo.isReadIndex);
    }

    /**
     * Boxed overload for isRead; which setMissed runs depends on the static argument type, so a
     * boolean argument goes to isGroup and a Boolean argument goes here.
     */
    @Override
    public void setMissed(Boolean value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.isReadIndex, row.c(), true);
            } else {
                row.b().a(columnInfo.isReadIndex, row.c(), value, true);
            }
        } else {
            proxyState.a().e();
            if (value == null) {
                proxyState.b().c(columnInfo.isReadIndex);
            } else {
                proxyState.b().a(columnInfo.isReadIndex, value);
            }
        }
    }

    /**
     * Describes the stored class as eleven properties in the same order as FIELD_NAMES. The last
     * flag is true only for isGroup, historyType, callType and historyStatus, the four columns for
     * which validateTable throws when table.a returns true.
     */
    private static OsObjectSchemaInfo buildSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RealmCallHistory");
        // id is the only property passed true for the first two flags, and validateTable expects
        // the table's primary key on this column.
        builder.a("id", RealmFieldType.STRING, true, true, false);
        builder.a("conversationId", RealmFieldType.STRING, false, false, false);
        // participants links to RealmParticipant, whose table validateTable looks up as
        // class_RealmParticipant.
        builder.a("participants", RealmFieldType.LIST, "RealmParticipant");
        builder.a("isGroup", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("historyType", RealmFieldType.INTEGER, false, false, true);
        builder.a("callType", RealmFieldType.INTEGER, false, false, true);
        builder.a("historyStatus", RealmFieldType.INTEGER, false, false, true);
        builder.a("startDate", RealmFieldType.DATE, false, false, false);
        builder.a("endDate", RealmFieldType.DATE, false, false, false);
        builder.a("ringDate", RealmFieldType.DATE, false, false, false);
        builder.a("isRead", RealmFieldType.BOOLEAN, false, false, false);
        return builder.a();
    }

    public static OsObjectSchemaInfo getSchemaInfo() {
        return schemaInfo;
    }

    /**
     * The table name is the schema name RealmCallHistory with the class_ prefix.
     */
    public static String getTableName() {
        return "class_RealmCallHistory";
    }

    /**
     * Checks the stored table against this class and returns freshly built column indexes, or
     * throws RealmMigrationNeededException at the first mismatch.
     */
    @SuppressWarnings("cast")
    public static RealmCallHistoryColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.a("class_RealmCallHistory")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "The 'RealmCallHistory' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.b("class_RealmCallHistory");
        // Exactly eleven columns are expected: ten always throws; thirteen throws unless
        // allowExtraColumns is true, in which case the count is logged and the checks go on.
        final long columnCount = table.b();
        if (columnCount != 11) {
            if (columnCount < 11) {
                throw new RealmMigrationNeededException(sharedRealm.g(), "Field count is less than expected - expected 11 but was " + columnCount);
            }
            if (allowExtraColumns) {
                RealmLog.a("Field count is more than expected - expected 11 but was %1$d", columnCount);
            } else {
                throw new RealmMigrationNeededException(sharedRealm.g(), "Field count is more than expected - expected 11 but was " + columnCount);
            }
        }
        // Maps each existing column name to its stored type, so the per-field checks below don't
        // depend on column order.
        Map<String, RealmFieldType> columnTypes = new HashMap<>();
        for (long i = 0; i < columnCount; i++) {
            columnTypes.put(table.b(i), table.c(i));
        }

        // Indexes are read before the primary-key checks because the key column is compared
        // against idIndex.
        final RealmCallHistoryColumnInfo columnInfo = new RealmCallHistoryColumnInfo(sharedRealm, table);

        // The id checks run in this order: a primary key must exist, it must sit on idIndex, id
        // must be present as a STRING, table.a(idIndex) must be true, and table.j on its column
        // must be true.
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
        // Every later field follows the same sequence: present in columnTypes, of the expected
        // type, then a check on table.a at its index; conversationId, the three dates and isRead
        // throw when it is false, the four primitive columns throw when it is true.
        if (!columnTypes.containsKey("conversationId")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'conversationId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("conversationId") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'conversationId' in existing Realm file.");
        }
        if (!table.a(columnInfo.conversationIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'conversationId' is required. Either set @Required to field 'conversationId' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("participants")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'participants'");
        }
        if (columnTypes.get("participants") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'RealmParticipant' for field 'participants'");
        }
        // participants also needs the class_RealmParticipant table, and the link target of its
        // column must match that table.
        if (!sharedRealm.a("class_RealmParticipant")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing class 'class_RealmParticipant' for field 'participants'");
        }
        Table participantTable = sharedRealm.b("class_RealmParticipant");
        if (!table.e(columnInfo.participantsIndex).a(participantTable)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid RealmList type for field 'participants': '" + table.e(columnInfo.participantsIndex).i() + "' expected - was '" + participantTable.i() + "'");
        }
        if (!columnTypes.containsKey("isGroup")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'isGroup' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isGroup") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'boolean' for field 'isGroup' in existing Realm file.");
        }
        if (table.a(columnInfo.isGroupIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'isGroup' does support null values in the existing Realm file. Use corresponding boxed type for field 'isGroup' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("historyType")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'historyType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("historyType") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'int' for field 'historyType' in existing Realm file.");
        }
        if (table.a(columnInfo.historyTypeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'historyType' does support null values in the existing Realm file. Use corresponding boxed type for field 'historyType' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("callType")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'callType' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("callType") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'int' for field 'callType' in existing Realm file.");
        }
        if (table.a(columnInfo.callTypeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'callType' does support null values in the existing Realm file. Use corresponding boxed type for field 'callType' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("historyStatus")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'historyStatus' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("historyStatus") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'int' for field 'historyStatus' in existing Realm file.");
        }
        if (table.a(columnInfo.historyStatusIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'historyStatus' does support null values in the existing Realm file. Use corresponding boxed type for field 'historyStatus' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("startDate")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'startDate' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("startDate") != RealmFieldType.DATE) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Date' for field 'startDate' in existing Realm file.");
        }
        if (!table.a(columnInfo.startDateIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'startDate' is required. Either set @Required to field 'startDate' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("endDate")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'endDate' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("endDate") != RealmFieldType.DATE) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Date' for field 'endDate' in existing Realm file.");
        }
        if (!table.a(columnInfo.endDateIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'endDate' is required. Either set @Required to field 'endDate' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!columnTypes.containsKey("ringDate")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'ringDate' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("ringDate") != RealmFieldType.DATE) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Date' for field 'ringDate' in existing Realm file.");
        }
        if (!table.a(columnInfo.ringDateIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'ringDate' is required. Either set @Required to field 'ringDate' or migrate using RealmObjectSchema.setNullable().");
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
        return columnInfo;
    }

    // Returns a managed version of the object; with update set, an existing row with the same id is overwritten.
    public static CallHistoryRecord copyOrUpdate(Realm realm, CallHistoryRecord object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // Throws when the source is a proxy whose realm's c differs from this realm's c, as the
        // message puts it, a realm on another thread.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().a() != null && ((RealmObjectProxy) object).realmGet$proxyState().a().c != realm.c) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        // A proxy whose realm path f() equals this realm's path is returned as is, with no copy.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().a() != null && ((RealmObjectProxy) object).realmGet$proxyState().a().f().equals(realm.f())) {
            return object;
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.g.get();
        // The cache is checked before any lookup, so an object met again in the same call tree
        // returns its first result.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (CallHistoryRecord) cachedRealmObject;
        }

        RealmCallHistoryRealmProxy realmObject = null;
        // Update is only possible when a row already holds the same id; otherwise canUpdate falls
        // back to false and a copy is made.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.c(CallHistoryRecord.class);
            long pkColumnIndex = table.c();
            String value = ((RealmCallHistoryRealmProxyInterface) object).getDisplayName();
            long rowIndex;
            // A null id is looked up through table.k, any other value through table.a; -1 means no
            // row matched.
            if (value == null) {
                rowIndex = table.k(pkColumnIndex);
            } else {
                rowIndex = table.a(pkColumnIndex, value);
            }
            if (rowIndex != -1L) {
                // The shared object context is set before the proxy is constructed so the new
                // proxy can pick it up when injected; objectContext.f() sits in finally so it runs
                // even when construction or the cache put throws.
                try {
                    objectContext.a(realm, table.f(rowIndex), realm.f.c(CallHistoryRecord.class), false, Collections.<String>emptyList());
                    realmObject = new RealmCallHistoryRealmProxy();
                    cache.put(object, realmObject);
                } finally {
                    objectContext.f();
                }
            } else {
                canUpdate = false;
            }
        }

        // With canUpdate still true, realmObject is the proxy for the found row, and update
        // overwrites every non-key field on it.
        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Creates a new row keyed by the source's id and copies every other field onto it;
     * participants are copied one by one, through the cache.
     */
    public static CallHistoryRecord copy(Realm realm, CallHistoryRecord realmObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(realmObject);
        if (cachedRealmObject != null) {
            return (CallHistoryRecord) cachedRealmObject;
        }

        CallHistoryRecord realmObjectCopy = realm.a(CallHistoryRecord.class, ((RealmCallHistoryRealmProxyInterface) realmObject).getDisplayName(), false, Collections.<String>emptyList());
        // The copy is cached before its fields are filled, so a participant chain that leads back
        // to this source resolves to the copy instead of recursing again.
        cache.put(realmObject, (RealmObjectProxy) realmObjectCopy);
        RealmCallHistoryRealmProxyInterface realmObjectSource = (RealmCallHistoryRealmProxyInterface) realmObject;
        RealmCallHistoryRealmProxyInterface realmObjectCopyProxy = (RealmCallHistoryRealmProxyInterface) realmObjectCopy;

        realmObjectCopyProxy.setNumber(realmObjectSource.getNumber());

        // Each participant comes from the cache when present, otherwise through
        // RealmParticipantRealmProxy.copyOrUpdate with the same update flag as this call.
        RealmList<ParticipantRecord> participantsList = realmObjectSource.getParticipants();
        if (participantsList != null) {
            RealmList<ParticipantRecord> participantsRealmList = realmObjectCopyProxy.getParticipants();
            for (int i = 0; i < participantsList.size(); i++) {
                ParticipantRecord item = participantsList.get(i);
                ParticipantRecord cacheparticipants = (ParticipantRecord) cache.get(item);
                if (cacheparticipants != null) {
                    participantsRealmList.add(cacheparticipants);
                } else {
                    participantsRealmList.add(RealmParticipantRealmProxy.copyOrUpdate(realm, item, update, cache));
                }
            }
        }

        // Each pair copies one column onto the same column: isMissed and setMissed(boolean) both
        // use isGroup, getStatus and setDuration both use historyType, getDuration and setStatus
        // both use callType.
        realmObjectCopyProxy.setMissed(realmObjectSource.isMissed());
        realmObjectCopyProxy.setDuration(realmObjectSource.getStatus());
        realmObjectCopyProxy.setStatus(realmObjectSource.getDuration());
        realmObjectCopyProxy.setCount(realmObjectSource.getCount());
        realmObjectCopyProxy.setStartDate(realmObjectSource.getStartDate());
        realmObjectCopyProxy.setEndDate(realmObjectSource.getEndDate());
        realmObjectCopyProxy.setCreateDate(realmObjectSource.getCreateDate());
        // getMissed returns Boolean, so this calls the boxed setMissed and copies isRead, null
        // included.
        realmObjectCopyProxy.setMissed(realmObjectSource.getMissed());

        return realmObjectCopy;
    }

    /**
     * Overwrites every field except id on an existing stored record from newObject and returns the
     * stored record itself.
     */
    static CallHistoryRecord update(Realm realm, CallHistoryRecord realmObject, CallHistoryRecord newObject, Map<RealmModel, RealmObjectProxy> cache) {
        RealmCallHistoryRealmProxyInterface realmObjectTarget = (RealmCallHistoryRealmProxyInterface) realmObject;
        RealmCallHistoryRealmProxyInterface realmObjectSource = (RealmCallHistoryRealmProxyInterface) newObject;

        realmObjectTarget.setNumber(realmObjectSource.getNumber());

        RealmList<ParticipantRecord> participantsList = realmObjectSource.getParticipants();
        RealmList<ParticipantRecord> participantsRealmList = realmObjectTarget.getParticipants();
        // The target list is emptied first, so a null source list leaves the stored participants
        // empty rather than unchanged.
        participantsRealmList.clear();
        if (participantsList != null) {
            for (int i = 0; i < participantsList.size(); i++) {
                ParticipantRecord item = participantsList.get(i);
                ParticipantRecord cacheparticipants = (ParticipantRecord) cache.get(item);
                if (cacheparticipants != null) {
                    participantsRealmList.add(cacheparticipants);
                } else {
                    // Unlike copy, participants are always passed with update true here, so a
                    // participant whose key already exists is overwritten.
                    participantsRealmList.add(RealmParticipantRealmProxy.copyOrUpdate(realm, item, true, cache));
                }
            }
        }

        realmObjectTarget.setMissed(realmObjectSource.isMissed());
        realmObjectTarget.setDuration(realmObjectSource.getStatus());
        realmObjectTarget.setStatus(realmObjectSource.getDuration());
        realmObjectTarget.setCount(realmObjectSource.getCount());
        realmObjectTarget.setStartDate(realmObjectSource.getStartDate());
        realmObjectTarget.setEndDate(realmObjectSource.getEndDate());
        realmObjectTarget.setCreateDate(realmObjectSource.getCreateDate());
        realmObjectTarget.setMissed(realmObjectSource.getMissed());

        return realmObject;
    }

    @Override
    public String toString() {
        // RealmObject.b(this) returning false gives the fixed text Invalid object with no column
        // read.
        if (!RealmObject.b(this)) {
            return "Invalid object";
        }
        // Labels are column names, so a record reads like RealmCallHistory =
        // proxy[{id:a1},{conversationId:null},{participants:RealmList<RealmParticipant>[2]},...,{isRead:null}];
        // nullable values print as null.
        StringBuilder stringBuilder = new StringBuilder("RealmCallHistory = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(getDisplayName() != null ? getDisplayName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{conversationId:");
        stringBuilder.append(getNumber() != null ? getNumber() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{participants:");
        stringBuilder.append("RealmList<RealmParticipant>[").append(getParticipants().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isGroup:");
        stringBuilder.append(isMissed());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{historyType:");
        stringBuilder.append(getStatus());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{callType:");
        stringBuilder.append(getDuration());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{historyStatus:");
        stringBuilder.append(getCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{startDate:");
        stringBuilder.append(getStartDate() != null ? getStartDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{endDate:");
        stringBuilder.append(getEndDate() != null ? getEndDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ringDate:");
        stringBuilder.append(getCreateDate() != null ? getCreateDate() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isRead:");
        stringBuilder.append(getMissed() != null ? getMissed() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Builds the hash from the realm path, the table name and the row index, the same three values
     * equals compares, so equal proxies hash alike.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.a().f();
        String tableName = proxyState.b().b().i();
        long rowIndex = proxyState.b().c();

        // Starts at 17 and folds in each part with the multiplier 31; a null path or table name
        // adds 0.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits: row 5 gives 5 ^ 0 = 5, and row 4294967296 gives
        // 4294967296 ^ 1, which becomes 1 when cast to int.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two distinct proxy instances are equal when they point at the same realm path, table name
     * and row index.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass comparison rejects a plain CallHistoryRecord or any other subclass, even one
        // holding the same values.
        if (o == null || getClass() != o.getClass()) return false;

        RealmCallHistoryRealmProxy aRealmCallHistory = (RealmCallHistoryRealmProxy)o;

        String path = proxyState.a().f();
        String otherPath = aRealmCallHistory.proxyState.a().f();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.b().b().i();
        String otherTableName = aRealmCallHistory.proxyState.b().b().i();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // The row index is compared last, after path and table name.
        if (proxyState.b().c() != aRealmCallHistory.proxyState.b().c()) return false;

        return true;
    }
}

/*
 * Backs the ConversationRecord model with a database row. Every getter and setter reads or writes
 * a column through proxyState, using column positions held in a RealmConversationColumnInfo rather
 * than Java fields. validateTable compares the stored "class_RealmConversation" table with the
 * sixteen expected columns and returns the column info only if every count, key, type,
 * nullability, index and link-target check passes. realm$injectObjectContext must run before any
 * accessor, because it is the only place that assigns columnInfo and proxyState. copyOrUpdate
 * chooses between update, for an existing row with the same id, and copyToRealm, for a new row;
 * both share a cache map, so each source object maps to one proxy.
 */
package io.realm;

import im.ananse.realmpersistence.model2.ConversationRecord;
import im.ananse.realmpersistence.model2.MessageRecord;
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
 * Subclassing ConversationRecord lets a proxy stand wherever a ConversationRecord is expected,
 * while the overridden realmGet$ and realmSet$ methods send field access to the row instead of the
 * inherited fields. equals and hashCode compare location in the database, not field values.
 */
public class RealmConversationRealmProxy extends ConversationRecord
        implements RealmObjectProxy, RealmConversationRealmProxyInterface {

    /**
     * Holds one column position per persisted field, sixteen in all. The value 16 passed to super,
     * the index fields below, FIELD_NAMES and the schema builder calls all list the same sixteen
     * names in the same order, so adding a field means changing all of them together.
     */
    static final class RealmConversationColumnInfo extends ColumnInfo {

        /**
         * Each index is set once, either by the table constructor or by a(ColumnInfo, ColumnInfo).
         * The accessors read them on every call, so they must match the table that the proxied row
         * belongs to.
         */
        long idIndex;
        long titleIndex;
        long avatarFilePathIndex;
        long participantsIndex;
        long participantsIdStringIndex;
        long lastMessageIndex;
        long isArchivedIndex;
        long isGroupIndex;
        long isVerifiedIndex;
        long createdAtIndex;
        long updatedAtIndex;
        long unreadCountIndex;
        long isAxolotlInitialIndex;
        long invitationStatusIndex;
        long typeIndex;
        long notificationIdIndex;

        /**
         * Fills every index from the given table by field name and expected type. validateTable
         * builds this only after its column-count check, so a table with fewer than sixteen
         * columns never reaches here from that path.
         */
        RealmConversationColumnInfo(SharedRealm sharedRealm, Table table) {
            super(16);
            this.idIndex = a(table, "id", RealmFieldType.STRING);
            this.titleIndex = a(table, "title", RealmFieldType.STRING);
            this.avatarFilePathIndex = a(table, "avatarFilePath", RealmFieldType.STRING);
            this.participantsIndex = a(table, "participants", RealmFieldType.LIST);
            this.participantsIdStringIndex = a(table, "participantsIdString", RealmFieldType.STRING);
            this.lastMessageIndex = a(table, "lastMessage", RealmFieldType.OBJECT);
            this.isArchivedIndex = a(table, "isArchived", RealmFieldType.BOOLEAN);
            this.isGroupIndex = a(table, "isGroup", RealmFieldType.BOOLEAN);
            this.isVerifiedIndex = a(table, "isVerified", RealmFieldType.BOOLEAN);
            this.createdAtIndex = a(table, "createdAt", RealmFieldType.DATE);
            this.updatedAtIndex = a(table, "updatedAt", RealmFieldType.DATE);
            this.unreadCountIndex = a(table, "unreadCount", RealmFieldType.INTEGER);
            this.isAxolotlInitialIndex = a(table, "isAxolotlInitial", RealmFieldType.BOOLEAN);
            this.invitationStatusIndex = a(table, "invitationStatus", RealmFieldType.INTEGER);
            this.typeIndex = a(table, "type", RealmFieldType.INTEGER);
            this.notificationIdIndex = a(table, "notificationId", RealmFieldType.INTEGER);
        }

        /**
         * Copy constructor: super receives src and the mutable flag, and then a(src, this)
         * overwrites all sixteen indices with the values held by src.
         */
        RealmConversationColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            a(src, this);
        }

        @Override
        protected final ColumnInfo a(boolean mutable) {
            return new RealmConversationColumnInfo(this, mutable);
        }

        @Override
        protected final void a(ColumnInfo rawSrc, ColumnInfo rawDst) {
            // Both casts throw ClassCastException if either argument is a different ColumnInfo
            // subclass, so this copier works only between two RealmConversationColumnInfo
            // instances.
            final RealmConversationColumnInfo src = (RealmConversationColumnInfo) rawSrc;
            final RealmConversationColumnInfo dst = (RealmConversationColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.titleIndex = src.titleIndex;
            dst.avatarFilePathIndex = src.avatarFilePathIndex;
            dst.participantsIndex = src.participantsIndex;
            dst.participantsIdStringIndex = src.participantsIdStringIndex;
            dst.lastMessageIndex = src.lastMessageIndex;
            dst.isArchivedIndex = src.isArchivedIndex;
            dst.isGroupIndex = src.isGroupIndex;
            dst.isVerifiedIndex = src.isVerifiedIndex;
            dst.createdAtIndex = src.createdAtIndex;
            dst.updatedAtIndex = src.updatedAtIndex;
            dst.unreadCountIndex = src.unreadCountIndex;
            dst.isAxolotlInitialIndex = src.isAxolotlInitialIndex;
            dst.invitationStatusIndex = src.invitationStatusIndex;
            dst.typeIndex = src.typeIndex;
            dst.notificationIdIndex = src.notificationIdIndex;
        }
    }

    /**
     * Built once during class initialization and shared by every caller of
     * getExpectedObjectSchemaInfo. Static initializers run in source order, so this is built
     * before FIELD_NAMES, which createRealmObjectSchema does not read.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createRealmObjectSchema();
    private static final List<String> FIELD_NAMES;

    static {
        // The names follow the same order as the index fields and the schema builder. Wrapping
        // with Collections.unmodifiableList makes add or remove on FIELD_NAMES throw
        // UnsupportedOperationException.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("id");
        fieldNames.add("title");
        fieldNames.add("avatarFilePath");
        fieldNames.add("participants");
        fieldNames.add("participantsIdString");
        fieldNames.add("lastMessage");
        fieldNames.add("isArchived");
        fieldNames.add("isGroup");
        fieldNames.add("isVerified");
        fieldNames.add("createdAt");
        fieldNames.add("updatedAt");
        fieldNames.add("unreadCount");
        fieldNames.add("isAxolotlInitial");
        fieldNames.add("invitationStatus");
        fieldNames.add("type");
        fieldNames.add("notificationId");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * columnInfo and proxyState stay null until realm$injectObjectContext runs.
     * participantsRealmList stays null until the first realmGet$participants call, and from then
     * on it holds that list wrapper for the life of this proxy.
     */
    private RealmConversationColumnInfo columnInfo;
    private ProxyState<ConversationRecord> proxyState;
    private RealmList<ParticipantRecord> participantsRealmList;

    /**
     * Dereferences proxyState, so the field must be non-null by the time this body runs. It has no
     * initializer, so any value assigned before this body survives; an explicit initializer would
     * run after the superclass constructor and reset it.
     */
    RealmConversationRealmProxy() {
        proxyState.f();
    }

    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        // The cast requires the object read from BaseRealm.g to be a BaseRealm.RealmObjectContext,
        // and its c() result must in turn be a RealmConversationColumnInfo, or the next line
        // throws ClassCastException.
        final BaseRealm.RealmObjectContext context = (BaseRealm.RealmObjectContext) BaseRealm.g.get();
        this.columnInfo = (RealmConversationColumnInfo) context.c();
        this.proxyState = new ProxyState<ConversationRecord>(this);
        proxyState.a(context.a());
        proxyState.a(context.b());
        proxyState.a(context.d());
        proxyState.a(context.e());
    }

    @Override
    public String realmGet$id() {
        proxyState.a().e();
        return (java.lang.String) proxyState.b().k(columnInfo.idIndex);
    }

    @Override
    public String realmGet$title() {
        proxyState.a().e();
        return (java.lang.String) proxyState.b().k(columnInfo.titleIndex);
    }

    @Override
    public void realmSet$title(String value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.titleIndex, row.c(), true);
                return;
            }
            row.b().a(columnInfo.titleIndex, row.c(), value, true);
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().c(columnInfo.titleIndex);
            return;
        }
        proxyState.b().a(columnInfo.titleIndex, value);
    }

    @Override
    public String realmGet$avatarFilePath() {
        proxyState.a().e();
        return (java.lang.String) proxyState.b().k(columnInfo.avatarFilePathIndex);
    }

    @Override
    public void realmSet$avatarFilePath(String value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.avatarFilePathIndex, row.c(), true);
                return;
            }
            row.b().a(columnInfo.avatarFilePathIndex, row.c(), value, true);
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().c(columnInfo.avatarFilePathIndex);
            return;
        }
        proxyState.b().a(columnInfo.avatarFilePathIndex, value);
    }

    @Override
    public RealmList<ParticipantRecord> realmGet$participants() {
        proxyState.a().e();
        // use the cached value if available
        if (participantsRealmList != null) {
            return participantsRealmList;
        } else {
            LinkView linkView = proxyState.b().n(columnInfo.participantsIndex);
            participantsRealmList = new RealmList<ParticipantRecord>(ParticipantRecord.class, linkView, proxyState.a());
            return participantsRealmList;
        }
    }

    @Override
    public void realmSet$participants(RealmList<ParticipantRecord> value) {
        if (proxyState.e()) {
            if (!proxyState.c() || proxyState.d().contains("participants")) {
                return;
            }
            // copy unmanaged elements into the Realm before linking them
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.a();
                // The caller's list is left as it was. A new RealmList replaces value: items that
                // are null or pass RealmObject.c are kept, and each other item is replaced by
                // realm.a(item), in the original order. Example: [p1 passing, p2 failing] becomes
                // [p1, realm.a(p2)].
                RealmList<ParticipantRecord> original = value;
                value = new RealmList<ParticipantRecord>();
                for (ParticipantRecord item : original) {
                    if (item == null || RealmObject.c(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.a(item));
                    }
                }
            }
        }

        proxyState.a().e();
        LinkView links = proxyState.b().n(columnInfo.participantsIndex);
        // links.a() runs before the null check, so both null and non-null values pass through it;
        // a null value then returns without appending anything.
        links.a();
        if (value == null) {
            // Delete all links for the field 'participants'
            return;
        }
        // Each element must pass RealmObject.c and RealmObject.b and hold the identical
        // proxyState.a() object as this proxy (compared with !=, not equals). It is then appended
        // by its row position c(). A failure throws partway through, after a() and after the
        // earlier elements were appended, and none of that is undone here. Example: for [ok1, bad,
        // ok2], only ok1 is appended before the exception.
        for (ParticipantRecord linkedObject : value) {
            if (!(RealmObject.c(linkedObject) && RealmObject.b(linkedObject))) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (((RealmObjectProxy) linkedObject).realmGet$proxyState().a() != proxyState.a()) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.b(((RealmObjectProxy) linkedObject).realmGet$proxyState().b().c());
        }
    }

    @Override
    public String realmGet$participantsIdString() {
        proxyState.a().e();
        return (java.lang.String) proxyState.b().k(columnInfo.participantsIdStringIndex);
    }

    @Override
    public void realmSet$participantsIdString(String value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.participantsIdStringIndex, row.c(), true);
                return;
            }
            row.b().a(columnInfo.participantsIdStringIndex, row.c(), value, true);
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().c(columnInfo.participantsIdStringIndex);
            return;
        }
        proxyState.b().a(columnInfo.participantsIdStringIndex, value);
    }

    @Override
    public MessageRecord realmGet$lastMessage() {
        proxyState.a().e();
        if (proxyState.b().a(columnInfo.lastMessageIndex)) {
            return null;
        }
        return proxyState.a().a(MessageRecord.class, proxyState.b().m(columnInfo.lastMessageIndex), false, Collections.<String>emptyList());
    }

    @Override
    public void realmSet$lastMessage(MessageRecord value) {
        if (proxyState.e()) {
            if (!proxyState.c() || proxyState.d().contains("lastMessage")) {
                return;
            }
            if (value != null && !RealmObject.c(value)) {
                value = ((Realm) proxyState.a()).a(value);
            }

            final Row row = proxyState.b();
            if (value == null) {
                row.o(columnInfo.lastMessageIndex);
            } else {
                if (!RealmObject.b(value)) {
                    throw new IllegalArgumentException("'value' is not a valid managed object.");
                }
                if (((RealmObjectProxy) value).realmGet$proxyState().a() != proxyState.a()) {
                    throw new IllegalArgumentException("'value' belongs to a different Realm.");
                }
                row.b().b(columnInfo.lastMessageIndex, row.c(), ((RealmObjectProxy) value).realmGet$proxyState().b().c(), true);
            }
            return;
        }

        // The direct path does no replacement: the value must already pass both RealmObject.c and
        // RealmObject.b. An object that the proxyState.e() path would convert is rejected here
        // with IllegalArgumentException.
        proxyState.a().e();
        if (value == null) {
            proxyState.b().o(columnInfo.lastMessageIndex);
            return;
        }
        if (!RealmObject.c(value) || !RealmObject.b(value)) {
            throw new IllegalArgumentException("'value' is not a valid managed object.");
        }
        if (((RealmObjectProxy) value).realmGet$proxyState().a() != proxyState.a()) {
            throw new IllegalArgumentException("'value' belongs to a different Realm.");
        }
        proxyState.b().b(columnInfo.lastMessageIndex, ((RealmObjectProxy) value).realmGet$proxyState().b().c());
    }

    @Override
    public Boolean realmGet$isArchived() {
        proxyState.a().e();
        if (proxyState.b().b(columnInfo.isArchivedIndex)) {
            return null;
        }
        return (boolean) proxyState.b().g(columnInfo.isArchivedIndex);
    }

    @Override
    public void realmSet$isArchived(Boolean value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.isArchivedIndex, row.c(), true);
                return;
            }
            row.b().a(columnInfo.isArchivedIndex, row.c(), value.booleanValue(), true);
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().c(columnInfo.isArchivedIndex);
            return;
        }
        proxyState.b().a(columnInfo.isArchivedIndex, value.booleanValue());
    }

    @Override
    public Boolean realmGet$isGroup() {
        proxyState.a().e();
        if (proxyState.b().b(columnInfo.isGroupIndex)) {
            return null;
        }
        return (boolean) proxyState.b().g(columnInfo.isGroupIndex);
    }

    @Override
    public void realmSet$isGroup(Boolean value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.isGroupIndex, row.c(), true);
                return;
            }
            row.b().a(columnInfo.isGroupIndex, row.c(), value.booleanValue(), true);
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().c(columnInfo.isGroupIndex);
            return;
        }
        proxyState.b().a(columnInfo.isGroupIndex, value.booleanValue());
    }

    @Override
    public Boolean realmGet$isVerified() {
        proxyState.a().e();
        if (proxyState.b().b(columnInfo.isVerifiedIndex)) {
            return null;
        }
        return (boolean) proxyState.b().g(columnInfo.isVerifiedIndex);
    }

    @Override
    public void realmSet$isVerified(Boolean value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.isVerifiedIndex, row.c(), true);
                return;
            }
            row.b().a(columnInfo.isVerifiedIndex, row.c(), value.booleanValue(), true);
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().c(columnInfo.isVerifiedIndex);
            return;
        }
        proxyState.b().a(columnInfo.isVerifiedIndex, value.booleanValue());
    }

    @Override
    public Date realmGet$createdAt() {
        proxyState.a().e();
        if (proxyState.b().b(columnInfo.createdAtIndex)) {
            return null;
        }
        return proxyState.b().j(columnInfo.createdAtIndex);
    }

    @Override
    public void realmSet$createdAt(Date value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.createdAtIndex, row.c(), true);
                return;
            }
            row.b().a(columnInfo.createdAtIndex, row.c(), value, true);
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().c(columnInfo.createdAtIndex);
            return;
        }
        proxyState.b().a(columnInfo.createdAtIndex, value);
    }

    @Override
    public Date realmGet$updatedAt() {
        proxyState.a().e();
        if (proxyState.b().b(columnInfo.updatedAtIndex)) {
            return null;
        }
        return proxyState.b().j(columnInfo.updatedAtIndex);
    }

    @Override
    public void realmSet$updatedAt(Date value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.updatedAtIndex, row.c(), true);
                return;
            }
            row.b().a(columnInfo.updatedAtIndex, row.c(), value, true);
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().c(columnInfo.updatedAtIndex);
            return;
        }
        proxyState.b().a(columnInfo.updatedAtIndex, value);
    }

    @Override
    public Integer realmGet$unreadCount() {
        proxyState.a().e();
        return (int) proxyState.b().f(columnInfo.unreadCountIndex);
    }

    @Override
    public void realmSet$unreadCount(Integer value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'unreadCount' to null.");
            }
            row.b().a(columnInfo.unreadCountIndex, row.c(), value.intValue(), true);
            return;
        }

        proxyState.a().e();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'unreadCount' to null.");
        }
        proxyState.b().a(columnInfo.unreadCountIndex, value.intValue());
    }

    @Override
    public Boolean realmGet$isAxolotlInitial() {
        proxyState.a().e();
        return proxyState.b().g(columnInfo.isAxolotlInitialIndex);
    }

    @Override
    public void realmSet$isAxolotlInitial(Boolean value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'isAxolotlInitial' to null.");
            }
            row.b().a(columnInfo.isAxolotlInitialIndex, row.c(), value.booleanValue(), true);
            return;
        }

        proxyState.a().e();
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field 'isAxolotlInitial' to null.");
        }
        proxyState.b().a(columnInfo.isAxolotlInitialIndex, value.booleanValue());
    }

    @Override
    public Integer realmGet$invitationStatus() {
        proxyState.a().e();
        if (proxyState.b().b(columnInfo.invitationStatusIndex)) {
            return null;
        }
        return (int) proxyState.b().f(columnInfo.invitationStatusIndex);
    }

    @Override
    public void realmSet$invitationStatus(Integer value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.invitationStatusIndex, row.c(), true);
                return;
            }
            row.b().a(columnInfo.invitationStatusIndex, row.c(), value.intValue(), true);
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().c(columnInfo.invitationStatusIndex);
            return;
        }
        proxyState.b().a(columnInfo.invitationStatusIndex, value.intValue());
    }

    @Override
    public Integer realmGet$type() {
        proxyState.a().e();
        if (proxyState.b().b(columnInfo.typeIndex)) {
            return null;
        }
        return (int) proxyState.b().f(columnInfo.typeIndex);
    }

    @Override
    public void realmSet$type(Integer value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.typeIndex, row.c(), true);
                return;
            }
            row.b().a(columnInfo.typeIndex, row.c(), value.intValue(), true);
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().c(columnInfo.typeIndex);
            return;
        }
        proxyState.b().a(columnInfo.typeIndex, value.intValue());
    }

    @Override
    public Integer realmGet$notificationId() {
        proxyState.a().e();
        if (proxyState.b().b(columnInfo.notificationIdIndex)) {
            return null;
        }
        return (int) proxyState.b().f(columnInfo.notificationIdIndex);
    }

    @Override
    public void realmSet$notificationId(Integer value) {
        if (proxyState.e()) {
            if (!proxyState.c()) {
                return;
            }
            final Row row = proxyState.b();
            if (value == null) {
                row.b().a(columnInfo.notificationIdIndex, row.c(), true);
                return;
            }
            row.b().a(columnInfo.notificationIdIndex, row.c(), value.intValue(), true);
            return;
        }

        proxyState.a().e();
        if (value == null) {
            proxyState.b().c(columnInfo.notificationIdIndex);
            return;
        }
        proxyState.b().a(columnInfo.notificationIdIndex, value.intValue());
    }

    /**
     * Declares the "RealmConversation" class with sixteen properties in FIELD_NAMES order. Only
     * "id" passes true as the first boolean, which matches the column validateTable requires as
     * the key column table.c(). "id" and "participantsIdString" pass true as the second boolean,
     * which matches the two columns checked with table.j. "unreadCount" and "isAxolotlInitial"
     * pass true as the third, which matches the two fields whose setters reject null and whose
     * validation test is inverted.
     */
    private static OsObjectSchemaInfo createRealmObjectSchema() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("RealmConversation");
        builder.a("id", RealmFieldType.STRING, true, true, false);
        builder.a("title", RealmFieldType.STRING, false, false, false);
        builder.a("avatarFilePath", RealmFieldType.STRING, false, false, false);
        // The LIST and OBJECT properties take a target class name instead of the three booleans.
        // validateTable looks those targets up as "class_RealmParticipant" and
        // "class_RealmMessage".
        builder.a("participants", RealmFieldType.LIST, "RealmParticipant");
        builder.a("participantsIdString", RealmFieldType.STRING, false, true, false);
        builder.a("lastMessage", RealmFieldType.OBJECT, "RealmMessage");
        builder.a("isArchived", RealmFieldType.BOOLEAN, false, false, false);
        builder.a("isGroup", RealmFieldType.BOOLEAN, false, false, false);
        builder.a("isVerified", RealmFieldType.BOOLEAN, false, false, false);
        builder.a("createdAt", RealmFieldType.DATE, false, false, false);
        builder.a("updatedAt", RealmFieldType.DATE, false, false, false);
        builder.a("unreadCount", RealmFieldType.INTEGER, false, false, true);
        builder.a("isAxolotlInitial", RealmFieldType.BOOLEAN, false, false, true);
        builder.a("invitationStatus", RealmFieldType.INTEGER, false, false, false);
        builder.a("type", RealmFieldType.INTEGER, false, false, false);
        builder.a("notificationId", RealmFieldType.INTEGER, false, false, false);
        return builder.a();
    }

    /**
     * Returns the single instance built during class initialization, not a new one per call.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Checks run in a fixed order, and the first mismatch throws RealmMigrationNeededException
     * carrying sharedRealm.g(), so one call reports only one problem. The order is: class
     * presence, column count, primary key, then each field's presence, type, and nullability or
     * link target, in schema order. allowExtraColumns relaxes only the count check; the sixteen
     * named columns must still all pass.
     */
    public static RealmConversationColumnInfo validateTable(SharedRealm sharedRealm, boolean allowExtraColumns) {
        if (!sharedRealm.a("class_RealmConversation")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "The 'RealmConversation' class is missing from the schema for this Realm.");
        }
        Table table = sharedRealm.b("class_RealmConversation");
        // A count below 16 always throws. A count above 16 throws unless allowExtraColumns is
        // true, in which case it is logged and validation continues. For 18 columns with the flag
        // set, the log reads "expected 16 but was 18".
        final long columnCount = table.b();
        if (columnCount != 16L) {
            if (columnCount < 16L) {
                throw new RealmMigrationNeededException(sharedRealm.g(), "Field count is less than expected - expected 16 but was " + columnCount);
            }
            if (!allowExtraColumns) {
                throw new RealmMigrationNeededException(sharedRealm.g(), "Field count is more than expected - expected 16 but was " + columnCount);
            }
            RealmLog.a("Field count is more than expected - expected 16 but was %1$d", Long.valueOf(columnCount));
        }
        // Maps every column name, extra ones included, to its type for the presence and type
        // checks below. If two columns shared a name, HashMap.put would keep only the later one's
        // type.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0L; i < columnCount; i++) {
            columnTypes.put(table.b(i), table.c(i));
        }

        // Built only after the count check. Its indices are then used by the primary key,
        // nullability and link-target checks.
        final RealmConversationColumnInfo columnInfo = new RealmConversationColumnInfo(sharedRealm, table);

        // The table must report a key through d(), and that key column c() must be the same
        // position as idIndex. Otherwise the message names the actual key column, found through
        // b(c()).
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
        // For id, table.a(idIndex) must be true, and the column found by table.a("id") must pass
        // table.j. participantsIdString gets the same j check further down.
        if (!table.a(columnInfo.idIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "@PrimaryKey field 'id' does not support null values in the existing Realm file. Migrate using RealmObjectSchema.setNullable(), or mark the field as @Required.");
        }
        if (!table.j(table.a("id"))) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Index not defined for field 'id' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }

        if (!columnTypes.containsKey("title")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'title' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("title") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'title' in existing Realm file.");
        }
        // Every non-link column except unreadCount and isAxolotlInitial must report true from
        // table.a on its index. Only the message wording differs between the String, Date, Boolean
        // and Integer fields; the test itself is the same.
        if (!table.a(columnInfo.titleIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'title' is required. Either set @Required to field 'title' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("avatarFilePath")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'avatarFilePath' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("avatarFilePath") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'avatarFilePath' in existing Realm file.");
        }
        if (!table.a(columnInfo.avatarFilePathIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'avatarFilePath' is required. Either set @Required to field 'avatarFilePath' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("participants")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'participants'");
        }
        if (columnTypes.get("participants") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'RealmParticipant' for field 'participants'");
        }
        // The participant class must exist before its table is fetched, and the link column's
        // target e(participantsIndex) must satisfy a(participantTable). The error message prints
        // both table names obtained from i().
        if (!sharedRealm.a("class_RealmParticipant")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing class 'class_RealmParticipant' for field 'participants'");
        }
        Table participantTable = sharedRealm.b("class_RealmParticipant");
        if (!table.e(columnInfo.participantsIndex).a(participantTable)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid RealmList type for field 'participants': '" + table.e(columnInfo.participantsIndex).i() + "' expected - was '" + participantTable.i() + "'");
        }

        if (!columnTypes.containsKey("participantsIdString")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'participantsIdString' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("participantsIdString") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'String' for field 'participantsIdString' in existing Realm file.");
        }
        if (!table.a(columnInfo.participantsIdStringIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'participantsIdString' is required. Either set @Required to field 'participantsIdString' or migrate using RealmObjectSchema.setNullable().");
        }
        if (!table.j(table.a("participantsIdString"))) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Index not defined for field 'participantsIdString' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }

        if (!columnTypes.containsKey("lastMessage")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'lastMessage' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("lastMessage") != RealmFieldType.OBJECT) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'RealmMessage' for field 'lastMessage'");
        }
        // Same two-step target check as for participants, this time against "class_RealmMessage".
        if (!sharedRealm.a("class_RealmMessage")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing class 'class_RealmMessage' for field 'lastMessage'");
        }
        Table messageTable = sharedRealm.b("class_RealmMessage");
        if (!table.e(columnInfo.lastMessageIndex).a(messageTable)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid RealmObject for field 'lastMessage': '" + table.e(columnInfo.lastMessageIndex).i() + "' expected - was '" + messageTable.i() + "'");
        }

        if (!columnTypes.containsKey("isArchived")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'isArchived' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isArchived") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Boolean' for field 'isArchived' in existing Realm file.");
        }
        if (!table.a(columnInfo.isArchivedIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'isArchived' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'isArchived' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("isGroup")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'isGroup' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isGroup") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Boolean' for field 'isGroup' in existing Realm file.");
        }
        if (!table.a(columnInfo.isGroupIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'isGroup' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'isGroup' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("isVerified")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'isVerified' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isVerified") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Boolean' for field 'isVerified' in existing Realm file.");
        }
        if (!table.a(columnInfo.isVerifiedIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'isVerified' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'isVerified' or migrate using RealmObjectSchema.setNullable().");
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

        if (!columnTypes.containsKey("updatedAt")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'updatedAt' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("updatedAt") != RealmFieldType.DATE) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Date' for field 'updatedAt' in existing Realm file.");
        }
        if (!table.a(columnInfo.updatedAtIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'updatedAt' is required. Either set @Required to field 'updatedAt' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("unreadCount")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'unreadCount' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("unreadCount") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Integer' for field 'unreadCount' in existing Realm file.");
        }
        // Inverted test: unreadCount must report false from table.a, the opposite of the nullable
        // columns. isAxolotlInitial uses the same inverted test.
        if (table.a(columnInfo.unreadCountIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'unreadCount' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'unreadCount' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("isAxolotlInitial")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'isAxolotlInitial' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("isAxolotlInitial") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Boolean' for field 'isAxolotlInitial' in existing Realm file.");
        }
        if (table.a(columnInfo.isAxolotlInitialIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'isAxolotlInitial' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'isAxolotlInitial' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("invitationStatus")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'invitationStatus' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("invitationStatus") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Integer' for field 'invitationStatus' in existing Realm file.");
        }
        if (!table.a(columnInfo.invitationStatusIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'invitationStatus' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'invitationStatus' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("type")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'type' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("type") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Integer' for field 'type' in existing Realm file.");
        }
        if (!table.a(columnInfo.typeIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'type' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'type' or migrate using RealmObjectSchema.setNullable().");
        }

        if (!columnTypes.containsKey("notificationId")) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Missing field 'notificationId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("notificationId") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Invalid type 'Integer' for field 'notificationId' in existing Realm file.");
        }
        if (!table.a(columnInfo.notificationIdIndex)) {
            throw new RealmMigrationNeededException(sharedRealm.g(), "Field 'notificationId' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'notificationId' or migrate using RealmObjectSchema.setNullable().");
        }

        // Reached only when every check has passed, so the caller gets indices read from this
        // file's own table.
        return columnInfo;
    }

    /**
     * The same string that validateTable looks up: "class_" in front of the "RealmConversation"
     * schema name.
     */
    public static String getRealmTableName() {
        return "class_RealmConversation";
    }

    /**
     * Decision order: first, reject a proxy whose proxyState.a().c differs from realm.c. Next,
     * return a proxy unchanged when its proxyState.a().f() equals realm.f(). Then return a cached
     * result if there is one. With update true, look the row up by id and call update if it is
     * found. Every other case goes to copyToRealm. A non-proxy object skips both early checks
     * because of the instanceof tests.
     */
    public static ConversationRecord copyOrUpdate(Realm realm, ConversationRecord object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().a() != null
            && ((RealmObjectProxy) object).realmGet$proxyState().a().c != realm.c) {
            throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
        }
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().a() != null && ((RealmObjectProxy) object).realmGet$proxyState().a().f().equals(realm.f())) {
            return object;
        }
        // Read before the cache lookup, but used only when an existing row is found below.
        final BaseRealm.RealmObjectContext objectContext = (BaseRealm.RealmObjectContext) BaseRealm.g.get();
        // The cache is keyed by source object. A hit returns the proxy already made earlier in
        // this copy, so shared or cyclic references end up on one row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ConversationRecord) cachedRealmObject;
        } else {
            RealmConversationRealmProxy realmObject = null;
            boolean canUpdate = update;
            if (canUpdate) {
                Table table = realm.c(ConversationRecord.class);
                // The cast requires the source to implement RealmConversationRealmProxyInterface.
                // A null id is looked up through k and a non-null id through a(pkColumnIndex,
                // value) on the key column from table.c().
                long pkColumnIndex = table.c();
                String value = ((RealmConversationRealmProxyInterface) object).realmGet$id();
                long rowIndex;
                if (value == null) {
                    rowIndex = table.k(pkColumnIndex);
                } else {
                    rowIndex = table.a(pkColumnIndex, value);
                }
                // A result of -1 is treated as no match and sets canUpdate to false, so
                // copyToRealm runs even though update was requested.
                if (rowIndex != -1L) {
                    try {
                        // The proxy must be constructed between objectContext.a and
                        // objectContext.f, because realm$injectObjectContext reads its state from that context. The
                        // finally block resets the context even when construction throws.
                        objectContext.a(realm, table.f(rowIndex), realm.f.c(ConversationRecord.class), false, Collections.<String>emptyList());
                        realmObject = new RealmConversationRealmProxy();
                        // The new proxy goes into the cache before update runs, so any nested
                        // reference back to this source object during the update resolves to it.
                        cache.put(object, realmObject);
                    } finally {
                        objectContext.f();
                    }
                } else {
                    canUpdate = false;
                }
            }
            if (canUpdate) {
                // realmObject is non-null here, because canUpdate stays true only when a row was
                // found and the proxy was built for it.
                return update(realm, realmObject, object, cache);
            } else {
                return copyToRealm(realm, object, update, cache);
            }
        }
    }

    /**
     * Creates the row through realm.a, keyed by the source id, caches it at once, and then copies
     * each field through the target's setters in schema order. Linked participants and lastMessage
     * are taken from the cache or copied recursively with the caller's update flag.
     */
    public static ConversationRecord copyToRealm(Realm realm, ConversationRecord newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (ConversationRecord) cachedRealmObject;
        } else {
            // rejecting default values to avoid creating unexpected objects from RealmModel/RealmList fields.
            ConversationRecord realmObject = realm.a(ConversationRecord.class, ((RealmConversationRealmProxyInterface) newObject).realmGet$id(), false, Collections.<String>emptyList());
            // Caching before any field is copied lets a later lookup of newObject in the same
            // copy, including one made by a nested copy, return this proxy instead of creating a
            // second row.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            RealmConversationRealmProxyInterface realmObjectSource = (RealmConversationRealmProxyInterface) newObject;
            RealmConversationRealmProxyInterface realmObjectCopy = (RealmConversationRealmProxyInterface) realmObject;

            realmObjectCopy.realmSet$title(realmObjectSource.realmGet$title());
            realmObjectCopy.realmSet$avatarFilePath(realmObjectSource.realmGet$avatarFilePath());

            RealmList<ParticipantRecord> participantsList = realmObjectSource.realmGet$participants();
            // A null source list leaves the new row's list as it was created. Otherwise items are
            // appended in source order, each taken from the cache or passed to
            // RealmParticipantRealmProxy.copyOrUpdate with the same update flag.
            if (participantsList != null) {
                RealmList<ParticipantRecord> participantsRealmList = realmObjectCopy.realmGet$participants();
                for (int i = 0; i < participantsList.size(); i++) {
                    ParticipantRecord participantsItem = participantsList.get(i);
                    ParticipantRecord cacheParticipants = (ParticipantRecord) cache.get(participantsItem);
                    if (cacheParticipants != null) {
                        participantsRealmList.add(cacheParticipants);
                    } else {
                        participantsRealmList.add(RealmParticipantRealmProxy.copyOrUpdate(realm, participantsItem, update, cache));
                    }
                }
            }

            realmObjectCopy.realmSet$participantsIdString(realmObjectSource.realmGet$participantsIdString());

            MessageRecord lastMessageObj = realmObjectSource.realmGet$lastMessage();
            // A null lastMessage still goes through the setter's null branch. Otherwise the cached
            // copy, or the result of RealmMessageRealmProxy.copyOrUpdate, is linked.
            if (lastMessageObj == null) {
                realmObjectCopy.realmSet$lastMessage(null);
            } else {
                MessageRecord cacheLastMessage = (MessageRecord) cache.get(lastMessageObj);
                if (cacheLastMessage != null) {
                    realmObjectCopy.realmSet$lastMessage(cacheLastMessage);
                } else {
                    realmObjectCopy.realmSet$lastMessage(RealmMessageRealmProxy.copyOrUpdate(realm, lastMessageObj, update, cache));
                }
            }

            realmObjectCopy.realmSet$isArchived(realmObjectSource.realmGet$isArchived());
            realmObjectCopy.realmSet$isGroup(realmObjectSource.realmGet$isGroup());
            realmObjectCopy.realmSet$isVerified(realmObjectSource.realmGet$isVerified());
            realmObjectCopy.realmSet$createdAt(realmObjectSource.realmGet$createdAt());
            realmObjectCopy.realmSet$updatedAt(realmObjectSource.realmGet$updatedAt());
            // If the source holds null for unreadCount or isAxolotlInitial, the setter throws
            // IllegalArgumentException here, after the row was created, cached and given its
            // earlier fields.
            realmObjectCopy.realmSet$unreadCount(realmObjectSource.realmGet$unreadCount());
            realmObjectCopy.realmSet$isAxolotlInitial(realmObjectSource.realmGet$isAxolotlInitial());
            realmObjectCopy.realmSet$invitationStatus(realmObjectSource.realmGet$invitationStatus());
            realmObjectCopy.realmSet$type(realmObjectSource.realmGet$type());
            realmObjectCopy.realmSet$notificationId(realmObjectSource.realmGet$notificationId());
            return realmObject;
        }
    }

    /**
     * Overwrites every field of the existing row with the source values through the target's
     * setters. id is not written, since copyOrUpdate found the row by it.
     */
    static ConversationRecord update(Realm realm, ConversationRecord realmObject, ConversationRecord newObject, Map<RealmModel, RealmObjectProxy> cache) {
        RealmConversationRealmProxyInterface realmObjectTarget = (RealmConversationRealmProxyInterface) realmObject;
        RealmConversationRealmProxyInterface realmObjectSource = (RealmConversationRealmProxyInterface) newObject;
        realmObjectTarget.realmSet$title(realmObjectSource.realmGet$title());
        realmObjectTarget.realmSet$avatarFilePath(realmObjectSource.realmGet$avatarFilePath());

        RealmList<ParticipantRecord> participantsList = realmObjectSource.realmGet$participants();
        RealmList<ParticipantRecord> participantsRealmList = realmObjectTarget.realmGet$participants();
        // The target list is cleared before the null check, so a null source list leaves the row
        // with no participants. copyToRealm, by contrast, leaves a new row's list untouched in
        // that case.
        participantsRealmList.clear();
        if (participantsList != null) {
            for (int i = 0; i < participantsList.size(); i++) {
                ParticipantRecord participantsItem = participantsList.get(i);
                ParticipantRecord cacheParticipants = (ParticipantRecord) cache.get(participantsItem);
                if (cacheParticipants != null) {
                    participantsRealmList.add(cacheParticipants);
                } else {
                    // Nested copies always pass true here, whatever flag the outer copyOrUpdate
                    // call received.
                    participantsRealmList.add(RealmParticipantRealmProxy.copyOrUpdate(realm, participantsItem, true, cache));
                }
            }
        }

        realmObjectTarget.realmSet$participantsIdString(realmObjectSource.realmGet$participantsIdString());

        MessageRecord lastMessageObj = realmObjectSource.realmGet$lastMessage();
        if (lastMessageObj == null) {
            realmObjectTarget.realmSet$lastMessage(null);
        } else {
            MessageRecord cacheLastMessage = (MessageRecord) cache.get(lastMessageObj);
            if (cacheLastMessage != null) {
                realmObjectTarget.realmSet$lastMessage(cacheLastMessage);
            } else {
                realmObjectTarget.realmSet$lastMessage(RealmMessageRealmProxy.copyOrUpdate(realm, lastMessageObj, true, cache));
            }
        }

        realmObjectTarget.realmSet$isArchived(realmObjectSource.realmGet$isArchived());
        realmObjectTarget.realmSet$isGroup(realmObjectSource.realmGet$isGroup());
        realmObjectTarget.realmSet$isVerified(realmObjectSource.realmGet$isVerified());
        realmObjectTarget.realmSet$createdAt(realmObjectSource.realmGet$createdAt());
        realmObjectTarget.realmSet$updatedAt(realmObjectSource.realmGet$updatedAt());
        // As in copyToRealm, a null source value for unreadCount or isAxolotlInitial throws here,
        // after the earlier fields have already been overwritten.
        realmObjectTarget.realmSet$unreadCount(realmObjectSource.realmGet$unreadCount());
        realmObjectTarget.realmSet$isAxolotlInitial(realmObjectSource.realmGet$isAxolotlInitial());
        realmObjectTarget.realmSet$invitationStatus(realmObjectSource.realmGet$invitationStatus());
        realmObjectTarget.realmSet$type(realmObjectSource.realmGet$type());
        realmObjectTarget.realmSet$notificationId(realmObjectSource.realmGet$notificationId());
        return realmObject;
    }

    @Override
    public String toString() {
        if (!RealmObject.b(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("RealmConversation = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id() != null ? realmGet$id() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{title:");
        stringBuilder.append(realmGet$title() != null ? realmGet$title() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{avatarFilePath:");
        stringBuilder.append(realmGet$avatarFilePath() != null ? realmGet$avatarFilePath() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{participants:");
        stringBuilder.append("RealmList<RealmParticipant>[").append(realmGet$participants().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{participantsIdString:");
        stringBuilder.append(realmGet$participantsIdString() != null ? realmGet$participantsIdString() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lastMessage:");
        stringBuilder.append(realmGet$lastMessage() != null ? "RealmMessage" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isArchived:");
        stringBuilder.append(realmGet$isArchived() != null ? realmGet$isArchived() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isGroup:");
        stringBuilder.append(realmGet$isGroup() != null ? realmGet$isGroup() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isVerified:");
        stringBuilder.append(realmGet$isVerified() != null ? realmGet$isVerified() : "null");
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
        stringBuilder.append("{unreadCount:");
        // unreadCount and isAxolotlInitial are appended without a null test because their getters
        // never return null.
        stringBuilder.append(realmGet$unreadCount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{isAxolotlInitial:");
        stringBuilder.append(realmGet$isAxolotlInitial());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{invitationStatus:");
        stringBuilder.append(realmGet$invitationStatus() != null ? realmGet$invitationStatus() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{type:");
        stringBuilder.append(realmGet$type() != null ? realmGet$type() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{notificationId:");
        stringBuilder.append(realmGet$notificationId() != null ? realmGet$notificationId() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Returns null until realm$injectObjectContext has run, since proxyState is only set there.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public boolean equals(Object o) {
        // Two proxies are equal when they are the same class and share the proxyState.a().f()
        // string, the table name from b().b().i() and the row position c(). Field values are not
        // compared, so two separate proxy objects for the same row are equal. A null string
        // matches only null.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RealmConversationRealmProxy aRealmConversation = (RealmConversationRealmProxy) o;

        // Both sides' proxyState is dereferenced, so both must have run realm$injectObjectContext;
        // a proxy whose proxyState is still null makes this throw NullPointerException.
        String path = proxyState.a().f();
        String otherPath = aRealmConversation.proxyState.a().f();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.b().b().i();
        String otherTableName = aRealmConversation.proxyState.b().b().i();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.b().c() != aRealmConversation.proxyState.b().c()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three values that equals compares, so equal proxies always get equal
        // hashes. Example with both strings null and rowIndex 5: 17*31 = 527, 527*31 = 16337, and
        // adding 5 gives 16342.
        String realmName = proxyState.a().f();
        String tableName = proxyState.b().b().i();
        long rowIndex = proxyState.b().c();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row position into 32 bits by xoring its high half into the low half.
        // For rowIndex 4294967303 (2^32 + 7), the low bits become 7 ^ 1 = 6, and the int cast
        // keeps 6.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }
}

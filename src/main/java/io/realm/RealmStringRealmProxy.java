/*
 * Realm proxy that backs a StringRecord with a row of "class_RealmString", whose one column is
 * val. The nested column info records val's column index. realm$injectObjectContext fills the
 * proxy's state and column info from the current object context, and realmGet$val then reads the
 * column through them. The static a method copies a plain StringRecord into a Realm, reusing the
 * row that already holds its value. getExpectedObjectSchemaInfo returns the schema built for
 * "RealmString".
 */
package io.realm;

import im.ananse.realmpersistence.model2.StringRecord;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;

import java.util.Collections;
import java.util.Map;

/**
 * Proxy for StringRecord rows in the table "class_RealmString", which has the one column val, its
 * primary key.
 */
@SuppressWarnings("all")
public class RealmStringRealmProxy extends StringRecord
        implements RealmObjectProxy, RealmStringRealmProxyInterface {

    /**
     * Holds valIndex, the index realmGet$val reads with. The count passed to super is 1, matching
     * the one field.
     */
    static final class RealmStringColumnInfo extends ColumnInfo {
        long valIndex;

        RealmStringColumnInfo(SharedRealm sharedRealm, Table table) {
            super(1);
            this.valIndex = a(table, "val", RealmFieldType.STRING);
        }

        /**
         * Copies valIndex from src through the override below, which casts both sides to
         * RealmStringColumnInfo, so src must be one.
         */
        RealmStringColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            a(src, this);
        }

        /**
         * Copies of this column info are made through the copying constructor, so valIndex carries
         * over to them.
         */
        @Override
        protected final ColumnInfo a(boolean mutable) {
            return new RealmStringColumnInfo(this, mutable);
        }

        @Override
        protected final void a(ColumnInfo src, ColumnInfo dst) {
            ((RealmStringColumnInfo) dst).valIndex = ((RealmStringColumnInfo) src).valIndex;
        }
    }

    /**
     * The schema name "RealmString" with the "class_" prefix gives the name getTableName returns.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = new OsObjectSchemaInfo.Builder("RealmString")
            .a("val", RealmFieldType.STRING, true, true, false)
            .a();
    private RealmStringColumnInfo columnInfo;
    private ProxyState<StringRecord> proxyState;

    /**
     * proxyState must already be set when this body runs, so realm$injectObjectContext has to have
     * run first.
     */
    RealmStringRealmProxy() {
        proxyState.f();
    }

    @Override
    public void realm$injectObjectContext() {
        // Only the first call builds the state. Later calls return at once, keeping the column
        // info and state set the first time.
        if (proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.g.get();
        // The context's column info is cast to RealmStringColumnInfo, so it must have been made
        // for this class.
        columnInfo = (RealmStringColumnInfo) context.c();
        proxyState = new ProxyState<StringRecord>(this);
        proxyState.a(context.a());
        proxyState.a(context.b());
        proxyState.a(context.d());
        proxyState.a(context.e());
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public String realmGet$val() {
        // Relies on columnInfo and proxyState from realm$injectObjectContext.
        proxyState.a().e();
        return proxyState.b().k(columnInfo.valIndex);
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    public static String getTableName() {
        return "class_RealmString";
    }

    /**
     * copyOrUpdate: an object of this Realm is returned as it is. Otherwise the row with the same
     * val is reused when there is one, and a new row is made when there is none.
     */
    public static StringRecord a(Realm realm, StringRecord object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().a() != null && ((RealmObjectProxy) object).realmGet$proxyState().a().f().equals(realm.f())) {
            return object;
        }
        // The cache maps each source object to the result made for it in the same run, so an
        // object met twice yields one result.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (StringRecord) cachedRealmObject;
        }
        String value = ((RealmStringRealmProxyInterface) object).realmGet$val();
        Table table = realm.c(StringRecord.class);
        // A null val and a non-null val take different lookups. When the result is -1, no row
        // holds the value, and the value itself is passed so the new row is made with it as key.
        long rowIndex = value == null ? table.k(table.c()) : table.a(table.c(), value);
        StringRecord realmObject = rowIndex != -1L
                ? realm.a(StringRecord.class, rowIndex, false, Collections.<String>emptyList())
                : realm.a(StringRecord.class, value, false, Collections.<String>emptyList());
        // Reused and new results alike are cached under the source object.
        cache.put(object, (RealmObjectProxy) realmObject);
        return realmObject;
    }

    @Override
    public String toString() {
        // val is read only when RealmObject.b(this) holds; otherwise the fixed text "Invalid
        // object" comes back. A val of "abc" gives "RealmString = proxy[{val:abc}]".
        if (!RealmObject.b(this)) {
            return "Invalid object";
        }
        return "RealmString = proxy[{val:" + realmGet$val() + "}]";
    }
}

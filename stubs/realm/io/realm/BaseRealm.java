// Stand-in for Realm Java 3.x's io.realm.BaseRealm: the members that the generated proxies call,
// under their short names, over the in-memory store of Realm.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.Row;

import java.util.List;

public abstract class BaseRealm {

    /** objectContext: the state a proxy picks up while it is being constructed. */
    static final ThreadLocal<RealmObjectContext> g = ThreadLocal.withInitial(RealmObjectContext::new);

    /** threadId */
    final long c = Thread.currentThread().getId();
    /** schema */
    final RealmSchema f = new RealmSchema();
    private final String path;

    BaseRealm(String path) {
        this.path = path;
    }

    /** checkIfValid() */
    public abstract void e();

    /** getPath() */
    public String f() {
        return path;
    }

    /** get(Class, rowIndex, acceptDefaultValue, excludeFields): the stored object at that row. */
    @SuppressWarnings("unchecked")
    <E> E a(Class<E> clazz, long rowIndex, boolean acceptDefaultValue, List<String> excludeFields) {
        e();
        // acceptDefaultValue and excludeFields are ignored, and the stored object itself is
        // returned. Realm would instead build a new proxy bound to that row.
        return (E) ((Realm) this).table(clazz).get((int) rowIndex);
    }

    public static final class RealmObjectContext {
        private BaseRealm realm;
        private Row row;
        private ColumnInfo columnInfo;
        private boolean acceptDefaultValue;
        private List<String> excludeFields;

        /** set(..) */
        public void a(BaseRealm realm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
            this.realm = realm;
            this.row = row;
            this.columnInfo = columnInfo;
            this.acceptDefaultValue = acceptDefaultValue;
            this.excludeFields = excludeFields;
        }

        /** clear() */
        public void f() {
            a(null, null, null, false, null);
        }

        public BaseRealm a() {
            return realm;
        }

        public Row b() {
            return row;
        }

        public ColumnInfo c() {
            return columnInfo;
        }

        public boolean d() {
            return acceptDefaultValue;
        }

        public List<String> e() {
            return excludeFields;
        }
    }
}

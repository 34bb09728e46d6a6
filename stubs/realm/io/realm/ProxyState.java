// Stand-in for Realm Java 3.x's io.realm.ProxyState: a generated proxy's Realm and row, under the
// short names the proxies call.
package io.realm;

import io.realm.internal.Row;

import java.util.List;

public final class ProxyState<E> {
    private BaseRealm realm;
    private Row row;
    private boolean acceptDefaultValue;
    private List<String> excludeFields;
    private boolean underConstruction = true;

    /**
     * The model argument is not stored, unlike Realm's ProxyState, which keeps it.
     */
    public ProxyState(E model) {
    }

    public BaseRealm a() {
        return realm;
    }

    public void a(BaseRealm realm) {
        this.realm = realm;
    }

    public Row b() {
        return row;
    }

    public void a(Row row) {
        this.row = row;
    }

    public boolean c() {
        return acceptDefaultValue;
    }

    public void a(boolean acceptDefaultValue) {
        this.acceptDefaultValue = acceptDefaultValue;
    }

    public List<String> d() {
        return excludeFields;
    }

    public void a(List<String> excludeFields) {
        this.excludeFields = excludeFields;
    }

    /** isUnderConstruction() */
    public boolean e() {
        return underConstruction;
    }

    /** setConstructionFinished() */
    public void f() {
        underConstruction = false;
    }
}

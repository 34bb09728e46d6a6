// Stand-in for Realm Java 3.x's io.realm.DynamicRealm, as a migration receives it.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}

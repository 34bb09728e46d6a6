// Stand-in for Realm Java 3.x's io.realm.RealmMigration. The in-memory store starts empty, so it
// never needs a migration.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}

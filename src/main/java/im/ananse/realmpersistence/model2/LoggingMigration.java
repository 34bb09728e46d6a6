/*
 * Realm migration that changes nothing in the schema; it fetches the schema and only logs the old
 * and new version numbers.
 */
package im.ananse.realmpersistence.model2;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class LoggingMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        realm.getSchema();

        Log.i("RealmMigration", "Migration: oldVersion=" + oldVersion + " - newVersion=" + newVersion);
    }
}

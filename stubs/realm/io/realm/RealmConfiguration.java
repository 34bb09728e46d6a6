// Stand-in for Realm Java 3.x's io.realm.RealmConfiguration: the file's name and path, schema
// version and migration, under the obfuscated names the project calls.
package io.realm;

import java.io.File;

public class RealmConfiguration {
    final String path;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        this.path = new File(Realm.filesDir, builder.name).getPath();
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;

        /** name(String) */
        public Builder a(String name) {
            this.name = name;
            return this;
        }

        /** schemaVersion(long) */
        public Builder a(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        /** migration(RealmMigration) */
        public Builder a(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        /** build() */
        public RealmConfiguration a() {
            return new RealmConfiguration(this);
        }
    }
}

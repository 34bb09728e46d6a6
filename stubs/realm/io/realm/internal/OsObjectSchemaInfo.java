// Stand-in for Realm Java 3.x's io.realm.internal.OsObjectSchemaInfo, under the short names
// the generated proxies call: a model class's name and properties.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.LinkedHashMap;
import java.util.Map;

public class OsObjectSchemaInfo {
    private final String className;
    private final Map<String, RealmFieldType> properties;

    private OsObjectSchemaInfo(String className, Map<String, RealmFieldType> properties) {
        this.className = className;
        this.properties = properties;
    }

    public static class Builder {
        private final String className;
        private final Map<String, RealmFieldType> properties = new LinkedHashMap<>();

        public Builder(String className) {
            this.className = className;
        }

        /** addProperty(name, type, isPrimaryKey, isIndexed, isRequired) */
        public Builder a(String name, RealmFieldType type, boolean isPrimaryKey, boolean isIndexed, boolean isRequired) {
            // The primary-key, index and required flags are dropped here; Realm records them in
            // the schema.
            properties.put(name, type);
            return this;
        }

        /** addLinkedProperty(name, type, linkedClassName) */
        public Builder a(String name, RealmFieldType type, String linkedClassName) {
            // The linkedClassName is dropped too; Realm records the link's target class.
            properties.put(name, type);
            return this;
        }

        /** build() */
        public OsObjectSchemaInfo a() {
            return new OsObjectSchemaInfo(className, properties);
        }
    }
}

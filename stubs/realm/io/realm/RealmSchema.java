// Stand-in for Realm Java 3.x's io.realm.RealmSchema: the column information of each model class.
package io.realm;

import io.realm.internal.ColumnInfo;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<Class<?>, ColumnInfo> columnInfo = new HashMap<>();

    /** getColumnInfo(Class) */
    ColumnInfo c(Class<?> clazz) {
        // Always null here; Realm returns the class's column info.
        return columnInfo.get(clazz);
    }
}

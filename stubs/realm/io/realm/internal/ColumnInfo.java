// Stand-in for Realm Java 3.x's io.realm.internal.ColumnInfo, under the short names the
// generated proxies call: a model class's column indices by field name.
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.HashMap;
import java.util.Map;

public abstract class ColumnInfo {
    private final Map<String, Long> indices;
    private final boolean mutable;

    protected ColumnInfo(int columnCount) {
        this.indices = new HashMap<>(columnCount);
        this.mutable = true;
    }

    protected ColumnInfo(ColumnInfo src, boolean mutable) {
        this.indices = new HashMap<>(src.indices);
        this.mutable = mutable;
    }

    /** addColumnDetails(table, name, type): the column's index; the type must match. */
    protected final long a(Table table, String columnName, RealmFieldType columnType) {
        long index = table.a(columnName);
        if (index >= 0 && table.c(index) != columnType) {
            throw new IllegalArgumentException("Column " + columnName + " is not of type " + columnType);
        }
        indices.put(columnName, index);
        return index;
    }

    /** copy(mutable) */
    protected abstract ColumnInfo a(boolean mutable);

    /** copy(src, dst) */
    protected abstract void a(ColumnInfo src, ColumnInfo dst);
}

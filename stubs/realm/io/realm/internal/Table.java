// Stand-in for Realm Java 3.x's io.realm.internal.Table, under the short names the generated
// proxies call: a view of one model class in the in-memory store, a column per field and a row
// per stored object.
package io.realm.internal;

import io.realm.Realm;
import io.realm.RealmFieldType;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class Table {
    private final Realm realm;
    private final Class<?> clazz;
    private final List<Field> columns;

    public Table(Realm realm, Class<?> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        this.columns = Realm.fields(clazz);
    }

    Field column(long columnIndex) {
        return columns.get((int) columnIndex);
    }

    Object object(long rowIndex) {
        return realm.table(clazz).get((int) rowIndex);
    }

    long rowOf(Object object) {
        List<Object> rows = realm.table(clazz);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == object) {
                return i;
            }
        }
        return -1;
    }

    Object get(long columnIndex, long rowIndex) {
        return Realm.get(column(columnIndex), object(rowIndex));
    }

    void set(long columnIndex, long rowIndex, Object value) {
        Field field = column(columnIndex);
        if (value instanceof Long && (field.getType() == int.class || field.getType() == Integer.class)) {
            value = ((Long) value).intValue();
        }
        Realm.set(field, object(rowIndex), value);
    }

    /** setNull(column, row, isDefault) */
    public void a(long columnIndex, long rowIndex, boolean isDefault) {
        set(columnIndex, rowIndex, null);
    }

    /**
     * Every setter here ignores isDefault and accepts a duplicate primary key, while Realm passes
     * isDefault to its native store and throws on a duplicate key.
     */
    public void a(long columnIndex, long rowIndex, String value, boolean isDefault) {
        set(columnIndex, rowIndex, value);
    }

    public void a(long columnIndex, long rowIndex, Date value, boolean isDefault) {
        set(columnIndex, rowIndex, value);
    }

    public void a(long columnIndex, long rowIndex, boolean value, boolean isDefault) {
        set(columnIndex, rowIndex, value);
    }

    public void a(long columnIndex, long rowIndex, long value, boolean isDefault) {
        set(columnIndex, rowIndex, value);
    }

    public void a(long columnIndex, long rowIndex, byte[] value, boolean isDefault) {
        set(columnIndex, rowIndex, value);
    }

    /** setLink(column, row, targetRow, isDefault) */
    public void b(long columnIndex, long rowIndex, long targetRowIndex, boolean isDefault) {
        set(columnIndex, rowIndex, e(columnIndex).object(targetRowIndex));
    }

    /** getColumnCount() */
    public long b() {
        return columns.size();
    }

    /** getColumnName(column) */
    public String b(long columnIndex) {
        return column(columnIndex).getName();
    }

    /** getColumnType(column) */
    public RealmFieldType c(long columnIndex) {
        Class<?> type = column(columnIndex).getType();
        if (type == String.class) return RealmFieldType.STRING;
        if (type == Date.class) return RealmFieldType.DATE;
        if (type == boolean.class || type == Boolean.class) return RealmFieldType.BOOLEAN;
        if (type == byte[].class) return RealmFieldType.BINARY;
        if (type == RealmList.class) return RealmFieldType.LIST;
        if (RealmModel.class.isAssignableFrom(type)) return RealmFieldType.OBJECT;
        // Every other type, float and double included, counts as INTEGER here; Realm has FLOAT and
        // DOUBLE types.
        return RealmFieldType.INTEGER;
    }

    /** getPrimaryKey(): the key's column, or -2 when there is none */
    public long c() {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).isAnnotationPresent(PrimaryKey.class)) {
                return i;
            }
        }
        return -2;
    }

    /** hasPrimaryKey() */
    public boolean d() {
        return c() >= 0;
    }

    /** isColumnNullable(column) */
    public boolean a(long columnIndex) {
        Field field = column(columnIndex);
        return !field.getType().isPrimitive() && !field.isAnnotationPresent(Required.class);
    }

    /** getColumnIndex(name), -1 when there is no such column */
    public long a(String columnName) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).getName().equals(columnName)) {
                return i;
            }
        }
        return -1;
    }

    /** hasSearchIndex(column) */
    public boolean j(long columnIndex) {
        return column(columnIndex).isAnnotationPresent(Index.class) || column(columnIndex).isAnnotationPresent(PrimaryKey.class);
    }

    /** getLinkTarget(column): the table of a link's or a list's element class */
    public Table e(long columnIndex) {
        Field field = column(columnIndex);
        Class<?> target = field.getType();
        if (target == RealmList.class) {
            target = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
        }
        return new Table(realm, target);
    }

    /** hasSameSchema(table) */
    public boolean a(Table table) {
        return clazz == table.clazz;
    }

    /** getName() */
    public String i() {
        return "class_" + clazz.getSimpleName();
    }

    /** findFirstNull(column) */
    public long k(long columnIndex) {
        return findFirst(columnIndex, null);
    }

    /** findFirstString(column, value) */
    public long a(long columnIndex, String value) {
        return findFirst(columnIndex, value);
    }

    private long findFirst(long columnIndex, Object value) {
        for (int i = 0; i < realm.table(clazz).size(); i++) {
            if (Objects.equals(get(columnIndex, i), value)) {
                return i;
            }
        }
        return -1;
    }

    /** getUncheckedRow(row) */
    public Row f(long rowIndex) {
        return new Row(this, rowIndex);
    }
}

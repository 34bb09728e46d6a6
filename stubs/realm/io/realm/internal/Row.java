// Stand-in for Realm Java 3.x's io.realm.internal.Row, under the short names the generated
// proxies call: one stored object, seen through its Table.
package io.realm.internal;

import io.realm.RealmList;

import java.util.Date;

public class Row {
    private final Table table;
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    private Object get(long columnIndex) {
        return table.get(columnIndex, index);
    }

    /** getTable() */
    public Table b() {
        return table;
    }

    /** getIndex() */
    public long c() {
        return index;
    }

    /** isNullLink(column) */
    public boolean a(long columnIndex) {
        return get(columnIndex) == null;
    }

    /** isNull(column) */
    public boolean b(long columnIndex) {
        return get(columnIndex) == null;
    }

    /** setNull(column) */
    public void c(long columnIndex) {
        table.set(columnIndex, index, null);
    }

    /** getLong(column) */
    public long f(long columnIndex) {
        return ((Number) get(columnIndex)).longValue();
    }

    /** getBoolean(column) */
    public boolean g(long columnIndex) {
        return (Boolean) get(columnIndex);
    }

    /** getDate(column) */
    public Date j(long columnIndex) {
        return (Date) get(columnIndex);
    }

    /** getString(column) */
    public String k(long columnIndex) {
        return (String) get(columnIndex);
    }

    /** getBinaryByteArray(column) */
    public byte[] l(long columnIndex) {
        return (byte[]) get(columnIndex);
    }

    /** getLink(column): the row of the linked object */
    public long m(long columnIndex) {
        return table.e(columnIndex).rowOf(get(columnIndex));
    }

    /** getLinkList(column) */
    public LinkView n(long columnIndex) {
        // A null list field gets an empty RealmList first; in Realm a list column is never null.
        if (get(columnIndex) == null) {
            table.set(columnIndex, index, new RealmList<>());
        }
        return new LinkView((RealmList<?>) get(columnIndex), table.e(columnIndex));
    }

    /** nullifyLink(column) */
    public void o(long columnIndex) {
        table.set(columnIndex, index, null);
    }

    public void a(long columnIndex, String value) {
        table.set(columnIndex, index, value);
    }

    public void a(long columnIndex, Date value) {
        table.set(columnIndex, index, value);
    }

    public void a(long columnIndex, boolean value) {
        table.set(columnIndex, index, value);
    }

    public void a(long columnIndex, long value) {
        table.set(columnIndex, index, value);
    }

    public void a(long columnIndex, byte[] value) {
        table.set(columnIndex, index, value);
    }

    /** setLink(column, targetRow) */
    public void b(long columnIndex, long targetRowIndex) {
        table.set(columnIndex, index, table.e(columnIndex).object(targetRowIndex));
    }
}

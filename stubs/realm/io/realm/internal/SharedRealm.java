// Stand-in for Realm Java 3.x's io.realm.internal.SharedRealm, under the short names the
// generated proxies call: the tables of the model classes that the store holds.
package io.realm.internal;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public final class SharedRealm {
    private final Realm realm;
    private final List<Class<?>> classes;

    public SharedRealm(Realm realm, List<Class<?>> classes) {
        this.realm = realm;
        this.classes = new ArrayList<>(classes);
    }

    /** hasTable(name) */
    public boolean a(String name) {
        return b(name) != null;
    }

    /** getTable(name), null when no model class has that table name */
    public Table b(String name) {
        for (Class<?> clazz : classes) {
            Table table = realm.c(clazz);
            if (table.i().equals(name)) {
                return table;
            }
        }
        // Null here for an unknown name; Realm's getTable creates the table or throws instead.
        return null;
    }

    /** getPath() */
    public String g() {
        return realm.f();
    }
}

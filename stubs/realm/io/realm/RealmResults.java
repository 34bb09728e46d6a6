// Stand-in for Realm Java 3.x's io.realm.RealmResults: the matches of a query, under the
// obfuscated names the project calls.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {

    RealmResults(Collection<E> matches) {
        super(matches);
    }

    /** get(int) */
    public E a(int location) {
        return get(location);
    }

    /** first(); throws when there are no results */
    public E a() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }

    /** deleteAllFromRealm() */
    public boolean b() {
        Realm realm = Realm.local();
        for (E object : this) {
            realm.delete(object);
        }
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}

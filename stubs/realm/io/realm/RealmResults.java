// Stand-in for Realm Java 3.x's io.realm.RealmResults: the matches of a query.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A fixed ArrayList copy of the matches, unlike Realm's results, which update live.
 */
public class RealmResults<E> extends ArrayList<E> {

    RealmResults(Collection<E> matches) {
        super(matches);
    }

    /** Throws when there are no results. */
    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return get(0);
    }

    public boolean deleteAllFromRealm() {
        Realm realm = Realm.local();
        for (E object : this) {
            realm.delete(object);
        }
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}

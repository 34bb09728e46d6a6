// Stand-in for Realm Java 3.x's io.realm.RealmList: a list of model objects. A list made from a
// LinkView shows that link list's elements.
package io.realm;

import io.realm.internal.LinkView;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E> extends AbstractList<E> {
    private final List<E> elements;
    private final boolean managed;

    public RealmList() {
        elements = new ArrayList<>();
        managed = false;
    }

    @SuppressWarnings("unchecked")
    public RealmList(Class<E> clazz, LinkView linkView, BaseRealm realm) {
        elements = (List<E>) linkView.list;
        managed = true;
    }

    public boolean isManaged() {
        return managed;
    }

    /** Deletes every element, which also empties this list. */
    public boolean deleteAllFromRealm() {
        // This also works on unmanaged lists, where Realm throws UnsupportedOperationException.
        // Each element is deleted through this thread's open Realm.
        Realm realm = Realm.local();
        boolean deleted = !isEmpty();
        for (E object : new ArrayList<>(elements)) {
            realm.delete(object);
        }
        elements.clear();
        return deleted;
    }

    @Override
    public E get(int location) {
        return elements.get(location);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public E set(int location, E object) {
        return elements.set(location, object);
    }

    @Override
    public void add(int location, E object) {
        elements.add(location, object);
    }

    @Override
    public E remove(int location) {
        return elements.remove(location);
    }
}

// Stand-in for Realm Java 3.x's io.realm.internal.LinkView, under the short names the
// generated proxies call: the list field of one stored object.
package io.realm.internal;

import java.util.List;

public class LinkView {
    /** The stored list; a RealmList built on this view shows it. */
    public final List<Object> list;
    private final Table target;

    @SuppressWarnings("unchecked")
    LinkView(List<?> list, Table target) {
        this.list = (List<Object>) list;
        this.target = target;
    }

    /** clear() */
    public void a() {
        list.clear();
    }

    /** add(targetRow) */
    public void b(long targetRowIndex) {
        list.add(target.object(targetRowIndex));
    }
}

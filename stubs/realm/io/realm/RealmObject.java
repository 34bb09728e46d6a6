// Stand-in for Realm Java 3.x's io.realm.RealmObject, the base of the model classes.
package io.realm;

import io.realm.internal.RealmObjectProxy;

public abstract class RealmObject implements RealmModel {

    /** Removes this object, its links and its list entries. */
    public final void deleteFromRealm() {
        // An object that is not stored is skipped silently, where Realm throws for an unmanaged
        // object.
        Realm.local().delete(this);
    }

    /** isValid(RealmModel): a plain object is always valid; a proxy while it has a row. */
    public static boolean b(RealmModel object) {
        return !(object instanceof RealmObjectProxy) || ((RealmObjectProxy) object).realmGet$proxyState().b() != null;
    }

    /** isManaged(RealmModel) */
    public static boolean c(RealmModel object) {
        return object instanceof RealmObjectProxy;
    }
}

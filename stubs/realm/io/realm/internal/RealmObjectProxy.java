// Stand-in for Realm Java 3.x's io.realm.internal.RealmObjectProxy, which generated proxies
// implement.
package io.realm.internal;

import io.realm.ProxyState;

public interface RealmObjectProxy {
    void realm$injectObjectContext();

    ProxyState<?> realmGet$proxyState();
}

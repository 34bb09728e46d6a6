// Stand-in for Realm Java 3.x's io.realm.internal.RealmObjectProxy, which generated proxies
// implement, under the obfuscated names the project calls.
package io.realm.internal;

import io.realm.ProxyState;

public interface RealmObjectProxy {
    /** realm$injectObjectContext() */
    void f_();

    /** realmGet$proxyState() */
    ProxyState<?> g_();
}

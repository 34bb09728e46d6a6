// Stand-in for Realm Java 3.x's io.realm.Case.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}

// Stand-in for Realm Java 3.x's io.realm.RealmFieldType: the column types the proxies name.
package io.realm;

public enum RealmFieldType {
    INTEGER, BOOLEAN, STRING, BINARY, DATE, OBJECT, LIST
}

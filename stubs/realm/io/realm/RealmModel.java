// Stand-in for Realm Java 3.x's io.realm.RealmModel, the marker of model classes.
package io.realm;

public interface RealmModel {
}

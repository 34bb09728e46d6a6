package io.realm;

/**
 * Accessor of the RealmString class: its one field, the key val, has only a getter, because it is
 * set when the row is created.
 */
public interface RealmStringRealmProxyInterface {
    /**
     * Reads val.
     */
    public String realmGet$val();
}

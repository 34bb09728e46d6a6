/*
 * Wraps one string as a Realm object so strings can be stored as rows; the value is the primary
 * key, so each distinct string is stored once.
 */
package im.ananse.realmpersistence.model2;

import io.realm.RealmObject;
import io.realm.RealmStringRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * Implements Realm's proxy interface so the generated proxy can override realmGet$val.
 */
public class StringRecord extends RealmObject implements RealmStringRealmProxyInterface
{
    @PrimaryKey
    private String val;

    public StringRecord()
    {
        // Realm proxies need their object context set up on creation.
        if (this instanceof RealmObjectProxy)
        {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Goes through realmGet$val, so a managed object reads its stored value.
     */
    public String getValue()
    {
        return realmGet$val();
    }

    @Override
    public String realmGet$val()
    {
        return val;
    }
}

package io.realm;

import im.ananse.realmpersistence.model2.Message2;

import java.util.Date;

/**
 * Accessors the proxy overrides. id has only a getter, because it is set when the row is created.
 */
public interface RealmFileTransferHistoryRealmProxyInterface {
    void setMessage(Message2 message);
    void setTransferDate(Date transferDate);
    String getId();
    Message2 getMessage();
    Date getTransferDate();
}

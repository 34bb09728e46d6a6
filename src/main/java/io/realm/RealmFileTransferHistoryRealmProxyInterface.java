/*
 * Lists the accessors the proxy class implements: id can only be read, while message and
 * transferDate can also be set.
 */
package io.realm;

import im.ananse.realmpersistence.model2.MessageRecord;

import java.util.Date;

public interface RealmFileTransferHistoryRealmProxyInterface {
    void setMessage(MessageRecord message);
    void setTransferDate(Date transferDate);
    String getId();
    MessageRecord getMessage();
    Date getTransferDate();
}

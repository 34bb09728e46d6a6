/*
 * Declares getter and setter pairs for user, deviceId, preKeyBundle, sessionState, rootStore and
 * updateDate; RealmDeviceRealmProxy implements it, and its copy reads sources and writes copies
 * through it.
 */
package io.realm;

import im.ananse.realmpersistence.model2.ParticipantRecord;

import java.util.Date;

public interface RealmDeviceRealmProxyInterface {
    public void setUser(ParticipantRecord value);
    public void setUpdateDate(Date value);
    public ParticipantRecord getUser();
    public void setDeviceId(String value);
    public String getDeviceId();
    public void setPreKeyBundle(String value);
    public String getPreKeyBundle();
    public void setSessionState(String value);
    public String getSessionState();
    public void setRootStore(String value);
    public String getRootStore();
    public Date getUpdateDate();
}

/*
 * Declares getters and setters for a call-history record, exposing the missed flag in both
 * primitive and boxed forms.
 */
package io.realm;

import im.ananse.realmpersistence.model2.ParticipantRecord;

import java.util.Date;

public interface RealmCallHistoryRealmProxyInterface {
    public void setMissed(Boolean value);
    public void setNumber(String value);
    public void setParticipantList(RealmList<ParticipantRecord> value);
    /**
     * A Boolean argument binds to the boxed overload above, not this one; of the two missed
     * getters, only getMissed can return null.
     */
    public void setMissed(boolean value);
    public void setDuration(int value);
    public void setStartDate(Date value);
    public void setStatus(int value);
    public void setEndDate(Date value);
    public void setCount(int value);
    public void setCreateDate(Date value);
    public String getDisplayName();
    public String getNumber();
    public RealmList<ParticipantRecord> getParticipants();
    public boolean isMissed();
    public int getStatus();
    public int getDuration();
    public int getCount();
    public Date getStartDate();
    public Date getEndDate();
    public Date getCreateDate();
    public Boolean getMissed();
}

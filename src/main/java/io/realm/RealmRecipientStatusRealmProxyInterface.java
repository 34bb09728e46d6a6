/*
 * Declares a get and set pair for each of the three stored fields; the proxy implements them, and
 * copy uses them to move values between records.
 */
package io.realm;

import im.ananse.realmpersistence.model2.DeviceRecord;
import im.ananse.realmpersistence.model2.ParticipantRecord;

public interface RealmRecipientStatusRealmProxyInterface {
  public ParticipantRecord realmGetParticipant();
  public DeviceRecord realmGetDevice();
  public String realmGetStatus();
  public void realmSetParticipant(ParticipantRecord value);
  public void realmSetDevice(DeviceRecord value);
  public void realmSetStatus(String value);
}

package io.realm;

import im.ananse.realmpersistence.model2.Device;
import im.ananse.realmpersistence.model2.ParticipantRecord;

/**
 * Accessors used by copy(), which casts both source and target to this type.
 */
public interface RealmRecipientStatusRealmProxyInterface {
  public ParticipantRecord realmGetParticipant();
  public Device realmGetDevice();
  public String realmGetStatus();
  public void realmSetParticipant(ParticipantRecord value);
  public void realmSetDevice(Device value);
  public void realmSetStatus(String value);
}

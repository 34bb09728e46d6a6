/*
 * Holds one device row for a participant as a Realm object: identity and naming strings, platform,
 * push token, last-seen time, key and session strings, and a link to the owning ParticipantRecord.
 * The first group of public accessors forwards to short-named methods, and only those methods
 * touch the fields. The key, state and root-store accessors read and write their fields directly.
 * No value is checked anywhere, so null and empty strings are stored exactly as passed.
 */
package im.ananse.realmpersistence.model2;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * One device of a participant. It has no primary key, so rows with the same deviceId can coexist.
 */
public class DeviceRecord extends RealmObject {

    /**
     * Link to the owning participant, written by setUser through b(ParticipantRecord). No public
     * getter reads it back; e() returns it.
     */
    ParticipantRecord user;

    /**
     * Indexed to speed up lookups by deviceId.
     */
    @Index
    String deviceId;
    String deviceName;
    String platform;
    String pushToken;

    Date lastSeenAt;
    String preKeyBundle;
    String sessionState;
    String rootStore;
    Date updateDate;

    /**
     * For a DeviceRecord made with new, the instanceof check is false, so the constructor does
     * nothing more and every field stays null until a setter runs.
     */
    public DeviceRecord() {
        // Managed Realm proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Accessors delegate to interface methods so a managed proxy can override them.
     */
    public String getDeviceId() {
        return f();
    }

    public void setUser(ParticipantRecord user) {
        b(user);
    }

    public void setDeviceId(String deviceId) {
        e(deviceId);
    }

    /**
     * b(Date) writes lastSeenAt, while b(ParticipantRecord) writes user. The argument type alone
     * separates them.
     */
    public void setLastSeenAt(Date lastSeenAt) {
        b(lastSeenAt);
    }

    public String getDeviceName() {
        return g();
    }

    public void setDeviceName(String deviceName) {
        f(deviceName);
    }

    public String getPushToken() {
        return i();
    }

    /**
     * The stored push token is whatever string is passed, including null.
     */
    public void setPushToken(String pushToken) {
        h(pushToken);
    }

    public String getPlatform() {
        return h();
    }

    public void setPlatform(String platform) {
        g(platform);
    }

    public void b(ParticipantRecord user) {
        this.user = user;
    }

    public void b(Date lastSeenAt) {
        this.lastSeenAt = lastSeenAt;
    }

    public ParticipantRecord e() {
        return this.user;
    }

    /**
     * e(String) writes deviceId, while e() with no argument returns user. setDeviceId and
     * getDeviceId reach the same field through e(String) and f().
     */
    public void e(String deviceId) {
        this.deviceId = deviceId;
    }

    public String f() {
        return this.deviceId;
    }

    public void f(String deviceName) {
        this.deviceName = deviceName;
    }

    public String g() {
        return this.deviceName;
    }

    public void g(String platform) {
        this.platform = platform;
    }

    public String h() {
        return this.platform;
    }

    public void h(String pushToken) {
        this.pushToken = pushToken;
    }

    public String i() {
        return this.pushToken;
    }

    /**
     * j() is the only reader of lastSeenAt. There is no public getter for it here, so callers that
     * need it call j() directly.
     */
    public Date j() {
        return this.lastSeenAt;
    }

    public String getPreKeyBundle() {
        return preKeyBundle;
    }

    public void setPreKeyBundle(String preKeyBundle) {
        this.preKeyBundle = preKeyBundle;
    }

    /**
     * The session state blob, stored in the sessionState column.
     */
    public String getStateBlob() {
        return sessionState;
    }

    public void setStateBlob(String stateBlob) {
        this.sessionState = stateBlob;
    }

    public String getRootStore() {
        return rootStore;
    }

    public void setRootStore(String rootStore) {
        this.rootStore = rootStore;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}

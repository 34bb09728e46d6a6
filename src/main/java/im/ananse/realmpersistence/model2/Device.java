package im.ananse.realmpersistence.model2;

import io.realm.RealmDeviceRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * One device of a participant. It has no primary key, so rows with the same deviceId can coexist.
 */
public class Device extends RealmObject implements RealmDeviceRealmProxyInterface {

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

    public Device() {
        // Managed Realm proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).f_();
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

    @Override
    public void b(ParticipantRecord user) {
        this.user = user;
    }

    @Override
    public void b(Date lastSeenAt) {
        this.lastSeenAt = lastSeenAt;
    }

    @Override
    public ParticipantRecord e() {
        return this.user;
    }

    @Override
    public void e(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String f() {
        return this.deviceId;
    }

    @Override
    public void f(String deviceName) {
        this.deviceName = deviceName;
    }

    @Override
    public String g() {
        return this.deviceName;
    }

    @Override
    public void g(String platform) {
        this.platform = platform;
    }

    @Override
    public String h() {
        return this.platform;
    }

    @Override
    public void h(String pushToken) {
        this.pushToken = pushToken;
    }

    @Override
    public String i() {
        return this.pushToken;
    }

    @Override
    public Date j() {
        return this.lastSeenAt;
    }
}

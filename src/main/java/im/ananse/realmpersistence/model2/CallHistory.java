package im.ananse.realmpersistence.model2;

import io.realm.RealmCallHistoryRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * One stored call record. Public accessors delegate to the interface methods, so a managed proxy
 * can override them and read or write the Realm row instead of the plain fields.
 */
public class CallHistory extends RealmObject implements RealmCallHistoryRealmProxyInterface {

    /**
     * The id is the primary key, so it must be unique among stored call records.
     */
    @PrimaryKey
    String id;
    String name;
    RealmList<ParticipantRecord> participants;
    /**
     * incoming, duration, type and state are primitives and default to false or 0. answered is a
     * Boolean and may be null.
     */
    protected boolean incoming;
    protected int duration;
    protected int type;
    protected int state;
    protected Date startTime;
    protected Date endTime;
    protected Date createdAt;
    protected Boolean answered;

    public CallHistory() {
        // Managed Realm proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).f_();
        }
    }

    public String getId() {
        return k();
    }

    /**
     * Overloads such as d(int) and d(Date) differ only by parameter type. The setter's declared
     * type alone decides which field is written, so changing it retargets another field.
     */
    public void setDuration(int duration) {
        d(duration);
    }

    public void setParticipants(RealmList<ParticipantRecord> participants) {
        b(participants);
    }

    public void setAnswered(Boolean answered) {
        b(answered);
    }

    public void setName(String name) {
        b(name);
    }

    public void setStartTime(Date startTime) {
        d(startTime);
    }

    public void setIncoming(boolean incoming) {
        b(incoming);
    }

    public String getName() {
        return l();
    }

    public void setType(int type) {
        e(type);
    }

    public void setEndTime(Date endTime) {
        e(endTime);
    }

    public RealmList<ParticipantRecord> getParticipants() {
        return m();
    }

    public void setState(int state) {
        f(state);
    }

    public void setCreatedAt(Date createdAt) {
        f(createdAt);
    }

    public int getDuration() {
        return o();
    }

    public int getType() {
        return p();
    }

    public int getState() {
        return q();
    }

    public Date getStartTime() {
        return r();
    }

    public Date getEndTime() {
        return s();
    }

    public Date getCreatedAt() {
        return t();
    }

    public Boolean getAnswered() {
        return u();
    }

    @Override
    public void b(RealmList participants) {
        this.participants = participants;
    }

    @Override
    public void b(Boolean answered) {
        this.answered = answered;
    }

    @Override
    public void b(String name) {
        this.name = name;
    }

    @Override
    public void b(boolean incoming) {
        this.incoming = incoming;
    }

    @Override
    public void d(int duration) {
        this.duration = duration;
    }

    @Override
    public void d(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public void e(int type) {
        this.type = type;
    }

    @Override
    public void e(Date endTime) {
        this.endTime = endTime;
    }

    @Override
    public void f(int state) {
        this.state = state;
    }

    @Override
    public void f(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public String k() {
        return this.id;
    }

    @Override
    public String l() {
        return this.name;
    }

    @Override
    public RealmList m() {
        return this.participants;
    }

    @Override
    public boolean n() {
        return this.incoming;
    }

    @Override
    public int o() {
        return this.duration;
    }

    @Override
    public int p() {
        return this.type;
    }

    @Override
    public int q() {
        return this.state;
    }

    @Override
    public Date r() {
        return this.startTime;
    }

    @Override
    public Date s() {
        return this.endTime;
    }

    @Override
    public Date t() {
        return this.createdAt;
    }

    @Override
    public Boolean u() {
        return this.answered;
    }
}

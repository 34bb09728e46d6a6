/*
 * Realm-persisted record of one call in the history, keyed by id. Most public getters and setters
 * delegate to short overloaded accessors (b, d, e and f to write, k to u to read) that touch the
 * fields. conversationId, isGroup, the history and call type ints, ringDate and isRead are read
 * and written directly instead. The start and end dates each have two public names, such as
 * setStartTime and setStartDate, that write the same field.
 */
package im.ananse.realmpersistence.model2;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class CallHistoryRecord extends RealmObject {

    /**
     * Within this class id is only read, through getId and k; nothing here assigns it.
     */
    @PrimaryKey
    String id;
    String name;
    RealmList<ParticipantRecord> participants;
    protected boolean incoming;
    protected int duration;
    protected int type;
    protected int state;
    protected Date startDate;
    protected Date endDate;
    protected Date createdAt;
    /**
     * Boxed, so null is distinct from false and means the value was never set; isRead below works
     * the same way.
     */
    protected Boolean answered;
    String conversationId;
    boolean isGroup;
    int historyType;
    int callType;
    int historyStatus;
    Date ringDate;
    Boolean isRead;

    public CallHistoryRecord() {
        // Managed Realm proxies need their object context injected
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getId() {
        return k();
    }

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

    /**
     * Writes the same field as setStartDate; both go through d(Date).
     */
    public void setStartTime(Date startTime) {
        d(startTime);
    }

    /**
     * incoming has no named getter here; it is read back only through n().
     */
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

    /**
     * The parameter is a raw RealmList, so the typed setParticipants and any other RealmList both
     * end up here unchecked.
     */
    public void b(RealmList participants) {
        this.participants = participants;
    }

    public void b(Boolean answered) {
        this.answered = answered;
    }

    public void b(String name) {
        this.name = name;
    }

    /**
     * The argument's static type chooses the b overload: setAnswered passes a Boolean object and
     * reaches b(Boolean), while setIncoming passes a primitive and reaches b(boolean).
     */
    public void b(boolean incoming) {
        this.incoming = incoming;
    }

    /**
     * d(int) writes duration and d(Date) writes startDate; only the argument type decides which
     * one runs.
     */
    public void d(int duration) {
        this.duration = duration;
    }

    public void d(Date startTime) {
        this.startDate = startTime;
    }

    public void e(int type) {
        this.type = type;
    }

    public void e(Date endTime) {
        this.endDate = endTime;
    }

    public void f(int state) {
        this.state = state;
    }

    public void f(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String k() {
        return this.id;
    }

    public String l() {
        return this.name;
    }

    /**
     * Returns the list raw; getParticipants hands it back under its ParticipantRecord type.
     */
    public RealmList m() {
        return this.participants;
    }

    public boolean n() {
        return this.incoming;
    }

    public int o() {
        return this.duration;
    }

    public int p() {
        return this.type;
    }

    public int q() {
        return this.state;
    }

    public Date r() {
        return this.startDate;
    }

    public Date s() {
        return this.endDate;
    }

    public Date t() {
        return this.createdAt;
    }

    public Boolean u() {
        return this.answered;
    }

    /**
     * From here on, apart from the date aliases, fields are accessed directly rather than through
     * the short accessors.
     */
    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public boolean getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public int getHistoryType() {
        return historyType;
    }

    public void setHistoryType(int historyType) {
        this.historyType = historyType;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getHistoryStatus() {
        return historyStatus;
    }

    public void setHistoryStatus(int historyStatus) {
        this.historyStatus = historyStatus;
    }

    /**
     * Alias of getStartTime; both read startDate through r().
     */
    public Date getStartDate() {
        return r();
    }

    public void setStartDate(Date startDate) {
        d(startDate);
    }

    public Date getEndDate() {
        return s();
    }

    public void setEndDate(Date endDate) {
        e(endDate);
    }

    /**
     * ringDate is a separate field from startDate and has no alias.
     */
    public Date getRingDate() {
        return ringDate;
    }

    public void setRingDate(Date ringDate) {
        this.ringDate = ringDate;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }
}

/*
 * Data holder for one history entry, a call or a file as HistoryType allows, with its
 * conversation, participants, outcome and ring, start and end dates. The getters and setters move
 * values in and out with no checks, and Jackson annotations fix the JSON names of the two flag
 * fields.
 */
package im.ananse.sdk.ui.messages;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import im.ananse.sdk.ui.api.Item;

import java.util.Date;
import java.util.List;

public class HistoryItem implements Item{
    protected CallType callType;
    protected String conversationId;
    protected Date endDate;
    protected SendResult historyStatus;
    protected HistoryType historyType;
    protected String id;
    @JsonProperty("isGroup")
    protected boolean isGroup;
    /**
     * Follows the same pattern as isGroup, keyed isRead. The boxed Boolean also lets the read
     * state be null, and getRead returns it as is.
     */
    @JsonProperty("isRead")
    protected Boolean isRead;
    protected List<String> participantIds;
    protected Date ringDate;
    protected Date startDate;

    public CallType getCallType() {
        return callType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public Date getEndDate() {
        return endDate;
    }

    public SendResult getHistoryStatus() {
        return historyStatus;
    }

    public HistoryType getHistoryType() {
        return historyType;
    }

    public String getId() {
        return id;
    }

    public List<String> getParticipantIds() {
        return participantIds;
    }

    @JsonIgnore
    public Boolean getRead() {
        return isRead;
    }

    public Date getRingDate() {
        return ringDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    @JsonIgnore
    public boolean isGroup() {
        return isGroup;
    }

    public void setCallType(CallType callType) {
        this.callType = callType;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @JsonIgnore
    public void setGroup(boolean group) {
        isGroup = group;
    }

    public void setHistoryStatus(SendResult historyStatus) {
        this.historyStatus = historyStatus;
    }

    public void setHistoryType(HistoryType historyType) {
        this.historyType = historyType;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getParticipantIds.
     */
    public void setParticipantIds(List<String> participantIds) {
        this.participantIds = participantIds;
    }

    @JsonIgnore
    public void setRead(Boolean read) {
        isRead = read;
    }

    public void setRingDate(Date ringDate) {
        this.ringDate = ringDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}

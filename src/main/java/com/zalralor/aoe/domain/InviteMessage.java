package com.zalralor.aoe.domain;

/**
 * A friend invitation kept in the local invite store. id is the local row id, requestId the
 * server's request id, fromId the proposer's user id.
 */
public class InviteMessage {
    private int id;
    private String fromId;
    private String fromName;
    private String fromAvatar;
    private String reason;
    private String requestId;
    private InviteMesageStatus status;
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public InviteMesageStatus getStatus() {
        return status;
    }

    public void setStatus(InviteMesageStatus status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Stored by ordinal: keep the order.
     */
    public enum InviteMesageStatus {
        /** received an invitation, not answered yet */
        BEINVITEED,
        /** the received invitation was accepted */
        BEAGREED
    }
}

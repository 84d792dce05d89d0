/*
 * A serializable audit record that owns its property entries and points to its executor. The id is
 * pushed down into the entries whenever it is set, and the entries list is kept non-null by both
 * the field initializer and setAuditEntries, so callers can iterate without a null check.
 */
package com.ralnoro.svcs.audit.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One audited action: who did what to which object, when, with its property entries and the
 * executor that performed it.
 */
public class Audit implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private boolean actionSucceeded;
    private String actionType;
    private String objectType;
    private String objectId;
    private String userId;
    private String sessionId;
    private Date timestamp;
    private long transactionId;
    private String correlationId;
    private String auditInfo;
    /**
     * Starts empty rather than null; getAuditEntries hands out this live list, so entries added
     * through it belong to the audit.
     */
    private List<AuditEntry> auditEntries = new ArrayList<AuditEntry>();
    /**
     * Unlike the entries, this may be null until set.
     */
    private ActionExecutor actionExecutor;

    public long getId() {
        return id;
    }

    /**
     * Sets the identifier of this audit and of each of its entries.
     *
     * @param id the audit identifier.
     */
    public void setId(long id) {
        // Only entries present at the time of the call receive the id: with two entries and
        // setId(7) both get auditId 7, but an entry added afterwards keeps 0 until setId runs
        // again.
        this.id = id;
        for (AuditEntry entry : auditEntries) {
            entry.setAuditId(id);
        }
    }

    public boolean isActionSucceeded() {
        return actionSucceeded;
    }

    public void setActionSucceeded(boolean actionSucceeded) {
        this.actionSucceeded = actionSucceeded;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public String getAuditInfo() {
        return auditInfo;
    }

    public void setAuditInfo(String auditInfo) {
        this.auditInfo = auditInfo;
    }

    /**
     * @return the entries of this audit, never null.
     */
    public List<AuditEntry> getAuditEntries() {
        return auditEntries;
    }

    public void setAuditEntries(List<AuditEntry> auditEntries) {
        // A null argument becomes a new empty list; any other list is kept as given, so later
        // changes to it show through this audit. Entries keep whatever auditId they carried until
        // setId is called.
        this.auditEntries = (null == auditEntries ? new ArrayList<AuditEntry>() : auditEntries);
    }

    public ActionExecutor getActionExecutor() {
        return actionExecutor;
    }

    public void setActionExecutor(ActionExecutor actionExecutor) {
        this.actionExecutor = actionExecutor;
    }
}

/*
 * Adapts a client Audit for the database mapping layer. Most getters and setters read and write
 * the wrapped Audit, while the type ids, the executor details and the total item count live only
 * in this object. The wrapped Audit is fixed at construction and shared, so each delegating setter
 * also changes the caller's Audit. Reading the entries also prunes them.
 */
package com.ralnoro.svcs.audit.dao;

import com.ralnoro.svcs.audit.client.Audit;
import com.ralnoro.svcs.audit.client.AuditEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class to bind audit data to the DB.
 */
public class AuditData {
	/**
	 * Never reassigned. A null passed to the one-argument constructor makes every delegating
	 * method throw NullPointerException.
	 */
	private final Audit audit;
	private long objectTypeId;
	private long actionTypeId;
	private String actionExecutorName;
	private String actionExecutorType;
	private String actionExecutorVersion;
	/**
	 * Boxed, so it stays null until setTotalItems is called, and getTotalItems returns null until
	 * then.
	 */
	private Long totalItems;

	public AuditData() {
		this.audit = new Audit();
	}
	
	/**
	 * Keeps the given reference rather than a copy.
	 */
	public AuditData(Audit audit) {
		this.audit = audit;
	}

	public Audit getAudit() {
		return audit;
	}

	public long getObjectTypeId() {
		return this.objectTypeId;
	}

	public void setObjectTypeId(long id) {
		this.objectTypeId = id;
	}

	public boolean isActionSucceeded() {
		return audit.isActionSucceeded();
	}

	public void setActionSucceeded(boolean actionSucceeded) {
		audit.setActionSucceeded(actionSucceeded);
	}

	public long getActionTypeId() {
		return this.actionTypeId;
	}

	public void setActionTypeId(long actionTypeId) {
		this.actionTypeId = actionTypeId;
	}

	public void setActionType(String actionType) {
		audit.setActionType(actionType);
	}

	public void setAuditEntries(List<AuditEntry> auditEntries) {
		audit.setAuditEntries(auditEntries);
	}

	public void setId(long id) {
		audit.setId(id);
	}

	public void setObjectId(String objectId) {
		audit.setObjectId(objectId);
	}

	public void setObjectType(String objectType) {
		audit.setObjectType(objectType);
	}

	public void setSessionId(String sessionId) {
		audit.setSessionId(sessionId);
	}

	public void setTimestamp(Date timestamp) {
		audit.setTimestamp(timestamp);
	}

	public void setTransactionId(long transactionId) {
		audit.setTransactionId(transactionId);
	}

	public void setUserId(String userId) {
		audit.setUserId(userId);
	}

	public String getActionType() {
		return audit.getActionType();
	}

	/**
	 * Drops each entry whose property name is null or the literal text "null", then stores the
	 * pruned list back into the Audit. This getter therefore changes state, and later calls see
	 * the shorter list. For example, names "a", null and "null" leave only "a". A null or empty
	 * list is returned untouched. An entry that is itself null throws when its name is read.
	 */
	public List<AuditEntry> getAuditEntries() {
		List<AuditEntry> entries = audit.getAuditEntries();
		if (null != entries && !entries.isEmpty()) {
			List<AuditEntry> checkedEntries = new ArrayList<AuditEntry>();
			for (AuditEntry entry : entries) {
				if (entry.getPropertyName() != null && !entry.getPropertyName().equals("null"))
					checkedEntries.add(entry);
			}
			audit.setAuditEntries(checkedEntries);
		}
		return audit.getAuditEntries();
	}

	public long getId() {
		return audit.getId();
	}

	public String getObjectId() {
		return audit.getObjectId();
	}

	public String getObjectType() {
		return audit.getObjectType();
	}

	public String getSessionId() {
		return audit.getSessionId();
	}

	public Date getTimestamp() {
		return audit.getTimestamp();
	}

	public long getTransactionId() {
		return audit.getTransactionId();
	}

	public String getUserId() {
		return audit.getUserId();
	}

	public String getCorrelationId() {
		return audit.getCorrelationId();
	}

	public void setCorrelationId(String correlationId) {
		audit.setCorrelationId(correlationId);
	}

	public String getAuditInfo() {
		return audit.getAuditInfo();
	}

	public void setAuditInfo(String auditInfo) {
		audit.setAuditInfo(auditInfo);
	}

	public String getActionExecutorName() {
		return actionExecutorName;
	}

	public void setActionExecutorName(String actionExecutorName) {
		this.actionExecutorName = actionExecutorName;
	}

	public String getActionExecutorType() {
		return actionExecutorType;
	}

	public void setActionExecutorType(String actionExecutorType) {
		this.actionExecutorType = actionExecutorType;
	}

	public String getActionExecutorVersion() {
		return actionExecutorVersion;
	}

	public void setActionExecutorVersion(String actionExecutorVersion) {
		this.actionExecutorVersion = actionExecutorVersion;
	}

	public void setTotalItems(final long total) {
		totalItems = total;
	}

	public Long getTotalItems() {
		return totalItems;
	}

	/**
	 * Leaves out totalItems.
	 */
	@Override
	public String toString() {
		return "AuditData [audit=" + audit + ", objectTypeId=" + objectTypeId + ", actionTypeId=" + actionTypeId
				+ ", actionExecutorName=" + actionExecutorName + ", actionExecutorType=" + actionExecutorType
				+ ", actionExecutorVersion=" + actionExecutorVersion + "]";
	}

}

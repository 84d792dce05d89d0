package com.ralnoro.svcs.audit.dao;

import java.util.Date;
import java.util.List;

/**
 * Archival DAO interface to handle audit and entry creation and retrieval.
 */
public interface AuditArchivalDao {
	/**
	 * Get all audit rules.
	 * 
	 * @return all audit archive rules
	 */
	public List<AuditArchiveRule> getRules();

	/**
	 * Inserts an audit record and its entries into the archive, returning the id assigned to the
	 * audit record.
	 */
	public long create(AuditData record);

	/**
	 * Returns the number of audit records held in the archive.
	 */
	public int count();

	public long createRule(AuditArchiveRule ar);

	public void deleteRule(long auditArchiveRuleID);

	/**
	 * Deletes every archive rule whose id appears in the list.
	 */
	void deleteRules(List<Long> auditArchiveRuleIds);

	void deleteAudit(long auditID);

	void deleteAudits(List<Long> ids);

	/**
	 * Deletes all Audits for the specified user.
	 * 
	 * @param userId the user id for which to remove audits
	 */
	public void deleteAuditsForUser(String userId);

	/**
	 * Delete the audit entries belonging to all audits of the specified user.
	 * 
	 * @param userId the user id for which to remove audit entries
	 */
	public void deleteAuditEntriesForUser(String userId);

	/**
	 * Obtain all the object type/action type pairs identified in audit records
	 * within the specified time range.
	 * <p>
	 * If fromDate is null, no lower bound is passed to the query. If toDate is
	 * null, no upper bound is passed to the query.
	 * 
	 * @param fromDate low end of time range
	 * @param toDate   high end of time range
	 * @return all the object type/action type pairs identified in audit records
	 * 	within the specified time range
	 */
	List<AuditArchiveRule> getDistinctObjectActionTypes(Date fromDate, Date toDate);
}

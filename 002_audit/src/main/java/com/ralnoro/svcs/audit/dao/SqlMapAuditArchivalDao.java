/*
 * Implements the archival DAO with MyBatis statements in the AuditArchive namespace. Each method
 * makes one call on the session from the support superclass, except create, which inserts the
 * audit and then one row per entry. Single values go to the statement directly, while user and
 * date filters go in a map keyed by the names the statements expect.
 */
package com.ralnoro.svcs.audit.dao;

import com.ralnoro.svcs.audit.client.AuditEntry;
import com.ralnoro.svcs.data.dao.mybatis.SQLSessionDAOSupport;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqlMapAuditArchivalDao extends SQLSessionDAOSupport implements AuditArchivalDao {

	/**
	 * Inserts an audit record together with its audit entries.
	 */
	@Override
	public long create(final AuditData record) {
		// The audit row goes in before its entries. The entries come from getAuditEntries, so any
		// entry with a null or "null" property name is pruned and never inserted. The record must
		// hold a non-null entry list, and an empty list inserts only the audit.
		this.getSqlSession().insert("AuditArchive.addAudit", record);

		// now add the audit entries to the db with the id of the audit from above.
		for (AuditEntry entry : record.getAuditEntries()) {
			this.getSqlSession().insert("AuditArchive.addAuditEntry", entry);
		}
		// Returns whatever id the record holds after the insert statements have run.
		return record.getId();
	}

	@Override
	public List<AuditArchiveRule> getRules() {
		return this.getSqlSession().selectList("AuditArchive.getRules");
	}

	@Override
	public int count() {
		// Unboxes the selected Integer, so the statement must return a non-null value.
		return (Integer) this.getSqlSession().selectOne("AuditArchive.count");
	}

	@Override
	public long createRule(final AuditArchiveRule ar) {
		this.getSqlSession().insert("AuditArchive.addAuditArchiveRule", ar);
		// The id is read from the rule after the insert, as in create.
		return ar.getId();
	}

	@Override
	public void deleteRule(final long auditArchiveRuleID) {
		this.getSqlSession().delete("AuditArchive.deleteAuditArchiveRule", auditArchiveRuleID);
	}

	@Override
	public void deleteRules(final List<Long> auditArchiveRuleIds) {
		this.getSqlSession().delete("AuditArchive.deleteAuditArchiveRules", auditArchiveRuleIds);
	}

	@Override
	public void deleteAudit(final long auditID) {
		this.getSqlSession().delete("AuditArchive.deleteAudit", auditID);
	}

	@Override
	public void deleteAudits(final List<Long> ids) {
		this.getSqlSession().delete("AuditArchive.deleteAudits", ids);
	}

	@Override
	public void deleteAuditsForUser(final String userId) {
		final Map<String, Object> parameters = new HashMap<String, Object>(1);
		parameters.put("userId", userId);
		this.getSqlSession().delete("AuditArchive.deleteAuditsForUser", parameters);
	}

	@Override
	public void deleteAuditEntriesForUser(final String userId) {
		final Map<String, Object> parameters = new HashMap<String, Object>(1);
		parameters.put("userId", userId);
		this.getSqlSession().delete("AuditArchive.deleteAuditEntriesForUser", parameters);
	}

	@Override
	public List<AuditArchiveRule> getDistinctObjectActionTypes(final Date fromDate, final Date toDate) {
		// A null date is left out of the map, so the key is absent rather than mapped to null.
		final Map<String, Object> parameters = new HashMap<String, Object>(2);
		if (null != fromDate) {
			parameters.put("fromDate", fromDate);
		}
		if (null != toDate) {
			parameters.put("toDate", toDate);
		}
		return this.getSqlSession().selectList("AuditArchive.getDistinctObjectActionTypes", parameters);
	}

}

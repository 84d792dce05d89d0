/*
 * Declares lookups of recorded audits, each filtering by action type, object, object types, user
 * or session, several paired with a variant bounded by from and to dates. Only getAuditRecord
 * returns a single Audit; every other method returns a list.
 */
package com.ralnoro.svcs.audit.client;

import java.util.Date;
import java.util.List;

/**
 * Audit history by action, object, object type, user and session.
 */
public interface AuditReporterInterface {

    List<Audit> getActionHistory(String actionType);

    List<Audit> getActionHistoryForTimeRange(String actionType, Date from, Date to);

    /**
     * Takes the identifier that AuditRecorderInterface.log returns for a recorded audit.
     */
    Audit getAuditRecord(long id);

    /**
     * Object lookups take the id and the type as a pair, matching the objectId and objectType
     * fields of Audit.
     */
    List<Audit> getObjectHistory(String objectId, String objectType);

    List<Audit> getObjectHistoryByAction(String objectId, String objectType, String actionType);

    List<Audit> getObjectHistoryForTimeRange(String objectId, String objectType, Date from, Date to);

    List<Audit> getObjectTypesHistory(List<String> objectTypes);

    List<Audit> getObjectTypesHistoryForTimeRange(List<String> objectTypes, Date from, Date to);

    List<Audit> getUserHistory(String userId);

    List<Audit> getUserHistoryForAction(String userId, String actionType);

    List<Audit> getUserHistoryForObject(String userId, String objectId, String objectType);

    List<Audit> getUserHistoryForObjectForTimeRange(String userId, String objectId, String objectType, Date from, Date to);

    List<Audit> getUserHistoryForTimeRange(String userId, Date from, Date to);

    List<Audit> getSessionHistory(String sessionId);
}

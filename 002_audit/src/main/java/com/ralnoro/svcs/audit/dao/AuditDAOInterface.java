package com.ralnoro.svcs.audit.dao;

import com.ralnoro.svcs.audit.client.AuditSearchCriteria;
import com.ralnoro.svcs.audit.client.AuditSortCriteria;

import java.util.Date;
import java.util.List;

/**
 * Lookup, count and delete operations over audit records, with object and action types passed as
 * numeric ids and timestamp ranges passed as Date bounds.
 */
public interface AuditDAOInterface {
	/**
	 * Inserts an audit record.
	 * 
	 * @param audit the audit record to insert
	 * @return the audit id of the inserted audit
	 */
	public long create(AuditData audit);

	/**
	 * Inserts a batch of audit records and returns an int count for the batch rather than the ids
	 * of the new records.
	 */
	public int create(List<AuditData> audit);

	/**
	 * Find an audit record by it's primary key.
	 * 
	 * @param id The primary key (audit id) to look for.
	 * @return The Audit object found
	 */
	public AuditData findByPrimaryKey(long id);

	/**
	 * Finds audit records for a user.
	 * 
	 * @param userId The user id to match records for
	 * @return The List of Audit objects
	 */
	public List<AuditData> findByUser(String userId);

	/**
	 * Finds an audit record for a user within a timestamp range.
	 * 
	 * @param userId        The user id to match records for
	 * @param timeStampMin  The minimum timestamp of the range
	 * @param timeStampMax  The maximum timestamp of the range
	 * @return The List of Audit objects
	 */
	public List<AuditData> findByUserAndTimestampRange(String userId, Date timeStampMin, Date timeStampMax);

	/**
	 * Finds an audit record for a user for a specific action type.
	 * 
	 * @param userId       The user to match records for
	 * @param actionTypeId The id of the action type to filter by
	 * @return The List of Audit objects
	 */
	public List<AuditData> findByUserAndAction(String userId, long actionTypeId);

	/**
	 * Finds an audit record for a user, object id and object type.
	 * 
	 * @param userId The user id to match records for
	 * @param objectId The object id to match records for
	 * @param objectTypeId The id of the object type to filter by
	 * @return The List of Audit objects
	 */
	public List<AuditData> findByUserObjectIdAndType(String userId, String objectId, long objectTypeId);

	/**
	 * Finds audit records for a specific action type.
	 * 
	 * @param actionTypeId The id of the action type to filter by
	 * @return The List of Audit objects
	 */
	public List<AuditData> findByAction(long actionTypeId);

	/**
	 * Finds audit records by object type and action type.
	 * 
	 * @param objectTypeId The primary key of the object type to match records for
	 * @param actionTypeId The id of the action type to filter by
	 * @return The List of Audit objects
	 */
	public List<AuditData> findByObjectTypeAndAction(long objectTypeId, long actionTypeId);

	/**
	 * Deletes audit record.
	 * 
	 * @param id The id of the audit record to delete.
	 */
	public void delete(long id);

	/**
	 * Finds all audit records for the specified object type.
	 * 
	 * @param objectTypeId the object type id for which to find audits
	 * @return List of AuditData objects
	 */
	public List<AuditData> findByObjectType(long objectTypeId);

	/**
	 * Finds audit records of one action type whose timestamps lie between the given bounds.
	 */
	public List<AuditData> findByActionAndTimestampRange(long actionTypeID, Date timeStampMin, Date timeStampMax);

	/**
	 * Finds audit records for one object id of the given object type, across all users and
	 * actions.
	 */
	public List<AuditData> findByObjectIdAndType(String objectId, long objectTypeId);

	/**
	 * Returns audit records with the specified object Id and type in the specified
	 * timestamp range.
	 * 
	 * @param objectIdIn    The object id to match records for
	 * @param objectTypeId  The object type id for which to filter audits
	 * @param timeStampMin  The minimum timestamp of the range
	 * @param timeStampMax  The maximum timestamp of the range
	 * @return the audit records matching the objectIdIn and type in the timestamp
	 *         range
	 */
	public List<AuditData> findByObjectIdTypeAndTimestampRange(String objectIdIn, long objectTypeId,
			Date timeStampMin, Date timeStampMax);

	/**
	 * Finds audit records for one object id and object type that carry the given action type.
	 */
	public List<AuditData> findByObjectIdTypeAndAction(String objectId, long objectTypeId, long actionTypeID);

	/**
	 * Finds audit records whose object type id is any id in the list.
	 */
	public List<AuditData> findByObjectTypes(List<Long> archivedObjectTypes);

	/**
	 * Same as findByObjectTypes, limited to the given timestamp range.
	 */
	public List<AuditData> findByObjectTypesAndTimestampRange(List<Long> archivedObjectTypes, Date effectiveFromDate,
			Date timeStampMax);

	/**
	 * Finds audit records matching object id, user and object type within the timestamp range.
	 */
	public List<AuditData> findByObjectIdTypeUserAndTimestampRange(String objectIdIn, String userIdIn,
			long objectTypeId, Date timeStampMin, Date timeStampMax);

	/**
	 * Finds the audit records for the specified user and action type.
	 * 
	 * @param userId       for user for which to get audits
	 * @param actionTypeID for which to get for specified user
	 * @return List of AuditData
	 */
	public List<AuditData> findActionByUser(long actionTypeID, String userId);

	/**
	 * Finds the audit records for the specified user and action type between a
	 * specified date range.
	 * 
	 * @param userId       for user for which to get audits
	 * @param actionTypeID for which to get for specified user
	 * @param timeStampMin the minimum timestamp of the range of interest
	 * @param timeStampMax the maximum timestamp of the range of interest
	 * @return List of AuditData
	 */
	public List<AuditData> findActionByUserForDateRange(long actionTypeID, String userId, Date timeStampMin,
			Date timeStampMax);

	/**
	 * Finds the audit records for a specified action type for the specified
	 * resource type by user.
	 * 
	 * @param actionTypeId   the action type id for which to filter the audits
	 * @param objectTypeId   the object type id for which to filter the audits
	 * @param userId         the user id for which to filter the audits
	 * @return List of AuditData
	 */
	public List<AuditData> findActionsOnObjectTypeByUser(long actionTypeId, long objectTypeId, String userId);

	/**
	 * Finds the audit records for a specified action type for the specified
	 * resource type by user between a specified date range.
	 * 
	 * @param actionTypeId   the action type id for which to filter the audits
	 * @param objectTypeId   the object type id for which to filter the audits
	 * @param userId         the user id for which to filter the audits
	 * @param timeStampMin   the minimum timestamp of the range of interest
	 * @param timeStampMax   the maximum timestamp of the range of interest
	 * @return List of AuditData
	 */
	public List<AuditData> findActionsOnObjectTypeByUserForDateRange(long actionTypeId, long objectTypeId,
			String userId, Date timeStampMin, Date timeStampMax);

	/**
	 * Find the most recent record for the given action type for each user.
	 * 
	 * @param actionTypeId for which to limit the audits
	 * @return List of AuditData, each for the most recent record for a user
	 */
	public List<AuditData> findMostRecentActionByUsers(long actionTypeId);

	/**
	 * Find the most recent record for the given action type and object type for
	 * each user.
	 * 
	 * @param actionTypeId   for which to limit the audits
	 * @param objectTypeId   for which to limit the audits
	 * @return List of AuditData, each for the most recent record for a user
	 */
	public List<AuditData> findMostRecentActionOnObjectTypeByUsers(long actionTypeId, long objectTypeId);

	/**
	 * Finds the audit records belonging to the specified session.
	 * 
	 * @param sessionId sessionId to look for.
	 * @return List of AuditData
	 */
	public List<AuditData> findBySession(String sessionId);

	/**
	 * Finds the audit records of the specified type for the specified executor.
	 * 
	 * @param actionTypeId for which to query audit records
	 * @param executorName for which to query audit records
	 * @param executorType for which to query audit records
	 * @return List of AuditData
	 */
	public List<AuditData> findActionByAuditEntry(long actionTypeId, String executorName, String executorType);

	/**
	 * Finds the audit records of the specified type for the specified executor
	 * between the specified date range.
	 * 
	 * @param actionTypeId for which to query audit records
	 * @param executorName for which to query audit records
	 * @param executorType for which to query audit records
	 * @param timeStampMin the minimum timestamp of the range of interest
	 * @param timeStampMax the maximum timestamp of the range of interest
	 * @return List of AuditData
	 */
	public List<AuditData> findActionByAuditEntryForDateRange(long actionTypeId, String executorName,
			String executorType, Date timeStampMin, Date timeStampMax);

	/**
	 * Finds the number of audit records for the specified action type.
	 * 
	 * @param actionTypeId the action type id for which to filter the audits
	 * @return the number of audit records for the specified action type
	 */
	public Integer findActionCount(long actionTypeId);

	/**
	 * Finds the number of audit records for the specified action type within a date
	 * range.
	 * 
	 * @param actionTypeId the action type id for which to filter the audits
	 * @param timeStampMin the minimum timestamp of the range of interest
	 * @param timeStampMax the maximum timestamp of the range of interest
	 * @return the number of audit records for the specified action type
	 */
	public Integer findActionCountByDateRange(long actionTypeId, Date timeStampMin, Date timeStampMax);

	/**
	 * Finds the number of failed audit records for the specified action type by
	 * all users.
	 * 
	 * @param actionTypeId the action type id for which to filter the audits
	 * @return the number of failed audit records
	 */
	public Integer findFailedActionCount(long actionTypeId);

	/**
	 * Finds the number of failed audit records for the specified action type by
	 * all users within a specified date range.
	 * 
	 * @param actionTypeId the action type id for which to filter the audits
	 * @param timeStampMin the minimum timestamp of the range of interest
	 * @param timeStampMax the maximum timestamp of the range of interest
	 * @return the number of failed audit records
	 */
	public Integer findFailedActionCountByDateRange(long actionTypeId, Date timeStampMin, Date timeStampMax);

	/**
	 * Finds the number of audit records for the executor of the specified action
	 * for the specified executor.
	 * 
	 * @param actionTypeId the action type id for which to filter the audits
	 * @return the number of matching audit records
	 */
	public Integer findActionCountByAuditEntry(long actionTypeId, String executorName, String executorType);

	/**
	 * Finds the number of audit records for the executor of the specified action
	 * for the specified executor within a specified date range.
	 * 
	 * @param actionTypeId   the action type id for which to filter the audits
	 * @param timeStampMin   the minimum timestamp of the range of interest
	 * @param timeStampMax   the maximum timestamp of the range of interest
	 * @return the number of matching audit records
	 */
	public Integer findActionCountByAuditEntryForDateRange(long actionTypeId, String executorName,
			String executorType, Date timeStampMin, Date timeStampMax);

	/**
	 * Finds the number of audit records for the specified action or any action when
	 * the specified audit entry is the executor of that action.
	 * 
	 * @param actionTypeId for which to filter the audits
	 * @param executorName for which to match records
	 * @return the number of matching audit records
	 */
	public Integer findActionCountByAuditEntrySum(long actionTypeId, String executorName);

	/**
	 * Finds the number of audit records for the specified action or any action when
	 * the specified audit entry is the executor of that action in the specified
	 * date range.
	 * 
	 * @param actionTypeId for which to filter the audits
	 * @param executorName for which to filter the audits
	 * @param timeStampMin the minimum timestamp of the range of interest
	 * @param timeStampMax the maximum timestamp of the range of interest
	 * @return the number of matching audit records
	 */
	public Integer findActionCountByAuditEntrySumForDateRange(long actionTypeId, String executorName,
			Date timeStampMin, Date timeStampMax);

	/**
	 * Finds the total number of unique users with at least one audit record in the
	 * system.
	 * 
	 * @return the total number of unique users with at least one audit record in
	 *         the system
	 */
	public Integer findTotalNumberOfUsers();

	/**
	 * Finds the total number of unique users with at least one audit record in the
	 * system within a specified date range.
	 * 
	 * @param timeStampMin   the minimum timestamp of the range of interest
	 * @param timeStampMax   the maximum timestamp of the range of interest
	 * @return the total number of unique users with at least one audit record in
	 *         the system
	 */
	public Integer findTotalNumberOfUsers(Date timeStampMin, Date timeStampMax);

	/**
	 * Perform a search and collect the total number of audits matching the search
	 * criteria and set it as part of the returned audit records.
	 * 
	 * @param sc the audit search criteria.
	 * @param sa the audit sort criteria.
	 */
	public List<AuditData> countedSearch(AuditSearchCriteria sc, AuditSortCriteria sa);

	/**
	 * Delete all audits specified in the list.
	 * 
	 * @param ids list of audits to be deleted
	 * @return total number of audits deleted
	 */
	public int deleteAudits(List<Long> ids);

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
	 * Counts records matching both type ids in the range; returns long, while the other counts
	 * here return Integer.
	 */
	public long countByObjectTypeIdAndActionTypeIdAndTimestampRange(long objectTypeId, long actionTypeId,
			Date timeStampMin, Date timeStampMax);

	/**
	 * Returns one page of the records counted by the method above; startIndex is where the page
	 * begins and count is how many records it holds.
	 */
	public List<AuditData> findByObjectTypeActionTimestamp(long objectTypeId, long actionTypeId, Date timeStampMin,
			Date timeStampMax, long startIndex, long count);

	/**
	 * Retrieves the audit summary data of all audits.
	 * 
	 * @return the audit summary data representing all audits.
	 */
	public AuditSummaryData getAuditSummary();

	/**
	 * Returns each object type and action type pair seen in the range, carried in AuditArchiveRule
	 * objects.
	 */
	List<AuditArchiveRule> getDistinctObjectActionTypes(Date effectiveFromDate, Date timeStampMax);
}

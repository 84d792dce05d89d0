package com.ralnoro.svcs.audit.dao;

import com.ralnoro.svcs.audit.client.AuditEntry;
import com.ralnoro.svcs.audit.client.AuditField;
import com.ralnoro.svcs.audit.client.AuditSearchCriteria;
import com.ralnoro.svcs.audit.client.AuditSortCriteria;
import com.ralnoro.svcs.audit.client.AuditableAction;
import com.ralnoro.svcs.audit.client.SortedAuditField;
import com.ralnoro.svcs.data.dao.mybatis.SQLSessionDAOSupport;
import com.ralnoro.svcs.data.vendor.DatabaseVendor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * SqlMapAuditDAO is an implementation of AuditDAOInterface backed by MyBatis SQL sessions.
 */
public class SqlMapAuditDAO extends SQLSessionDAOSupport implements
    AuditDAOInterface {
    /**
     * All audit DAO logging goes to this shared category name rather than one named after this
     * class.
     */
    private static final Logger LOGGER = Logger.getLogger("com.ralnoro.svcs.audit");

    private static final String PARAM_ACTIONTYPE = "actionType";
    static final String PARAM_ACTIONTYPEID = "actionTypeId";
    static final String PARAM_DIALECT = "dialect";
    private static final String PARAM_OFFSET = "offset";
    private static final String PARAM_LIMIT = "limit";
    private static final String PARAM_NEWVALUE = "newValue";
    private static final String PARAM_OBJECTID = "objectId";
    private static final String PARAM_OBJECTTYPE = "objectType";
    private static final String PARAM_OBJECTTYPEID = "objectTypeId";
    private static final String PARAM_OBJECTTYPES = "objectTypes";
    private static final String PARAM_PROPERTY = "property";
    private static final String PARAM_USERID = "userId";

    static final String PARAM_FROMDATE = "fromDate";

    static final String PARAM_TODATE = "toDate";

    /**
     * Largest number of ids sent to one "Audit.deleteAudits" statement; setBatchSize can change
     * it.
     */
    private static final int DEFAULT_BATCH_SIZE = 100;

    private int _batchSize = DEFAULT_BATCH_SIZE;

    /**
     * Filled on first use from the database vendor's protocol and reused for every later query.
     */
    private String _dialect;

    /**
     * Every call returns a new map that holds only the dialect, so callers may add their own keys
     * freely. The dialect is looked up once and cached. If no vendor is available, or it reports
     * no protocol, this throws IllegalStateException and no query runs.
     */
    private Map<String, Object> initSQLMapParameters() {
        if (null == _dialect) {
            DatabaseVendor databaseVendor = getDatabaseVendor();
            if (null != databaseVendor) {
                _dialect = databaseVendor.getProtocol();
            }

            if (null == _dialect) {
                String msg = "Unable to determine database dialect.";
                LOGGER.error(msg);
                throw new IllegalStateException(msg);
            }
        }
        Map<String,Object> parameters = new HashMap<String,Object>();
        parameters.put(PARAM_DIALECT, _dialect);

        return parameters;
    }

    /**
     * Sets the size of the batch used to delete audits.
     *
     * @param batchSize must be greater than zero
     */
    public void setBatchSize(int batchSize) {
        // Zero is rejected because deleteAudits divides by the batch size. Negative values are
        // rejected as well.
        if (batchSize < 1) {
            throw new IllegalArgumentException(
                "The batch size must be greater than zero.");
        }
        _batchSize = batchSize;
    }

    /**
     * Returns the size of the batch used to delete audits.
     *
     * @return the size of the batch when multiple audits are deleted.
     */
    public int getBatchSize() {
        return _batchSize;
    }

    /**
     * Inserts audit object into the database and then inserts each of the AuditEntries
     * associated with the audit object. If the timestamp is not set, the system will
     * set it to the current time.
     */
    public long create(AuditData audit) {
        if (null == audit.getTimestamp()) {
            audit.setTimestamp(new Date());
        }

        setUserIdIfNull(audit);

        // The audit row is written before its entries. The returned id is read only after this
        // insert.
        getSqlSession().insert("Audit.addAudit", audit);

        // The list must not be null. An empty list inserts only the audit row.
        if (!audit.getAuditEntries().isEmpty()) {
            for (AuditEntry entry : audit.getAuditEntries()) {
                getSqlSession().insert("Audit.addAuditEntry", entry);
            }
        }

        return audit.getId();
    }

    /**
     * {@inheritDoc}
     */
    public int create(List<AuditData> audits) {
        for(AuditData audit : audits) {
            create(audit);
        }
        return audits.size();
    }

    /**
     * A null user id is stored as the literal "Unknown" and logged as a warning, so the insert
     * still goes ahead.
     */
    private void setUserIdIfNull(AuditData audit) {
        if (null == audit.getUserId()) {
            LOGGER.warn("Audit object supplied with null user ID, Audit ID: " + audit.getId());
            audit.setUserId("Unknown");
        }
    }

    /**
     * Finds the audit based on the supplied primary key.
     *
     * @param id is the primary key
     * @return the audit with the supplied primary key
     */
    public AuditData findByPrimaryKey(long id) {
        return (AuditData) getSqlSession().selectOne("Audit.findByPrimaryKey",
            id);
    }

    /**
     * Deletes an audit (and its associated audit entries) from the database.
     */
    public void delete(long id) {
        getSqlSession().delete("Audit.delete", Long.valueOf(id));
    }

    /**
     * Counts number of audits of a specific object and action type that occurred
     * during a date range.
     *
     * @param objectTypeId specific object type
     * @param actionTypeId specific action type
     * @param from date of the first relevant audit
     * @param to date of the last relevant audit
     * @return count of audits of the specific object and action types that occurred
     * during the date range.
     */
    public long countByObjectTypeIdAndActionTypeIdAndTimestampRange(
        long objectTypeId, long actionTypeId, Date from, Date to) {
        Map<String,Object> parameters = new HashMap<String,Object>(4);
        parameters.put(PARAM_OBJECTTYPEID, objectTypeId);
        parameters.put(PARAM_ACTIONTYPEID, actionTypeId);
        parameters.put(PARAM_TODATE, to);
        parameters.put(PARAM_FROMDATE, from);
        // The query must return a value, because a null result would fail when it is unboxed.
        Long count = (Long) getSqlSession().selectOne(
            "Audit.countByObjectTypeIdAndActionTypeIdAndTimestampRange",
            parameters);
        return count.longValue();
    }

    /**
     * Deletes all the audits with the ids in the list from the database.
     *
     * @param ids is a list of all the audits to delete
     * @return number of audits that were actually deleted
     */
    public int deleteAudits(List<Long> ids) {
        int rowCount = 0;
        int numIDs = ids.size();
        // An empty list returns 0 without touching the database.
        if (0 == numIDs) {
            return rowCount;
        }
        // Capping the batch at the list size means a short list goes out as a single batch with no
        // remainder. For example, 30 ids with a batch size of 100 give batchSize 30, numBatches 1
        // and numExtra 0.
        int batchSize = Math.min(numIDs, _batchSize);
        int numExtra = numIDs % batchSize;
        int numBatches = numIDs / batchSize;
        int fromIndex = 0;
        int toIndex = 0;

        for (int i = 0; i < numBatches; i++) {
            toIndex += batchSize;
            // subList is a view of the caller's list, so that list must not change while the loop
            // runs.
            List<Long> batchList = ids.subList(fromIndex, toIndex);
            rowCount += getSqlSession().delete("Audit.deleteAudits",
                (Object) batchList);
            fromIndex = toIndex;
        }

        // The remainder starts where the last full batch ended, so every id is sent exactly once.
        if (0 < numExtra) {
            toIndex += numExtra;
            List<Long> batchList = ids.subList(fromIndex, toIndex);
            rowCount += getSqlSession().delete("Audit.deleteAudits",
                (Object) batchList);
        }

        return rowCount;
    }

    /**
     * Deletes all the audits for a user with the provided userId.
     */
    public void deleteAuditsForUser(String userId) {
        Map<String,Object> parameters = new HashMap<String,Object>(1);
        parameters.put(PARAM_USERID, userId);
        getSqlSession().delete("Audit.deleteAuditsForUser", parameters);
    }

    /**
     * Deletes all the audit entries for a user with the provided userId.
     */
    public void deleteAuditEntriesForUser(String userId) {
        Map<String,Object> parameters = new HashMap<String,Object>(1);
        parameters.put(PARAM_USERID, userId);
        getSqlSession().delete("Audit.deleteAuditEntriesForUser", parameters);
    }

    /**
     * Finds all the audits for a specific user.
     *
     * @param user the user whose audits we want to view
     * @return a list of all the users audits
     */
    public List<AuditData> findByUser(String user) {
        return getSqlSession().selectList("Audit.findByUser",
            user);
    }

    /**
     * Calls the database query for finding audits for a specific user within a
     * given date range
     *
     * @param userId The user
     * @param from The earliest Date
     * @param to The latest Date
     * @return a list containing all audits within the given parameters
     */
    public List<AuditData> findByUserAndTimestampRange(String userId,
        Date from, Date to) {

        Map<String,Object> parameters = new HashMap<String,Object>();
        parameters.put(PARAM_USERID, userId);
        parameters.put(PARAM_TODATE, to);
        parameters.put(PARAM_FROMDATE, from);

        List<AuditData> list = getSqlSession().selectList(
            "Audit.findByUserAndTimestampRange", parameters);
        // The rows are sorted oldest first here, in memory, whatever order the query returned them
        // in.
        sortListByTimestamp(list);
        return list;

    }

    /**
     * Sorts a List based on timestamp.
     *
     * @param list is the list that needs to be sorted.
     */
    private void sortListByTimestamp(List<AuditData> list) {
        // Every timestamp must be non-null, or compareTo throws NullPointerException.
        // Collections.sort is stable, so rows with equal timestamps keep the order the query
        // returned.
        Collections.sort(list, new Comparator<AuditData>() {
            public int compare(AuditData o1, AuditData o2) {
                Date o1Date = o1.getTimestamp();
                Date o2Date = o2.getTimestamp();
                return o1Date.compareTo(o2Date);
            }
        });
    }

    /**
     * This is the newest-first counterpart of sortListByTimestamp and has the same rule that
     * timestamps must be non-null.
     */
    private void sortListByTimestampDescending(List<AuditData> list) {
        Collections.sort(list, new Comparator<AuditData>() {
            @Override
            public int compare(AuditData o1, AuditData o2) {
                Date o1Date = o1.getTimestamp();
                Date o2Date = o2.getTimestamp();
                return o2Date.compareTo(o1Date);
            }
        });
    }

    /**
     * Finds all of the actions that were performed against any object by a user.
     *
     * @param userId is the id of the user performing the actions
     * @param actionTypeId is the type of action that was performed
     * @return a list of all the actions that were performed against any object by the
     * user.
     */
    public List<AuditData> findByUserAndAction(String userId, long actionTypeId) {
        Map<String,Object> parameters = new HashMap<String,Object>();
        parameters.put(PARAM_USERID, userId);
        parameters.put(PARAM_ACTIONTYPE, actionTypeId);
        return getSqlSession().selectList(
            "Audit.findByUserAndAction", parameters);
    }

    /**
     * Finds all the actions performed on an object of a particular type by a user.
     *
     * @param user is the id of the user performing the action against the object.
     * @param objectId is the id of the object
     * @param objectType is the type of the object
     * @return a list of all the actions that were ever performed on that object by the
     * user.
     */
    public List<AuditData> findByUserObjectIdAndType(String user,
        String objectId, long objectType) {
        Map<String,Object> parameters = new HashMap<String,Object>();
        parameters.put(PARAM_USERID, user);
        parameters.put(PARAM_OBJECTID, objectId);
        parameters.put(PARAM_OBJECTTYPEID, objectType);
        return getSqlSession().selectList(
            "Audit.findByUserObjectIdAndType", parameters);
    }

    /**
     * Finds all the audits of a particular action type.
     *
     * @param actionType is the type of the action that was performed against object.
     * @return a list of all the audits with that action type.
     */
    public List<AuditData> findByAction(long actionType) {
        return getSqlSession().selectList(
            "Audit.findByAction", actionType);
    }

    /**
     * Finds all the actions performed against an object of a particular type.
     *
     * @param objectType is the type of the object that was acted against.
     * @return a list of all the actions performed against objects of that type
     */
    public List<AuditData> findByObjectType(long objectType) {
        return getSqlSession().selectList(
            "Audit.findByObjectType", objectType);
    }

    /**
     * Finds all the actions of a particular type performed against an object of a particular type.
     *
     * @param objectType is the type of the object that was acted against.
     * @param actionTypeId is the type of the action that was performed.
     * @return a list of all the actions performed against objects of that type
     */
    @SuppressWarnings("unchecked")
    public List<AuditData> findByObjectTypeAndAction(long objectType,
        long actionTypeId) {
        Map<String,Object> parameters = new HashMap<String,Object>();
        parameters.put(PARAM_OBJECTTYPE, objectType);
        parameters.put(PARAM_ACTIONTYPE, actionTypeId);
        return getSqlSession().selectList(
            "Audit.findByObjectTypeAndAction", parameters);
    }

    /**
     * Finds all the audits for a specific action within a given date range.
     *
     * @param actionType is the type of the action
     * @param from is the beginning date
     * @param to is the end date
     * @return a list of all the audits that have a specific action type that
     * occurred within a given date range.
     */
    public List<AuditData> findByActionAndTimestampRange(long actionType,
        Date from, Date to) {
        Map<String,Object> parameters = new HashMap<String,Object>();
        parameters.put(PARAM_ACTIONTYPE, actionType);
        parameters.put(PARAM_FROMDATE, from);
        parameters.put(PARAM_TODATE, to);

        List<AuditData> list = getSqlSession().selectList(
            "Audit.findByActionAndTimestampRange", parameters);

        sortListByTimestamp(list);
        return list;
    }

    /**
     * Finds all of the actions performed against all objects of a type with the specified
     * object id.
     *
     * @param objectId is the id of the object
     * @param objectType is the type of the object
     * @return a list of the actions performed against this object_type with the given id.
     */
    public List<AuditData> findByObjectIdAndType(String objectId,
        long objectType) {
        Map<String,Object> parameters = new HashMap<String,Object>();
        parameters.put(PARAM_OBJECTID, objectId);
        parameters.put(PARAM_OBJECTTYPE, objectType);
        return getSqlSession().selectList(
            "Audit.findByObjectIdAndType", parameters);

    }

    /**
     * Finds all of the actions performed against objects with the given id and type.
     *
     * @param objectId is the id of the object
     * @param objectType is the type of the object
     * @param actionTypeId is the id of the action that was performed against the object
     * @return a list of the actions performed against the object with the
     * supplied id and type
     */
    public List<AuditData> findByObjectIdTypeAndAction(String objectId,
        long objectType, long actionTypeId) {
        Map<String,Object> parameters = new HashMap<String,Object>();
        parameters.put(PARAM_OBJECTID, objectId);
        parameters.put(PARAM_OBJECTTYPE, objectType);
        parameters.put(PARAM_ACTIONTYPE, actionTypeId);
        return getSqlSession().selectList(
            "Audit.findByObjectIdTypeAndAction", parameters);
    }

    /**
     * Finds all the audits for the specific object types.
     *
     * @param objectTypes is a list of the types of objects we want audits for
     * @return a list of all of the audits for the specified objects.
     */
    public List<AuditData> findByObjectTypes(List<Long> objectTypes) {
        Map<String,Object> parameters = new HashMap<String,Object>();
        parameters.put(PARAM_OBJECTTYPES, objectTypes);
        return getSqlSession().selectList(
            "Audit.findByObjectTypes", parameters);
    }

    /**
     * Finds all the audits for the specific object types within a given date range.
     *
     * @param objectTypes is a list of the types of objects we want audits for
     * @param from is the beginning date
     * @param to is the end date
     * @return a list of all the audits for the specified objects that occurred within the
     * date range.
     */
    public List<AuditData> findByObjectTypesAndTimestampRange(
        List<Long> objectTypes, Date from, Date to) {
        Map<String,Object> parameters = new HashMap<String,Object>();
        parameters.put(PARAM_OBJECTTYPES, objectTypes);
        parameters.put(PARAM_TODATE, to);
        parameters.put(PARAM_FROMDATE, from);

        List<AuditData> list = getSqlSession()
            .selectList(
                "Audit.findByObjectTypesAndTimestampRange", parameters);

        sortListByTimestamp(list);
        return list;
    }

    /**
     * Finds all the audits for a specific object within a given date range.
     *
     * @param objectId is the id of the object we want audits for
     * @param objectType is the type of the object we want audits for
     * @param from is the beginning date
     * @param to is the end date
     * @return a list of all the audits for the specified objects that occurred within the
     * date range.
     */
    public List<AuditData> findByObjectIdTypeAndTimestampRange(String objectId,
        long objectType, Date from, Date to) {
        Map<String,Object> parameters = new HashMap<String,Object>();
        parameters.put(PARAM_OBJECTID, objectId);
        parameters.put(PARAM_OBJECTTYPE, objectType);
        parameters.put(PARAM_TODATE, to);
        parameters.put(PARAM_FROMDATE, from);

        List<AuditData> list = getSqlSession().selectList(
            "Audit.findByObjectIdTypeAndTimestampRange", parameters);

        sortListByTimestamp(list);
        return list;
    }

    /**
     * Finds all the audits for a specific object and user within a given date range.
     *
     * @param userId is the id of the user we want audits for
     * @param objectId is the id of the object we want audits for
     * @param objectType is the type of the object we want audits for
     * @param from is the beginning date
     * @param to is the end date
     * @return a list of all the audits for the specified objects that occurred within the
     * date range.
     */
    public List<AuditData> findByObjectIdTypeUserAndTimestampRange(
        String userId, String objectId, long objectType, Date from, Date to) {
        Map<String,Object> parameters = new HashMap<String,Object>();
        parameters.put(PARAM_USERID, userId);
        parameters.put(PARAM_OBJECTID, objectId);
        parameters.put(PARAM_OBJECTTYPE, Long.valueOf(objectType));
        parameters.put(PARAM_TODATE, to);
        parameters.put(PARAM_FROMDATE, from);

        List<AuditData> list = getSqlSession().selectList(
            "Audit.findByObjectIdTypeUserAndTimestampRange", parameters);

        sortListByTimestamp(list);
        return list;
    }

    /**
     * Finds all of the actions that were performed against any object by a user.
     *
     * @param actionType is the type of action that was performed
     * @param userId is the id of the user performing the actions
     * @return a list of all the actions that were performed against any object by the
     * user.
     */
    public List<AuditData> findActionByUser(long actionType, String userId) {
        // The methods from here on start from initSQLMapParameters, so their queries also get the
        // "dialect" key. They fail with IllegalStateException when no dialect can be found.
        Map<String,Object> parameters = initSQLMapParameters();
        parameters.put(PARAM_USERID, userId);
        parameters.put(PARAM_ACTIONTYPE, actionType);

        return getSqlSession().selectList(
            "Audit.findActionByUser", parameters);
    }

    /**
     * Finds actions of specified type performed by a user within the
     * desired date range, newest first.
     *
     * @param actionType is the type of action that was performed
     * @param userId is the id of the user performing the actions
     * @param from the earliest day to show audits from
     * @param to the latest day to show audits for
     * @return The audits matching the conditions
     */
    public List<AuditData> findActionByUserForDateRange(long actionType,
        String userId, Date from, Date to) {
        Map<String,Object> parameters = initSQLMapParameters();
        parameters.put(PARAM_USERID, userId);
        parameters.put(PARAM_ACTIONTYPE, actionType);
        parameters.put(PARAM_TODATE, to);
        parameters.put(PARAM_FROMDATE, from);

        List<AuditData> list = getSqlSession().selectList(
            "Audit.findActionByUserForTimestampRange", parameters);

        // This method returns the results newest first, unlike the oldest-first range finders
        // above.
        sortListByTimestampDescending(list);
        return list;
    }

    /**
     * {@inheritDoc}
     */
    public Integer findActionCount(long actionType) {
        Map<String,Object> parameters = initSQLMapParameters();
        parameters.put(PARAM_ACTIONTYPE, actionType);

        return (Integer) getSqlSession().selectOne("Audit.findActionCount",
            parameters);
    }

    /**
     * {@inheritDoc}
     */
    public Integer findActionCountByDateRange(long actionType, Date from, Date to) {
        Map<String,Object> parameters = initSQLMapParameters();
        parameters.put(PARAM_ACTIONTYPE, actionType);
        parameters.put(PARAM_TODATE, to);
        parameters.put(PARAM_FROMDATE, from);

        return (Integer) getSqlSession().selectOne(
            "Audit.findActionCountByTimestampRange", parameters);
    }

    /**
     * {@inheritDoc}
     */
    public Integer findFailedActionCount(long actionType) {
        Map<String,Object> parameters = initSQLMapParameters();
        parameters.put(PARAM_ACTIONTYPE, actionType);

        return (Integer) getSqlSession().selectOne(
            "Audit.findFailedActionCount", parameters);
    }

    /**
     * {@inheritDoc}
     */
    public Integer findFailedActionCountByDateRange(long actionType, Date from, Date to) {
        Map<String,Object> parameters = initSQLMapParameters();
        parameters.put(PARAM_ACTIONTYPE, actionType);
        parameters.put(PARAM_TODATE, to);
        parameters.put(PARAM_FROMDATE, from);

        return (Integer) getSqlSession().selectOne(
            "Audit.findFailedActionCountByTimestampRange", parameters);
    }

    /**
     * {@inheritDoc}
     */
    public Integer findActionCountByAuditEntry(long actionType, String propertyName,
        String newValue) {
        Map<String,Object> parameters = initSQLMapParameters();
        parameters.put(PARAM_ACTIONTYPE, actionType);
        parameters.put(PARAM_PROPERTY, propertyName);
        parameters.put(PARAM_NEWVALUE, newValue);

        return (Integer) getSqlSession().selectOne(
            "Audit.findActionCountByAuditEntry", parameters);
    }

    /**
     * {@inheritDoc}
     */
    public Integer findActionCountByAuditEntryForDateRange(long actionType,
        String propertyName, String newValue, Date from, Date to) {

        Map<String,Object> parameters = initSQLMapParameters();
        parameters.put(PARAM_ACTIONTYPE, actionType);
        parameters.put(PARAM_PROPERTY, propertyName);
        parameters.put(PARAM_NEWVALUE, newValue);
        parameters.put(PARAM_TODATE, to);
        parameters.put(PARAM_FROMDATE, from);

        return (Integer) getSqlSession().selectOne(
            "Audit.findActionCountByAuditEntryForTimestampRange", parameters);
    }

    /**
     * {@inheritDoc}
     */
    public Integer findActionCountByAuditEntrySum(long actionType,
        String propertyName) {
        Map<String,Object> parameters = initSQLMapParameters();
        parameters.put(PARAM_ACTIONTYPE, actionType);
        // The property name goes under "countingProperty" rather than "property".
        parameters.put("countingProperty", propertyName);

        return (Integer) getSqlSession().selectOne(
            "Audit.findActionCountByAuditEntrySum", parameters);
    }

    /**
     * {@inheritDoc}
     */
    public Integer findActionCountByAuditEntrySumForDateRange(long actionType,
        String propertyName, Date from, Date to) {
        Map<String,Object> parameters = initSQLMapParameters();
        parameters.put(PARAM_ACTIONTYPE, actionType);
        parameters.put("countingProperty", propertyName);
        parameters.put(PARAM_TODATE, to);
        parameters.put(PARAM_FROMDATE, from);

        return (Integer) getSqlSession().selectOne(
            "Audit.findActionCountByAuditEntrySumForTimestampRange",
            parameters);
    }

    /**
     * {@inheritDoc}
     */
    public List<AuditData> findActionByAuditEntry(long actionType,
        String propertyName, String propertyValue) {
        Map<String,Object> parameters = initSQLMapParameters();
        parameters.put(PARAM_ACTIONTYPE, actionType);
        parameters.put(PARAM_PROPERTY, propertyName);
        parameters.put(PARAM_NEWVALUE, propertyValue);

        return getSqlSession().selectList(
            "Audit.findActionByAuditEntry", parameters);
    }

    /**
     * {@inheritDoc}
     */
    public List<AuditData> findActionByAuditEntryForDateRange(long actionType,
        String propertyName, String propertyValue, Date from, Date to) {
        Map<String,Object> parameters = initSQLMapParameters();
        parameters.put(PARAM_ACTIONTYPE, actionType);
        parameters.put(PARAM_PROPERTY, propertyName);
        parameters.put(PARAM_NEWVALUE, propertyValue);
        parameters.put(PARAM_TODATE, to);
        parameters.put(PARAM_FROMDATE, from);

        return getSqlSession().selectList(
            "Audit.findActionByAuditEntryForTimestampRange", parameters);
    }

    /**
     * {@inheritDoc}
     */
    public List<AuditData> findActionsOnObjectTypeByUser(long actionType, long objectType,
        String userId) {
        Map<String,Object> parameters = initSQLMapParameters();
        parameters.put(PARAM_USERID, userId);
        parameters.put(PARAM_ACTIONTYPE, actionType);
        parameters.put(PARAM_OBJECTTYPE, objectType);

        return getSqlSession().selectList(
            "Audit.findActionOnObjectTypeByUser", parameters);
    }

    /**
     * {@inheritDoc}
     */
    public List<AuditData> findActionsOnObjectTypeByUserForDateRange(long actionType,
        long objectType, String userId, Date from, Date to) {
        Map<String,Object> parameters = initSQLMapParameters();
        parameters.put(PARAM_USERID, userId);
        parameters.put(PARAM_ACTIONTYPE, actionType);
        parameters.put(PARAM_OBJECTTYPE, objectType);
        parameters.put(PARAM_TODATE, to);
        parameters.put(PARAM_FROMDATE, from);

        List<AuditData> list = getSqlSession().selectList(
            "Audit.findActionOnObjectTypeByUserForTimestampRange", parameters);

        // The results are newest first, like findActionByUserForDateRange.
        sortListByTimestampDescending(list);
        return list;
    }

    /**
     * {@inheritDoc}
     */
    public List<AuditData> findBySession(String sessionId) {
        Map<String,Object> parameters = initSQLMapParameters();
        parameters.put("sessionId", sessionId);

        return getSqlSession().selectList("Audit.findBySession", sessionId);
    }

    /**
     * {@inheritDoc}
     */
    public List<AuditData> findMostRecentActionByUsers(long actionType) {
        Map<String,Object> parameters = initSQLMapParameters();
        parameters.put(PARAM_ACTIONTYPE, actionType);

        return getSqlSession().selectList(
            "Audit.findMostRecentActionByUsers", parameters);
    }

    /**
     * {@inheritDoc}
     */
    public List<AuditData> findMostRecentActionOnObjectTypeByUsers(long actionType,
        long objectType) {
        Map<String,Object> parameters = initSQLMapParameters();
        parameters.put(PARAM_ACTIONTYPE, actionType);
        parameters.put(PARAM_OBJECTTYPE, objectType);

        return getSqlSession().selectList(
            "Audit.findMostRecentActionOnObjectByUsers", parameters);
    }

    /**
     * {@inheritDoc}
     */
    public Integer findTotalNumberOfUsers() {
        // The LOGIN enum constant's ordinal is used as the action type id. Reordering
        // AuditableAction's constants changes which id is queried.
        Map<String,Object> parameters = initSQLMapParameters();
        parameters.put(PARAM_ACTIONTYPE, (long) AuditableAction.LOGIN
            .ordinal());

        return (Integer) getSqlSession().selectOne("Audit.findUserCount", parameters);
    }

    /**
     * {@inheritDoc}
     */
    public Integer findTotalNumberOfUsers(Date from, Date to) {
        Map<String,Object> parameters = initSQLMapParameters();
        parameters.put(PARAM_ACTIONTYPE, (long) AuditableAction.LOGIN
            .ordinal());
        parameters.put(PARAM_FROMDATE, from);
        parameters.put(PARAM_TODATE, to);

        return (Integer) getSqlSession().selectOne(
            "Audit.findUserCountByTimestampRange", parameters);
    }

    /**
     * Converts the search and sort criteria into the query parameter map. The date bounds are
     * added only when they are set, so a missing bound leaves no key at all rather than a null
     * value. The other criteria are always put in the map, even when they are null.
     */
    private Map<String,Object> convertSearchSettings(
        AuditSearchCriteria searchCriteria, AuditSortCriteria sortCriteria) {
        Map<String,Object> parameters = initSQLMapParameters();

        Calendar startDate = searchCriteria.getStartDate();
        if (null != startDate) {
            parameters.put(PARAM_FROMDATE, startDate.getTime());
        }
        Calendar endDate = searchCriteria.getEndDate();
        if (null != endDate) {
            parameters.put(PARAM_TODATE, endDate.getTime());
        }
        parameters.put(PARAM_ACTIONTYPE, searchCriteria.getActionType());
        parameters.put(PARAM_OBJECTID, searchCriteria.getObjectId());
        parameters.put(PARAM_OBJECTTYPE, searchCriteria.getObjectType());
        parameters.put(PARAM_USERID, searchCriteria.getUser());
        parameters.put(PARAM_LIMIT, searchCriteria.getLimit());
        parameters.put("start", searchCriteria.getStartPosition());

        AuditSortCriteria auditSortCriteria = sortCriteria;
        // A null sort, or one with no fields, falls back to timestamp descending, so "orderBy" is
        // never empty.
        if ((null == sortCriteria) || 0 == sortCriteria.getFields().size()) {
            auditSortCriteria = AuditSortCriteria
                .withDesc(AuditField.Timestamp);
        }

        List<String> orderBy = new ArrayList<String>(auditSortCriteria
            .getFields().size());
        for (SortedAuditField field : auditSortCriteria.getFields()) {
            // Each entry has the form "<column> <direction>": the field's column name, a space,
            // then the direction.
            orderBy.add(field.getField().getColumn() + ' '
                + field.getDirection());
        }

        parameters.put("orderBy", orderBy);

        return parameters;
    }

    @SuppressWarnings("unchecked")
    public List<AuditData> countedSearch(
        AuditSearchCriteria searchCriteria, AuditSortCriteria sortCriteria) {
        return getSqlSession().selectList("Audit.countedSearch",
            convertSearchSettings(searchCriteria, sortCriteria));
    }

    public List<AuditData> findByObjectTypeActionTimestamp(long objectType,
        long actionTypeId, Date fromInclusive, Date toExclusive, long offset,
        long limit) {
        // The range includes fromInclusive and excludes toExclusive. Offset and limit are passed
        // under "offset" and "limit" for paging.
        Map<String,Object> parameters = new HashMap<String,Object>(6);
        parameters.put(PARAM_OBJECTTYPE, objectType);
        parameters.put(PARAM_ACTIONTYPE, actionTypeId);
        parameters.put(PARAM_FROMDATE, fromInclusive);
        parameters.put(PARAM_TODATE, toExclusive);
        parameters.put(PARAM_LIMIT, new Long(limit));
        parameters.put(PARAM_OFFSET, new Long(offset));

        return getSqlSession().selectList("Audit.findByObjectTypeActionTimestamp",
            parameters);
    }

    /**
     * {@inheritDoc}
     */
    public AuditSummaryData getAuditSummary() {
        return (AuditSummaryData) getSqlSession().selectOne("Audit.getAuditSummary");
    }

    /**
     * {@inheritDoc}
     */
    public List<AuditArchiveRule> getDistinctObjectActionTypes(Date fromDate, Date toDate) {
        // A null date leaves its key out of the map, so that side of the range is left unset.
        Map<String,Object> parameters = new HashMap<String,Object>(2);

        if (null != fromDate) {
            parameters.put(PARAM_FROMDATE, fromDate);
        }

        if (null != toDate) {
            parameters.put(PARAM_TODATE, toDate);
        }

        return getSqlSession().selectList("Audit.getDistinctObjectActionTypes", parameters);
    }
}

package com.ralnoro.svcs.audit.impl;

import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.svcs.audit.client.ActionExecutor;
import com.ralnoro.svcs.audit.client.Audit;
import com.ralnoro.svcs.audit.client.AuditDataConversionException;
import com.ralnoro.svcs.audit.client.AuditEntry;
import com.ralnoro.svcs.audit.client.AuditRecorderInterface;
import com.ralnoro.svcs.audit.client.AuditReporterInterface;
import com.ralnoro.svcs.audit.client.AuditSearchCriteria;
import com.ralnoro.svcs.audit.client.AuditSearcher;
import com.ralnoro.svcs.audit.client.AuditSortCriteria;
import com.ralnoro.svcs.audit.client.AuditableAction;
import com.ralnoro.svcs.audit.client.SearchResults;
import com.ralnoro.svcs.audit.client.resources.MailHistoryRecord;
import com.ralnoro.svcs.audit.client.resources.ResourceAuditReportingInterface;
import com.ralnoro.svcs.audit.client.userhistory.UserHistoryReportingInterface;
import com.ralnoro.svcs.audit.dao.AuditArchivalDao;
import com.ralnoro.svcs.audit.dao.AuditArchiveRule;
import com.ralnoro.svcs.audit.dao.AuditDAOInterface;
import com.ralnoro.svcs.audit.dao.AuditData;
import com.ralnoro.svcs.audit.dao.AuditSummaryData;
import com.ralnoro.svcs.identifiers.client.ActionTypeIdentifierServiceInterface;
import com.ralnoro.svcs.identifiers.client.ObjectTypeIdentifierServiceInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.transaction.annotation.Transactional;

/**
 * Audit service implementation.
 */
@Transactional
@Publishable
public class AuditService implements AuditRecorderInterface, AuditReporterInterface, ResourceAuditReportingInterface,
        UserHistoryReportingInterface, AuditSearcher {

    private static final org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger.getLogger(AuditService.class);
    /**
     * The action ID for the LOGIN action, taken from the AuditableAction class.
     */
    private static final long LOGIN_KEY_VALUE = Integer.valueOf(AuditableAction.LOGIN.ordinal()).longValue();
    /**
     * The action ID for the LOGOUT action, taken from the AuditableAction class.
     */
    private static final long LOGOUT_KEY_VALUE = Integer.valueOf(AuditableAction.LOGOUT.ordinal()).longValue();
    /**
     * The action ID for the SEND_EMAIL action, taken from the AuditableAction class.
     */
    private static final long SEND_EMAIL_KEY_VALUE = Integer.valueOf(AuditableAction.SEND_EMAIL.ordinal()).longValue();
    /** The maximum allowable length for the session ID. */
    private static final int DEFAULT_SESSION_ID_MAX_LENGTH = 128;
    /** The maximum allowable length for the user ID. */
    private static final int DEFAULT_USER_ID_MAX_LENGTH = 60;
    /** A master date format instance for the class to use when needed. */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /** Archiving configuration properties. */
    @Autowired
    private ArchiveConfiguration _archiveConfiguration;
    /** Shared lock object for archiving synchronization. */
    private final Object _archiveSyncObject = new Object();
    /** The DAO implementation to access audit persistence. */
    private AuditDAOInterface auditDao;
    /** The DAO implementation to access audit archive persistence. */
    private AuditArchivalDao archivalDao;
    /**
     * A helper object which provides services that convert Object types names to
     * their corresponding IDs and vice-versa.
     */
    private ObjectTypeIdentifierServiceInterface objectTypes;
    /**
     * A helper object which provides services that convert action type names to
     * their corresponding IDs and vice-versa. They are called 'action' types to
     * avoid confusion with Object types.
     */
    private ActionTypeIdentifierServiceInterface actionTypes;

    /**
     * Configure the auditDao for use by the service. This is intended for use by
     * Spring at configuration time.
     *
     * @param auditDao Audit Dao instance.
     */
    @Autowired
    public void setAuditDAO(AuditDAOInterface auditDao) {
        this.auditDao = auditDao;
    }

    /**
     * Configure the archivalDao for use by the service. This is intended for use by
     * Spring at configuration time.
     *
     * @param auditDao Audit Archival DAO instance.
     */
    @Autowired
    public void setArchivalDAO(AuditArchivalDao auditDao) {
        this.archivalDao = auditDao;
    }

    /**
     * Configure the ObjectTypeIdentifierServiceInterface for this instance by
     * Spring at configuration time.
     *
     * @param objectTypes an instance to use for type resolution.
     */
    @Autowired
    public void setObjectTypeIdentifierService(ObjectTypeIdentifierServiceInterface objectTypes) {
        this.objectTypes = objectTypes;
    }

    /**
     * Configure the ActionTypeIdentifierServiceInterface for this instance by
     * Spring at configuration time.
     *
     * @param actionTypes an instance to use for type resolution.
     */
    @Autowired
    public void setActionTypeIdentifierService(ActionTypeIdentifierServiceInterface actionTypes) {
        this.actionTypes = actionTypes;
    }

    /**
     * Logs an action that can be audited.
     *
     * @param audit the Audit to log.
     * @return the identifier returned by the DAO for the created record.
     */
    @Override
    public long log(Audit audit) {
        return auditDao.create(convertAudit(audit));
    }

    /**
     * Logs the given Audit objects as described in the (@link log(Audit) method. This version
     * accepts a List. Note that it may be most efficient to provide a Set of Audit
     * objects, so that no duplicates are specified.
     *
     * @param audits A list of Audit instances to log.
     * @return a count of the number of Audit records logged.
     */
    @Deprecated
    public int log(List<Audit> audits) {
        if (null == audits) {
            return 0;
        }

        List<AuditData> dataList = new ArrayList<AuditData>(audits.size());
        for (Audit audit : audits) {
            dataList.add(convertAudit(audit));
        }

        return auditDao.create(dataList);
    }

    /**
     * Logs the given Audit objects as described in the (@link log(Audit) method. This version
     * accepts a Set.
     *
     * @param audits a set of Audit instances to log.
     * @return the number of records logged.
     */
    @Override
    public int log(Set<Audit> audits) {
        if (null == audits) {
            return 0;
        }

        List<AuditData> dataList = new ArrayList<AuditData>(audits.size());
        for (Audit audit : audits) {
            dataList.add(convertAudit(audit));
        }

        return auditDao.create(dataList);
    }

    /**
     * {@inheritDoc} Runs on the async executor, in its own transaction: the caller returns at once.
     */
    @Override
    @Async
    public void archive() {
        // The flag is read again after every batch inside the archive loop, so turning it off
        // mid-run stops work after the current batch rather than only preventing the next run.
        boolean isArchiveDisabled = _archiveConfiguration.isArchiveDisabled();

        LOGGER.info(String.format("Audit archiving disabled: %b", isArchiveDisabled));
        if (!isArchiveDisabled) {
            doArchive();
        }
    }

    /**
     * Begins audit archival.  Returns count of archived records.
     *
     * @return count of archived records.
     */
    @SuppressWarnings({
            "nls",
            "boxing"
    })
    private Future<Long> doArchive() {
        // Runs the archive rules one after another, copying matching audit records into the
        // archive store and then deleting them from the live store, batch by batch. The whole run
        // holds _archiveSyncObject, so two runs on the same instance never overlap. The returned
        // count covers every rule.
        long archivedRecordCount = 0;

        // DATE_FORMAT is a SimpleDateFormat and is only used inside this block in this class, so
        // calls to it never run at the same time from here.
        synchronized (_archiveSyncObject) {
            final Thread thread = Thread.currentThread();
            // The thread's own name is saved here and put back in the finally block, so the
            // temporary archive name never outlives the run, even when a DAO call throws.
            final String threadName = thread.getName();

            try {
                // Tags the thread with the run's start time, for example "sas.svcs.audit.archive -
                // 2000-01-31T13:05:00", so log lines from this run can be picked out.
                thread.setName(String.format("sas.svcs.audit.archive - %s", DATE_FORMAT.format(new Date())));

                final boolean isDebugLog = LOGGER.isDebugEnabled();
                final boolean isInfoLog = LOGGER.isInfoEnabled();
                final boolean isTraceLog = LOGGER.isTraceEnabled();

                // Start of the whole run. Both the per-rule progress line and the final summary
                // measure total time from here.
                long startTimeMsec = System.currentTimeMillis();

                if (isDebugLog) {
                    LOGGER.debug("Archiving audit records...");
                }

                List<AuditArchiveRule> rules = this.archivalDao.getRules();

                if (isDebugLog) {
                    String lineSeparator = System.getProperty("line.separator");
                    int numCharsPerRule = 80;
                    // Sized as roughly 80 characters per rule so the builder seldom has to grow.
                    // This is only a capacity hint.
                    StringBuilder sb = new StringBuilder(numCharsPerRule * rules.size()).append("Audit Archive Rules:");
                    for (AuditArchiveRule rule : rules) {
                        sb.append(lineSeparator).append(rule);
                    }

                    LOGGER.debug(sb.toString());
                }

                // The oldest timestamp becomes the start of every rule's first batch window, and
                // the record count decides whether any rule runs at all.
                AuditSummaryData auditSummaryData = this.auditDao.getAuditSummary();

                Date minDate = auditSummaryData.getMinTimestamp();
                Date maxDate = auditSummaryData.getMaxTimestamp();
                long recordCount = auditSummaryData.getRecordCount();

                if (isDebugLog) {
                    LOGGER.debug("Audit[recordCount=" + recordCount + "][minDate=" + minDate + "][maxDate=" + maxDate + ']');
                }

                long totalTimeDeleteMsec = 0;
                long totalTimeInsertMsec = 0;
                long totalTimeReadMsec = 0;
                // One "now" is taken for the whole run, so every rule cutoff is measured from the
                // same instant no matter how long earlier rules take.
                long nowMsec = System.currentTimeMillis();
                // one week before now
                Date toArchiveDate = new Date(nowMsec - TimeUnit.HOURS.toMillis(168L));
                // With no live records, no rule is processed. The summary is still logged and the
                // missing-rule check still runs.
                if (0 < recordCount) {
                    // This stays 0 for the whole run. Every record read is deleted before the next
                    // read, so each new read from offset 0 returns the next unprocessed rows.
                    int rowOffset = 0;
                    // Batch size per read. The debug line below only appears for a positive limit.
                    int maxRowCount = _archiveConfiguration.getLimit();

                    if (isDebugLog && 0 < maxRowCount) {
                        LOGGER.debug(String.format("Select at most %d records.", maxRowCount));
                    }

                    /*
                     * Archive rules are processed in turn, reading, inserting, and deleting audit records in batches.
                     */
                    rules:
                    for (AuditArchiveRule rule : rules) {

                        if (isDebugLog) {
                            LOGGER.debug(String.format("Processing %s", rule));
                        }

                        // Rule cutoff is now minus the rule frequency. For example, a frequency of
                        // 30 days in milliseconds archives records older than 30 days before the
                        // run's "now".
                        Date ruleMaxDate = new Date(nowMsec - rule.getFrequency());

                        // Determine the maximum archive date (archive all records older then this date)
                        if (ruleMaxDate.before(toArchiveDate)) {
                            toArchiveDate = ruleMaxDate;
                        }

                        // If the archive rule target date is before the oldest audit record then skip the rule.
                        if (ruleMaxDate.before(minDate)) {

                            if (isDebugLog) {
                                LOGGER.debug("There are no audit records prior to archive rule date " + ruleMaxDate);
                            }

                            continue;
                        }

                        long startTimeRuleMsec = System.currentTimeMillis();

                        long objectTypeID = rule.getObjectType();
                        long actionTypeID = rule.getActionType();

                        // The target for the loop below is counted once over [minDate,
                        // ruleMaxDate). The loop keeps reading windows until this many records
                        // have been archived for the rule, or the windows reach the cutoff.
                        long recordCountRuleTotal = this.auditDao.countByObjectTypeIdAndActionTypeIdAndTimestampRange(objectTypeID, actionTypeID,
                                minDate, ruleMaxDate);

                        // The first window starts at the oldest live record, not at the rule's own
                        // oldest record, so early windows may hold nothing for this rule.
                        Calendar fromCalendar = Calendar.getInstance();
                        fromCalendar.setTime(minDate);
                        Date fromDate = fromCalendar.getTime();

                        Calendar toCalendar = Calendar.getInstance();
                        toCalendar.setTime(fromDate);
                        // The window end is the start plus one configured batch duration.
                        _archiveConfiguration.addBatchDuration(toCalendar);
                        Date toDate = toCalendar.getTime();

                        // The window is clipped so that it never reaches past the rule cutoff.
                        // Otherwise records newer than the cutoff would be archived.
                        if (toDate.after(ruleMaxDate)) {
                            /*
                             * Archive batch date range is truncated at the ruleMaxDate.
                             */
                            toCalendar.setTime(ruleMaxDate);
                            toDate = toCalendar.getTime();
                        }

                        long recordCountRuleArchived = 0;
                        /*
                         * Process the entire range. If not all of the records are read by the
                         * query, then there are new records in the time range. Re-process
                         * until all records have been read.
                         */

                        while (recordCountRuleArchived < recordCountRuleTotal && fromDate.before(ruleMaxDate)) {
                            if (isTraceLog) {
                                LOGGER.trace("Archiving audit records for AuditArchiveRule[objectTypeId=" + rule.getObjectType() + "][actionTypeId="
                                        + rule.getActionType() + "][from=" + fromDate + "][to=" + toDate + ']');
                            }

                            // Read audit records that are older then target date (archive rule)
                            long readTimeStart = System.currentTimeMillis();

                            /*
                             * Read records in batches.
                             */
                            List<AuditData> auditDataList = getAuditRecordsForTimeRange(rule, fromDate, toDate, rowOffset, maxRowCount);

                            totalTimeReadMsec += System.currentTimeMillis() - readTimeStart;

                            /*
                             * Process the entire batch.
                             */

                            while (!auditDataList.isEmpty()) {
                                int numRecords = auditDataList.size();
                                if (isTraceLog) {
                                    LOGGER.trace(String.format("Processing %d records.", numRecords));
                                }
                                List<Long> auditIDs = new ArrayList<Long>(numRecords);

                                for (AuditData data : auditDataList) {
                                    if (isTraceLog) {
                                        LOGGER.trace("Archiving: " + data);
                                    }

                                    long insertTimeStart = System.currentTimeMillis();
                                    // Each record is written to the archive before its ID is
                                    // queued for deletion. A failure here leaves the live record
                                    // in place.
                                    archivalDao.create(data);
                                    totalTimeInsertMsec += System.currentTimeMillis() - insertTimeStart;

                                    // IDs are collected so the whole batch is deleted from the
                                    // live store in one call, after every record in it has been
                                    // archived.
                                    auditIDs.add(data.getId());
                                    recordCountRuleArchived++;
                                    archivedRecordCount++;
                                }

                                // The list is cleared before the next read replaces it. Only the
                                // IDs are kept for the delete.
                                auditDataList.clear();

                                if (!auditIDs.isEmpty()) {
                                    long deleteStart = System.currentTimeMillis();
                                    // The delete must come after the archive inserts and before
                                    // the next read. The next read starts at offset 0 and relies
                                    // on these rows being gone.
                                    this.auditDao.deleteAudits(auditIDs);

                                    totalTimeDeleteMsec += System.currentTimeMillis() - deleteStart;

                                    auditIDs.clear();
                                }

                                // Checked between batches, so disabling archiving stops the run at
                                // a batch boundary with no half-archived batch, and no later window
                                // or rule is read.
                                if (_archiveConfiguration.isArchiveDisabled()) {
                                    LOGGER.info("The archive has been stopped since it has been disabled.");
                                    break rules;
                                }

                                // Re-reads the same window. Rows deleted above are gone, so this
                                // returns the next batch or an empty list.
                                auditDataList = getAuditRecordsForTimeRange(rule, fromDate, toDate, rowOffset, maxRowCount);
                            }

                            // Calculate a new time range to sub-divide the current rule chunk
                            fromDate = new Date(toDate.getTime());
                            _archiveConfiguration.addBatchDuration(toCalendar);
                            toDate = toCalendar.getTime();

                            // The same clipping as for the first window, so the last window ends
                            // exactly at the rule cutoff.
                            if (toDate.after(ruleMaxDate)) {
                                toCalendar.setTime(ruleMaxDate);
                                toDate = toCalendar.getTime();
                            }
                        }

                        if (isDebugLog) {
                            long stopMsec = System.currentTimeMillis();

                            // Per-rule timing uses the rule's own start. The progress line that
                            // follows is cumulative over all rules so far.
                            LOGGER.debug(String.format(
                                    "Archive summary for AuditArchiveRule[objectTypeId=%d][actionTypeId=%d][recordCount=%d][elapsedTime(H:MM:SS)=%s]",
                                    rule.getObjectType(), rule.getActionType(), recordCountRuleArchived, getDuration(stopMsec - startTimeRuleMsec)));

                            LOGGER.debug(String.format("Archive progress summary[recordCount=%d][readTime(H:MM:SS)=%s]"
                                    + "[insertTime(H:MM:SS)=%s][deleteTime(H:MM:SS)=%s][totalTime(H:MM:SS)=%s]", archivedRecordCount,
                                    getDuration(totalTimeReadMsec), getDuration(totalTimeInsertMsec), getDuration(totalTimeDeleteMsec), getDuration(stopMsec
                                            - startTimeMsec)));
                        }
                    }
                }

                if (isInfoLog) {
                    LOGGER.info(String.format("Audit archive summary[recordCount=%d][readTime(H:MM:SS)=%s][insertTime(H:MM:SS)=%s]"
                            + "[deleteTime(H:MM:SS)=%s][totalTime(H:MM:SS)=%s]", archivedRecordCount, getDuration(totalTimeReadMsec),
                            getDuration(totalTimeInsertMsec), getDuration(totalTimeDeleteMsec), getDuration(System.currentTimeMillis() - startTimeMsec)));
                }

                // Reports object/action combinations with live records older than toArchiveDate.
                // No rule removed these records, so each is logged as a warning.
                List<AuditArchiveRule> distinctRules = this.auditDao.getDistinctObjectActionTypes(null, toArchiveDate);

                if (!distinctRules.isEmpty()) {
                    for (AuditArchiveRule rule : distinctRules) {
                        LOGGER.warn(String.format("Consider adding a rule to archive audit records for objectType=%d actionType=%d", rule
                                .getObjectType(), rule.getActionType()));
                    }
                }
            } finally {
                thread.setName(threadName);
            }
        }

        // Carries the archived record count as an already-completed Future.
        return new AsyncResult<>(archivedRecordCount);
    }

    /**
     * Returns a formatted time span.
     *
     * @param durationMsec duration in milliseconds.
     * @return a string representing hours:minutes:seconds.
     */
    @SuppressWarnings({
            "nls",
            "boxing"
    })
    private static final String getDuration(long durationMsec) {
        // Formats milliseconds as H:MM:SS. Hours are not capped and leftover milliseconds are
        // dropped. For example, 3,725,000 ms is 1 hour, 125,000 ms is 2 minutes, the remaining
        // 5,000 ms is 5 seconds, giving "1:02:05".
        long msecPerHour = TimeUnit.HOURS.toMillis(1L);
        long msecPerMinute = TimeUnit.MINUTES.toMillis(1L);
        long msecPerSecond = TimeUnit.SECONDS.toMillis(1L);

        long hours = durationMsec / msecPerHour;
        long minutes = (durationMsec % msecPerHour) / msecPerMinute;

        long msecForSeconds = durationMsec - (hours * msecPerHour) - (minutes * msecPerMinute);

        long seconds = msecForSeconds / msecPerSecond;

        return String.format("%d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Returns audit records for the rule and for the time range. Rules that are null or not fully
     * populated yield an empty list.
     *
     * @param rule audit archive rule
     * @param from start time
     * @param to   end time
     * @param start starting row
     * @param max maximum rows to return
     * @return return audit records form datastore similar to the rule.
     */
    private List<AuditData> getAuditRecordsForTimeRange(AuditArchiveRule rule, Date from, Date to, int start, int max) {
        // Starts empty so that a null or partly filled rule yields an empty list instead of a DAO
        // query with missing type or action IDs.
        List<AuditData> records = new ArrayList<AuditData>(0);

        if (null == rule || !rule.isFullyPopulated()) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Rules must be fully populated at this time to be run: " + rule);
            }
        } else {
            long actionType = rule.getActionType();
            long objectType = rule.getObjectType();

            // Argument order differs from this method's: object type comes before action type
            // here.
            records = this.auditDao.findByObjectTypeActionTimestamp(objectType, actionType, from, to, start, max);
        }

        return records;
    }

    /**
     * Returns the audit history of the given type of action, which may include actions performed by or upon all users
     * and on objects of all types and identifiers.
     *
     * @param actionType the type of action for which to retrieve history.
     * @return all recorded Audit objects for the AuditableAction which match the given action type.
     */
    @Transactional(readOnly = true)
    public List<Audit> getActionHistory(String actionType) {
        // Action type names are turned into stored IDs before querying. The audit table holds IDs,
        // not names.
        long actionTypeId = this.actionTypes.getTypeIdentifier(actionType);

        List<AuditData> dataList = this.auditDao.findByAction(actionTypeId);
        return convertAuditDataList(dataList);
    }

    /**
     * Returns the audit history of the given type of action for a time range, which may include actions performed by
     * or upon all users and on objects of all types and identifiers.
     *
     * @param actionType the type of action for which to retrieve history.
     * @param from       start date of time range
     * @param to         end date of time range
     * @return all recorded Audit objects for the AuditableAction which match the given action type.
     */
    @Transactional(readOnly = true)
    public List<Audit> getActionHistoryForTimeRange(String actionType, Date from, Date to) {
        long actionTypeId = this.actionTypes.getTypeIdentifier(actionType);

        List<AuditData> dataList = this.auditDao.findByActionAndTimestampRange(actionTypeId, from, to);
        return convertAuditDataList(dataList);
    }

    /**
     * Looks up the audit record with the given ID by its primary key.
     *
     * @param id the unique identifier for the audit record to be retrieved.
     * @return the Audit object with the given ID or null if a record with that ID does not exist.
     * @throws IllegalArgumentException if the given {id} is < 1.
     */
    @Transactional(readOnly = true)
    public Audit getAuditRecord(long id) {
        // Identifiers below 1 are rejected before any DAO call.
        if (id < 1) {
            throw new IllegalArgumentException("Audit record identifiers must be > 1.");
        }

        AuditData data = this.auditDao.findByPrimaryKey(id);

        // A missing record gives null rather than an exception.
        if (null == data) {

            return null;
        }
        return convertAuditData(data);
    }

    /**
     * Returns the complete audit history of the object with the given ID and type.
     *
     * @param objectId   The unique identifier of the object for which to retrieve the audit history.
     * @param objectType The type of the object for which to retrieve history. May not be null or empty.
     * @return a List of Audit objects which completely specify the timestamp  and type of action performed on or by the
     *         object.
     */
    @Transactional(readOnly = true)
    public List<Audit> getObjectHistory(String objectId, String objectType) {
        long type = this.objectTypes.getTypeIdentifier(objectType);

        List<AuditData> dataList = this.auditDao.findByObjectIdAndType(objectId, type);
        return convertAuditDataList(dataList);
    }

    /**
     * Returns the audit history of the given type of action performed on the object with the given id and type (id and
     * type together forming a unique object).
     *
     * @param objectId   the unique identifier of the object to query for.
     * @param objectType the type of the object to query.
     * @param actionType the type of action to recover from history.
     * @return a list of all the Audit objects which match the given parameters.
     */
    @Transactional(readOnly = true)
    public List<Audit> getObjectHistoryByAction(String objectId, String objectType, String actionType) {
        long objectTypeId = this.objectTypes.getTypeIdentifier(objectType);
        long actionTypeId = this.actionTypes.getTypeIdentifier(actionType);

        List<AuditData> dataList = this.auditDao.findByObjectIdTypeAndAction(objectId, objectTypeId, actionTypeId);
        return convertAuditDataList(dataList);
    }

    /**
     * Returns the complete audit history of the object with the given ID and type for a time range.
     *
     * @param objectId   The unique identifier of the object for which to retrieve the audit history.
     * @param objectType The type of the object for which to retrieve history. May not be null or empty.
     * @param from       start date of time range
     * @param to         end date of time range
     * @return a List of Audit objects which completely specify the timestamp  and type of action performed on or by the
     *         object.
     */
    @Transactional(readOnly = true)
    public List<Audit> getObjectHistoryForTimeRange(String objectId, String objectType, Date from, Date to) {
        long objectTypeId = this.objectTypes.getTypeIdentifier(objectType);

        List<AuditData> dataList = this.auditDao.findByObjectIdTypeAndTimestampRange(objectId, objectTypeId, from, to);
        return convertAuditDataList(dataList);
    }

    /**
     * Returns the complete audit history of the given user.
     *
     * @param userId the unique identifier of the user whose history is being queried.
     * @return a List of all related Audits.
     */
    @Transactional(readOnly = true)
    public List<Audit> getUserHistory(String userId) {
        List<AuditData> dataList = this.auditDao.findByUser(userId);

        return convertAuditDataList(dataList);
    }

    /**
     * Returns the audit history of the given type of action performed by the user with the given id.
     *
     * @param userId     the unique identifier of the user whose history is being queried.
     * @param actionType the type of action to recover from history.
     * @return a list of all the Audit objects which match the given parameters.
     */
    @Transactional(readOnly = true)
    public List<Audit> getUserHistoryForAction(String userId, String actionType) {
        long actionTypeId = this.actionTypes.getTypeIdentifier(actionType);

        List<AuditData> dataList = this.auditDao.findByUserAndAction(userId, actionTypeId);
        return convertAuditDataList(dataList);
    }

    /**
     * Returns the audit history of the given user's interaction with the given object.
     *
     * @param userId     the unique identifier of the user whose history is being queried.
     * @param objectId   the unique identifier of the object which was acted on.
     * @param objectType the type of the object to query.
     * @return a list of Audit objects which represent the audited actions between the user and the object.
     */
    @Transactional(readOnly = true)
    public List<Audit> getUserHistoryForObject(String userId, String objectId, String objectType) {
        long objectTypeId = this.objectTypes.getTypeIdentifier(objectType);

        List<AuditData> dataList = this.auditDao.findByUserObjectIdAndType(userId, objectId, objectTypeId);
        return convertAuditDataList(dataList);
    }

    /**
     * Returns the audit history of the given user's interaction with the given object for a time range.
     *
     * @param userId     the unique identifier of the user whose history is being queried.
     * @param objectId   the unique identifier of the object which was acted on.
     * @param objectType the type of the object to query.
     * @param from       start date of time range
     * @param to         end date of time range
     * @return a list of Audit objects which represent the audited actions between the user and the object.
     */
    @Transactional(readOnly = true)
    public List<Audit> getUserHistoryForObjectForTimeRange(String userId, String objectId, String objectType, Date from, Date to) {
        long objectTypeId = this.objectTypes.getTypeIdentifier(objectType);

        List<AuditData> dataList = this.auditDao.findByObjectIdTypeUserAndTimestampRange(userId, objectId, objectTypeId, from, to);
        return convertAuditDataList(dataList);
    }

    /**
     * Returns the audit history of the given list of object types, which may include actions performed on all the given
     * types of objects.
     *
     * @param objectTypes the type of objects whose history being retrieved.
     * @return all recorded Audit objects for objects which match the given types.
     */
    @Transactional(readOnly = true)
    public List<Audit> getObjectTypesHistory(List<String> objectTypes) {
        List<Audit> auditList = new ArrayList<Audit>();

        // A null or empty list returns an empty result without calling the DAO.
        if (null == objectTypes || 1 > objectTypes.size()) {
            return auditList;
        }
        List<Long> typeIds = new ArrayList<Long>();

        // translate each type name String to a long Id
        for (String type : objectTypes) {
            // convertObjectType maps a null entry to -1, so nulls in the list search for records
            // stored without an object type.
            typeIds.add(Long.valueOf(convertObjectType(type)));
        }
        List<AuditData> dataList = this.auditDao.findByObjectTypes(typeIds);

        return convertAuditDataList(dataList);
    }

    /**
     * Returns the audit history of the given list of object types for a time range, which may include actions performed on all the given
     * types of objects.
     *
     * @param objectTypes the type of objects whose history being retrieved.
     * @param from        start date of time range
     * @param to          end date of time range
     * @return all recorded Audit objects for objects which match the given types.
     */
    @Transactional(readOnly = true)
    public List<Audit> getObjectTypesHistoryForTimeRange(List<String> objectTypes, Date from, Date to) {
        List<Audit> auditList = new ArrayList<Audit>();
        // A null or empty list returns an empty result without calling the DAO.
        if (null == objectTypes || 1 > objectTypes.size()) {
            return auditList;
        }
        List<Long> typeIds = new ArrayList<Long>();

        // translate each type name String to a long Id
        for (String type : objectTypes) {
            typeIds.add(Long.valueOf(convertObjectType(type)));
        }
        List<AuditData> dataList = this.auditDao.findByObjectTypesAndTimestampRange(typeIds, from, to);
        return convertAuditDataList(dataList);
    }

    /**
     * Returns the complete audit history of the given user for a time range.
     *
     * @param userId the unique identifier of the user whose history is being queried.
     * @param from   start date of time range
     * @param to     end date of time range
     * @return a List of all related Audits.
     */
    @Transactional(readOnly = true)
    public List<Audit> getUserHistoryForTimeRange(String userId, Date from, Date to) {

        List<AuditData> dataList = this.auditDao.findByUserAndTimestampRange(userId, from, to);
        return convertAuditDataList(dataList);
    }

    /**
     * A convenience method for enquiring about the last login dates of all users in the system.
     *
     * @return a List of Audit objects representing the most recent LOGIN for each user in the system.
     */
    @Transactional(readOnly = true)
    public List<Audit> getLastLoggedInDates() {

        List<AuditData> dataList = this.auditDao.findMostRecentActionByUsers(LOGIN_KEY_VALUE);
        return convertAuditDataList(dataList);
    }

    /**
     * A convenience method for enquiring about the last login of a given user in the system.
     *
     * @param userId the unique identifier of the user.
     * @return the first LOGIN Audit found for the given user, or null if there is none.
     */
    @Transactional(readOnly = true)
    public Audit getLastLoginForUser(String userId) {

        List<AuditData> dataList = this.auditDao.findActionByUser(LOGIN_KEY_VALUE, userId);
        List<Audit> audits = convertAuditDataList(dataList);
        // The first converted row is returned, so "last" depends on the DAO returning rows newest
        // first. An empty result gives null.
        return (audits.size() < 1 ? null : audits.get(0));
    }

    /**
     * Returns a list of all LOGIN actions of the given user.
     *
     * @param userId the unique identifier of the user to return logins for.
     * @return the LOGIN audits for the given user.
     */
    @Transactional(readOnly = true)
    public List<Audit> getLoginsForUser(String userId) {

        List<AuditData> dataList = this.auditDao.findActionByUser(LOGIN_KEY_VALUE, userId);
        return convertAuditDataList(dataList);
    }

    /**
     * Returns a list of all LOGIN actions of the given user for the time range.
     *
     * @param userId the unique identifier of the user to return logins for.
     * @param from   start date of time range
     * @param to     end date of time range
     * @return the LOGIN audits for the given user.
     */
    @Transactional(readOnly = true)
    public List<Audit> getLoginsForUser(String userId, Date from, Date to) {

        List<AuditData> dataList = this.auditDao.findActionByUserForDateRange(LOGIN_KEY_VALUE, userId, from, to);
        return convertAuditDataList(dataList);
    }

    /**
     * Provides a list of all LOGIN actions for a specified user in the current year. The year to be considered will be
     * determined by the server clock which serves this request.
     *
     * @param userId the unique identifier of the user to return logins for.
     * @return the LOGIN audits for the given user.
     */
    @Transactional(readOnly = true)
    public List<Audit> getLoginsForUserYTD(String userId) {
        // The year-to-date range runs from January 1 00:00 of the current year in the server's
        // default time zone up to now.
        Date[] dates = getYTDDates();

        List<AuditData> dataList = this.auditDao.findActionByUserForDateRange(LOGIN_KEY_VALUE, userId, dates[0], dates[1]);
        return convertAuditDataList(dataList);
    }

    /**
     * Returns the audited action history for the user or users within the given session.
     *
     * @param sessionId the unique identifier for the logged-in session from which the history should be returned.
     * @return the Audits recorded for the session.
     */
    @Transactional(readOnly = true)
    public List<Audit> getSessionHistory(String sessionId) {

        List<AuditData> dataList = this.auditDao.findBySession(sessionId);
        return convertAuditDataList(dataList);
    }

    /**
     * An informational method which returns the total number of failed logins in the system.
     *
     * @return the total number of failed logins to the system <b>for all users</b> in the system.
     */
    @Transactional(readOnly = true)
    public int getTotalNumberOfFailedLogins() {

        Integer count = this.auditDao.findFailedActionCount(LOGIN_KEY_VALUE);
        // A null count from the DAO is reported as 0. Every count method below follows the same
        // rule.
        return (null != count ? count.intValue() : 0);
    }

    /**
     * An informational method which returns the total number of failed logins in the system for the specified time range.
     *
     * @param from start date of time range
     * @param to   end date of time range
     * @return the total number of failed logins to the system <b>for all users</b> in the system.
     */
    @Transactional(readOnly = true)
    public int getTotalNumberOfFailedLogins(Date from, Date to) {

        Integer count = this.auditDao.findFailedActionCountByDateRange(LOGIN_KEY_VALUE, from, to);
        return (null != count ? count.intValue() : 0);
    }

    /**
     * An informational method which returns the total number of failed logins in the system for the current year.
     *
     * @return the total number of failed logins to the system <b>for all users</b> in the system.
     */
    @Transactional(readOnly = true)
    public int getTotalNumberOfFailedLoginsYTD() {
        Date[] dates = getYTDDates();

        Integer count = this.auditDao.findFailedActionCountByDateRange(LOGIN_KEY_VALUE, dates[0], dates[1]);
        return (null != count ? count.intValue() : 0);
    }

    /**
     * An informational method which returns the total number of logins in the system.
     *
     * @return the total number of successful logins to the system <b>for all users</b> in the system.
     */
    @Transactional(readOnly = true)
    public int getTotalNumberOfLogins() {

        Integer count = this.auditDao.findActionCount(LOGIN_KEY_VALUE);
        return (null != count ? count.intValue() : 0);
    }

    /**
     * An informational method returning the total number of successful logins to the system within the specified time range.
     *
     * @param from start date of time range
     * @param to   end date of time range
     * @return the total number of successful logins to the system <b>for all users</b> in the system.
     */
    @Transactional(readOnly = true)
    public int getTotalNumberOfLogins(Date from, Date to) {

        Integer count = this.auditDao.findActionCountByDateRange(LOGIN_KEY_VALUE, from, to);
        return (null != count ? count.intValue() : 0);
    }

    /**
     * An informational method returning the total number of successful logins to the system for the current year.
     *
     * @return the total number of successful logins to the system <b>for all users</b> in the system.
     */
    @Transactional(readOnly = true)
    public int getTotalNumberOfLoginsYTD() {
        Date[] dates = getYTDDates();

        Integer count = this.auditDao.findActionCountByDateRange(LOGIN_KEY_VALUE, dates[0], dates[1]);
        return (null != count ? count.intValue() : 0);
    }

    /**
     * Returns the total number of logoffs in the system.
     *
     * @return the total number of logoffs from the system <b>for all users</b> in the system.
     */
    @Transactional(readOnly = true)
    public int getTotalNumberOfLogoffs() {

        Integer count = this.auditDao.findActionCount(LOGOUT_KEY_VALUE);
        return (null != count ? count.intValue() : 0);
    }

    /**
     * Returns the total number of logoffs in the system within the specified time range.
     *
     * @param from start date of time range
     * @param to   end date of time range
     * @return the total number of logoffs from the system <b>for all users</b> in the system.
     */
    @Transactional(readOnly = true)
    public int getTotalNumberOfLogoffs(Date from, Date to) {

        Integer count = this.auditDao.findActionCountByDateRange(LOGOUT_KEY_VALUE, from, to);
        return (null != count ? count.intValue() : 0);
    }

    /**
     * Returns the total number of logoffs in the system within the current year.
     *
     * @return the total number of logoffs from the system <b>for all users</b> in the system.
     */
    @Transactional(readOnly = true)
    public int getTotalNumberOfLogoffsYTD() {
        Date[] dates = getYTDDates();

        Integer count = this.auditDao.findActionCountByDateRange(LOGOUT_KEY_VALUE, dates[0], dates[1]);
        return (null != count ? count.intValue() : 0);
    }

    /**
     * An informational method returning the total number of users in the system.
     *
     * @return the total number of users in the system for which audit information is stored.
     */
    @Transactional(readOnly = true)
    public int getTotalNumberOfUsers() {

        Integer count = this.auditDao.findTotalNumberOfUsers();
        return (null != count ? count.intValue() : 0);
    }

    /**
     * An informational method returning the total number of users in the system with auditable actions in the specified time range.
     *
     * @param from start date of time range
     * @param to   end date of time range
     * @return the total number of users in the system for which audit information is stored.
     */
    @Transactional(readOnly = true)
    public int getTotalNumberOfUsers(Date from, Date to) {
        Integer count = this.auditDao.findTotalNumberOfUsers(from, to);
        return (null != count ? count.intValue() : 0);
    }

    /**
     * An informational method returning the total number of users in the system with auditable actions in the current year.
     *
     * @return the total number of users in the system for which audit information is stored.
     */
    @Transactional(readOnly = true)
    public int getTotalNumberOfUsersYTD() {
        Date[] dates = getYTDDates();

        Integer count = this.auditDao.findTotalNumberOfUsers(dates[0], dates[1]);
        return (null != count ? count.intValue() : 0);
    }

    /**
     * Translates the list of AuditData objects to mail history records.
     *
     * @param dataList List of audit records
     * @return list of mail history records.
     */
    private List<MailHistoryRecord> convertAuditDataToMailHistory(List<AuditData> dataList) {
        List<Audit> audits = convertAuditDataList(dataList);
        List<MailHistoryRecord> emailAudits = new ArrayList<MailHistoryRecord>();
        MailHistoryRecord mail;

        for (Audit a : audits) {
            mail = new MailHistoryRecord(a);
            // Only Audits that MailHistoryRecord accepts as mail are returned, so the result can
            // be shorter than the rows read.
            if (true == mail.isAuditedMail()) {
                emailAudits.add(mail);
            }
        }
        return emailAudits;
    }

    /**
     * Getter for all emails sent to a specific email address.
     *
     * @param emailAddress the email address to use for a search of sent emails.
     * @return a list containing all mail history records sent.
     */
    @Transactional(readOnly = true)
    public List<MailHistoryRecord> getMailSentTo(String emailAddress) {

        // Matches SEND_EMAIL audits whose entry name contains "Email-Recipient-" and whose value
        // contains the address anywhere. Both are wrapped in % wildcards.
        List<AuditData> dataList = this.auditDao.findActionByAuditEntry(SEND_EMAIL_KEY_VALUE, like("Email-Recipient-"), like(emailAddress));
        return convertAuditDataToMailHistory(dataList);
    }

    /**
     * Getter for all emails sent to a specific email address in a date range.
     *
     * @param emailAddress the email address to use for a search of sent emails.
     * @param from         start date of time range
     * @param to           end date of time range
     * @return a list containing all mail history records sent.
     */
    @Transactional(readOnly = true)
    public List<MailHistoryRecord> getMailSentTo(String emailAddress, Date from, Date to) {

        List<AuditData> dataList = this.auditDao.findActionByAuditEntryForDateRange(SEND_EMAIL_KEY_VALUE, like("Email-Recipient-"), like(emailAddress),
                from, to);
        return convertAuditDataToMailHistory(dataList);
    }

    /**
     * Getter for all emails with a subject containing the given subject string.
     *
     * @param subjectFragment the subject-line string for which to search.
     * @return a list containing all mail history records sent.
     */
    @Transactional(readOnly = true)
    public List<MailHistoryRecord> getMailContainingSubject(String subjectFragment) {

        // The subject key has no trailing dash, unlike the recipient key.
        List<AuditData> dataList = this.auditDao.findActionByAuditEntry(SEND_EMAIL_KEY_VALUE, like("Email-Subject"), like(subjectFragment));
        return convertAuditDataToMailHistory(dataList);
    }

    /**
     * Getter for all emails with a subject containing the given subject string in the specified date range.
     *
     * @param subjectFragment the subject-line string for which to search.
     * @param from            start date of time range
     * @param to              end date of time range
     * @return a list containing all mail history records sent.
     */
    @Transactional(readOnly = true)
    public List<MailHistoryRecord> getMailContainingSubject(String subjectFragment, Date from, Date to) {
        List<AuditData> dataList = this.auditDao.findActionByAuditEntryForDateRange(SEND_EMAIL_KEY_VALUE, like("Email-Subject"), like(subjectFragment),
                from, to);
        return convertAuditDataToMailHistory(dataList);
    }

    /**
     * An informational method returning the total number of email recipients who have received messages.
     *
     * @return the total number of email recipients
     */
    @Transactional(readOnly = true)
    public int getTotalMailRecipients() {
        // This sums matching recipient entries across SEND_EMAIL audits instead of counting
        // audits, so one mail to three recipients adds 3.
        Integer count = this.auditDao.findActionCountByAuditEntrySum(SEND_EMAIL_KEY_VALUE, like("Email-Recipient-"));
        return (null != count ? count.intValue() : 0);
    }

    /**
     * An informational method returning the total number of email recipients who have received messages within the specified date range.
     *
     * @param from start date of time range
     * @param to   end date of time range
     * @return the total number of email recipients
     */
    @Transactional(readOnly = true)
    public int getTotalMailRecipients(Date from, Date to) {
        Integer count = this.auditDao.findActionCountByAuditEntrySumForDateRange(SEND_EMAIL_KEY_VALUE, like("Email-Recipient-"), from, to);
        return (null != count ? count.intValue() : 0);
    }

    /**
     * An informational method returning the total number of email recipients who have received messages in the current year.
     *
     * @return the total number of email recipients
     */
    @Transactional(readOnly = true)
    public int getTotalMailRecipientsYTD() {
        Date[] dates = getYTDDates();

        Integer count = this.auditDao.findActionCountByAuditEntrySumForDateRange(SEND_EMAIL_KEY_VALUE, like("Email-Recipient-"), dates[0], dates[1]);
        return (null != count ? count.intValue() : 0);
    }

    /**
     * An informational method returning the total number of successful email messages sent.
     *
     * @return the total number of successful email messages sent
     */
    @Transactional(readOnly = true)
    public int getTotalMailSent() {
        // This counts SEND_EMAIL audits, one per mail, however many recipients each one has.
        Integer count = this.auditDao.findActionCount(SEND_EMAIL_KEY_VALUE);
        return (null != count ? count.intValue() : 0);
    }

    /**
     * An informational method returning the total number of successful email messages sent within the specified date range.
     *
     * @param from start date of time range
     * @param to   end date of time range
     * @return the total number of successful email messages sent
     */
    @Transactional(readOnly = true)
    public int getTotalMailSent(Date from, Date to) {
        Integer count = this.auditDao.findActionCountByDateRange(SEND_EMAIL_KEY_VALUE, from, to);
        return (null != count ? count.intValue() : 0);
    }

    /**
     * An informational method returning the total number of successful email messages sent to a specific recipient.
     *
     * @param emailAddress email address of the mailbox recipient.
     * @return the total number of successful email messages sent to a specific recipient.
     */
    @Transactional(readOnly = true)
    public int getTotalMailSentTo(String emailAddress) {
        Integer count = this.auditDao.findActionCountByAuditEntry(SEND_EMAIL_KEY_VALUE, like("Email-Recipient-"), like(emailAddress));
        return (null != count ? count.intValue() : 0);
    }

    /**
     * An informational method returning the total number of successful email messages sent to a specific recipient
     * in the specified date range.
     *
     * @param emailAddress email address of the mailbox recipient.
     * @param from         start date of time range
     * @param to           end date of time range
     * @return the total number of successful email messages sent to a specific recipient.
     */
    @Transactional(readOnly = true)
    public int getTotalMailSentTo(String emailAddress, Date from, Date to) {
        Integer count = this.auditDao.findActionCountByAuditEntryForDateRange(SEND_EMAIL_KEY_VALUE, like("Email-Recipient-"), like(emailAddress), from,
                to);
        return (null != count ? count.intValue() : 0);
    }

    /**
     * An informational method returning the total number of successful email messages sent in the current year.
     *
     * @return the total number of successful email messages sent
     */
    @Transactional(readOnly = true)
    public int getTotalMailSentYTD() {
        Date[] dates = getYTDDates();

        Integer count = this.auditDao.findActionCountByDateRange(SEND_EMAIL_KEY_VALUE, dates[0], dates[1]);
        return (null != count ? count.intValue() : 0);
    }

    /**
     * Converts an Audit instance into the persistable AuditData instance which will be recorded.
     *
     * @param audit the Audit instance.
     * @return an AuditData instance which will be stored in persistence.
     * @throws AuditDataConversionException when the action or object type cannot be converted.
     */
    private AuditData convertAudit(Audit audit) {

        // Builds the persisted form. Type names are converted to IDs here, and over-long session
        // or user IDs are replaced. A failed action or object type lookup is logged and rethrown
        // as AuditDataConversionException with the type name.
        AuditData data = new AuditData(audit);

        String actionType = audit.getActionType();

        // A null action type leaves the action type ID as AuditData set it, without a lookup.
        if (null != actionType) {
            try {
                data.setActionTypeId(this.actionTypes.getTypeIdentifier(actionType));
            } catch (Exception e) {
                final int stringLength = 256;
                StringBuilder msg = new StringBuilder(stringLength);
                msg.append("Unable to convert the action type string '");
                msg.append(actionType);
                msg.append("' to its identifier.");
                LOGGER.error(msg.toString() + ". Please validate the Action Type data configuration. " + e.getMessage());
                throw new AuditDataConversionException(msg.toString());
            }
        }

        // Do the object type
        String objectType = audit.getObjectType();

        // provide a null-safe conversion (a null type is stored as -1)
        data.setObjectTypeId(convertObjectType(objectType));

        // Check the session id length and replace it if too long
        String sessionId = data.getSessionId();
        // A session ID longer than 128 characters is replaced by "Unknown" instead of being cut
        // short. An ID of exactly 128 characters is kept.
        if (sessionId != null && sessionId.length() > DEFAULT_SESSION_ID_MAX_LENGTH) {
            if (LOGGER.isEnabledFor(Level.WARN)) {
                LOGGER.warn("Attempt to use invalid session id - session id too long: " + sessionId.length());
                LOGGER.warn("Setting session id to 'Unknown' in the audit data");
            }
            data.setSessionId("Unknown");
        }

        // Check the user id length and replace it if too long
        String userID = data.getUserId();
        // A user ID longer than 60 characters is replaced by "Unknown". An ID of exactly 60
        // characters is kept.
        if ((null != userID) && (DEFAULT_USER_ID_MAX_LENGTH < userID.length())) {
            if (true == LOGGER.isEnabledFor(Level.WARN)) {
                LOGGER.warn("Attempt to use invalid user id - user id too long" + userID);
                LOGGER.warn("Setting user id to 'Unknown' in the audit data");
            }
            data.setUserId("Unknown");
        }

        // Ensure all AuditEntry objects have both propertyName and newValue attributes.
        List<AuditEntry> auditEntries = audit.getAuditEntries();

        // Every entry must have a property name and a new value, or the whole Audit is rejected
        // with IllegalArgumentException. In the batch log methods, this aborts the batch before
        // anything is created.
        for (AuditEntry entry : auditEntries) {
            if ((null == entry.getPropertyName()) || (null == entry.getNewValue())) {
                throw new IllegalArgumentException("AuditEntry objects must contain a non-null propertyName and newValue. You provided: "
                        + entry.getPropertyName() + " - " + entry.getNewValue());
            }
        }

        // Set the ActionExecutor information
        ActionExecutor executor = audit.getActionExecutor();

        // With no executor, the executor columns keep whatever AuditData was built with.
        if (executor != null) {
            data.setActionExecutorName(executor.getExecutorName());
            data.setActionExecutorType(executor.getExecutorType());
            data.setActionExecutorVersion(executor.getExecutorVersion());
        }

        return data;
    }

    /**
     * Performs a conversion from a persisted AuditData instance to an Audit instance for service
     * clients.
     *
     * @param data the AuditData instance from persistence to convert.
     * @return the Audit instance reflecting the persisted instance.
     */
    private Audit convertAuditData(AuditData data) {
        // The Audit is taken from the data object and then filled in with type names and executor
        // details.
        Audit audit = data.getAudit();

        // Do the action type
        audit.setActionType(this.actionTypes.getTypeName(data.getActionTypeId()));

        // convert the non-null, non-default type of object type
        if (data.getObjectTypeId() != -1) {
            audit.setObjectType(this.objectTypes.getTypeName(data.getObjectTypeId()));
        }

        // The audit entries are not copied onto the Audit.
        data.getAuditEntries();

        // Set the ActionExecutor information
        ActionExecutor executor = new ActionExecutor();
        executor.setExecutorName(data.getActionExecutorName());
        executor.setExecutorType(data.getActionExecutorType());
        executor.setExecutorVersion(data.getActionExecutorVersion());
        executor.setAuditId(data.getId());

        audit.setActionExecutor(executor);

        return audit;
    }

    /**
     * Converts a List of AuditData instances to a List of Audit instances.
     *
     * @param dataList the dataList to convert.
     * @return an equivalent List of Audit instances.
     */
    private List<Audit> convertAuditDataList(List<AuditData> dataList) {
        List<Audit> auditList = new ArrayList<Audit>();
        // A null DAO result becomes an empty list, so callers never get null.
        if (null == dataList) {
            return auditList;
        }

        Iterator<AuditData> it = dataList.iterator();

        while (it.hasNext()) {
            AuditData data = it.next();
            auditList.add(convertAuditData(data));
        }
        return auditList;
    }

    /**
     * Converts a null-safe object type to its long ID, or returns -1 if the supplied type is null.
     *
     * @param objectType the type of the object to convert, which value may be null.
     * @return the identifier associated with the given objectType in persistence, or -1 if the type is null.
     * @throws AuditDataConversionException if an error occurred during conversion.
     */
    private long convertObjectType(String objectType) {

        // This initial value is always overwritten: either by the lookup result or by -1 for null.
        long objectTypeId = 0L;

        if (null != objectType) {
            try {
                objectTypeId = this.objectTypes.getTypeIdentifier(objectType);
            } catch (Exception e) {
                final int stringLength = 256;
                StringBuilder msg = new StringBuilder(stringLength);
                msg.append("Unable to convert the object type string '");
                msg.append(objectType);
                msg.append("' to its identifier.");
                LOGGER.error(msg.toString() + ". Please validate the Object Type data configuration. " + e.getMessage());
                throw new AuditDataConversionException(msg.toString());
            }
        } else {
            // A null object type is represented by -1.
            objectTypeId = -1L;
        }

        return objectTypeId;
    }

    /**
     * Returns an array of dates in which dates[0] contains January 1 of the current year and dates[1] contains now.
     *
     * @return an array of dates in which dates[0] contains January 1 of the current year and dates[1] contains now.
     */
    private Date[] getYTDDates() {
        Date[] dates = new Date[2];

        Calendar cal = new GregorianCalendar();
        final int thisYear = cal.get(Calendar.YEAR);
        // Month 0 is January in Calendar, so this is January 1 at midnight of the current year, in
        // the default time zone.
        dates[0] = new GregorianCalendar(thisYear, 0, 1).getTime();
        dates[1] = new Date();
        return dates;
    }

    /**
     * Converts a clear-text string into a % delimited string suitable for usage as a wild-carded
     * SQL 'like' comparison.
     *
     * @param value the text to be prepended and appended by % (character) in order to facilitate  SQL 'like' comparisons.
     * @return the % (character) delimited value.
     */
    private String like(String value) {
        // Wraps the value in SQL wildcards for a contains-match. For example, "abc" becomes
        // "%abc%". The value itself is not escaped, so % or _ inside it also act as wildcards. A
        // null value becomes "%null%" through string concatenation.
        return '%' + value + '%';
    }

    /**
     * Retrieves a set of audit data based on the provided search and sort criteria.
     *
     * @param searchCriteria the AuditSearchCriteria instance to use for this search.
     * @param sortCriteria   the AuditSortCriteria instance to use for this search.
     * @return a SearchResults object containing the requested search results and the total item count.
     */
    public SearchResults searchAndCount(AuditSearchCriteria searchCriteria, AuditSortCriteria sortCriteria) {
        List<AuditData> daoItems = this.auditDao.countedSearch(searchCriteria, sortCriteria);
        long totalItems = 0;
        // The total is carried on each returned row and read from the first one. An empty page
        // reports 0.
        if (daoItems.size() > 0) {
            totalItems = daoItems.get(0).getTotalItems();
        }
        return new SearchResults(convertAuditDataList(daoItems), totalItems);
    }
}

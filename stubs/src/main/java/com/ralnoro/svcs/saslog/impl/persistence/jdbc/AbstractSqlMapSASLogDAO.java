/*
 * Stand-in for the log service's database store (svcs.saslog): the log and listing lines of tasks
 * in MyBatis statements of the subclass's namespace (insertTaskLogEntry, insertTaskListEntry,
 * getTaskLogEntries, getTaskListEntries, getTaskLogSummaryEntries, getSASLogLineCount,
 * getSASListingLineCount, deleteTaskLogEntries, deleteTaskListEntries).
 */
package com.ralnoro.svcs.saslog.impl.persistence.jdbc;

import com.ralnoro.svcs.data.dao.mybatis.SQLSessionDAOSupport;
import com.ralnoro.svcs.saslog.SASLogException;
import com.ralnoro.svcs.saslog.client.types.LineItem;
import com.ralnoro.svcs.saslog.client.types.LineItemList;
import com.ralnoro.svcs.saslog.client.types.LogLineItem;
import com.ralnoro.svcs.saslog.client.types.LogLineItemList;
import com.ralnoro.svcs.saslog.client.types.LogListSegment;
import com.ralnoro.svcs.saslog.client.types.LogListingDeleteRequest;
import com.ralnoro.svcs.saslog.client.types.LogMessageTypeEnum;
import com.ralnoro.svcs.saslog.client.types.SASLogSummary;
import com.ralnoro.svcs.saslog.client.types.TaskLineItem;
import com.ralnoro.svcs.saslog.client.types.TaskLineItemList;
import com.ralnoro.svcs.saslog.client.types.TaskLogLineItem;
import com.ralnoro.svcs.saslog.client.types.TaskLogLineItemList;

import java.util.List;

/**
 * Stores the log and listing lines of tasks in the database.
 */
public abstract class AbstractSqlMapSASLogDAO extends SQLSessionDAOSupport {

    private final String _namespace;

    protected AbstractSqlMapSASLogDAO(String namespace) {
        _namespace = namespace;
    }

    protected String getNamespaceQualifiedOperation(String operation) {
        return _namespace + '.' + operation;
    }

    /**
     * Runs the (namespace qualified) insert statement once per item; returns the rows inserted.
     */
    protected int bulkUpdate(String operation, List<?> items) {
        int count = 0;
        for (Object item : items) {
            count += getSqlSession().insert(operation, item);
        }
        return count;
    }

    public void insertTaskLogEntry(TaskLogLineItem taskLogLineItem) throws SASLogException {
        getSqlSession().insert(getNamespaceQualifiedOperation("insertTaskLogEntry"), taskLogLineItem);
    }

    public int insertTaskLogEntries(TaskLogLineItemList taskLogLineItems) throws SASLogException {
        return bulkUpdate(getNamespaceQualifiedOperation("insertTaskLogEntry"), taskLogLineItems.getItems());
    }

    public void insertTaskListEntry(TaskLineItem taskLineItem) throws SASLogException {
        getSqlSession().insert(getNamespaceQualifiedOperation("insertTaskListEntry"), taskLineItem);
    }

    public int insertTaskListEntries(TaskLineItemList taskLineItems) throws SASLogException {
        return bulkUpdate(getNamespaceQualifiedOperation("insertTaskListEntry"), taskLineItems.getItems());
    }

    public void deleteSASLogListing(LogListingDeleteRequest deleteRequest) throws SASLogException {
        if (deleteRequest.isDeleteLog()) {
            getSqlSession().delete(getNamespaceQualifiedOperation("deleteTaskLogEntries"), deleteRequest.getTaskID());
        }
        if (deleteRequest.isDeleteListing()) {
            getSqlSession().delete(getNamespaceQualifiedOperation("deleteTaskListEntries"), deleteRequest.getTaskID());
        }
    }

    public LineItemList getTaskListEntries(LogListSegment segment) throws SASLogException {
        LineItemList list = new LineItemList();
        List<LineItem> items = getSqlSession().selectList(getNamespaceQualifiedOperation("getTaskListEntries"), segment);
        list.setItems(items);
        return list;
    }

    public LogLineItemList getTaskLogEntries(LogListSegment segment) throws SASLogException {
        LogLineItemList list = new LogLineItemList();
        List<LogLineItem> items = getSqlSession().selectList(getNamespaceQualifiedOperation("getTaskLogEntries"), segment);
        list.setItems(items);
        return list;
    }

    /**
     * Returns the error, warning and application lines of the task's log.
     */
    public LogLineItemList getTaskLogSummaryEntries(String taskID) throws SASLogException {
        LogLineItemList list = new LogLineItemList();
        List<LogLineItem> items = getSqlSession().selectList(getNamespaceQualifiedOperation("getTaskLogSummaryEntries"), taskID);
        list.setItems(items);
        return list;
    }

    public int getSASLogLineCount(String taskID) throws SASLogException {
        Integer count = getSqlSession().selectOne(getNamespaceQualifiedOperation("getSASLogLineCount"), taskID);
        return (null == count) ? 0 : count.intValue();
    }

    public int getSASListingLineCount(String taskID) throws SASLogException {
        Integer count = getSqlSession().selectOne(getNamespaceQualifiedOperation("getSASListingLineCount"), taskID);
        return (null == count) ? 0 : count.intValue();
    }

    /**
     * Builds the log summary of the task from its stored lines.
     */
    public SASLogSummary getSASLogSummary(String taskID) throws SASLogException {
        SASLogSummary summary = new SASLogSummary();
        summary.setTaskID(taskID);
        for (LogLineItem item : getTaskLogSummaryEntries(taskID).getItems()) {
            LogMessageTypeEnum messageType = item.getMessageType();
            if (LogMessageTypeEnum.SAS_ERROR == messageType) {
                summary.getSASErrors().getItems().add(item);
            } else if (LogMessageTypeEnum.SAS_WARN == messageType) {
                summary.getSASWarnings().getItems().add(item);
            } else if (LogMessageTypeEnum.APP_ERROR == messageType) {
                summary.getApplicationErrors().getItems().add(item);
            } else if (LogMessageTypeEnum.APP_MSG == messageType) {
                summary.getApplicationMessages().getItems().add(item);
            }
        }
        summary.setNumLogLines(getSASLogLineCount(taskID));
        summary.setNumListingLines(getSASListingLineCount(taskID));
        return summary;
    }

    public void readLogCompleted(String taskID) {
        // The lines stay stored until the task is deleted.
    }

    public void readListingCompleted(String taskID) {
        // The lines stay stored until the task is deleted.
    }
}

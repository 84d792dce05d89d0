/*
 * Stand-in for the log service (svcs.saslog): where the log readers store the log and listing
 * lines of a task and its log summary.
 */
package com.ralnoro.svcs.saslog;

import com.ralnoro.svcs.saslog.client.types.LineItemList;
import com.ralnoro.svcs.saslog.client.types.LogLineItemList;
import com.ralnoro.svcs.saslog.client.types.LogListSegment;
import com.ralnoro.svcs.saslog.client.types.LogListingDeleteRequest;
import com.ralnoro.svcs.saslog.client.types.SASLogSummary;
import com.ralnoro.svcs.saslog.client.types.TaskLineItem;
import com.ralnoro.svcs.saslog.client.types.TaskLineItemList;
import com.ralnoro.svcs.saslog.client.types.TaskLogLineItem;
import com.ralnoro.svcs.saslog.client.types.TaskLogLineItemList;

import java.util.Date;

/**
 * Stores and reads the log and listing lines of tasks.
 */
public interface SASLogPersistenceInterface {

    void insertTaskLogEntry(TaskLogLineItem taskLogLineItem) throws SASLogException;

    int insertTaskLogEntries(TaskLogLineItemList taskLogLineItems) throws SASLogException;

    void insertTaskListEntry(TaskLineItem taskLineItem) throws SASLogException;

    int insertTaskListEntries(TaskLineItemList taskLineItems) throws SASLogException;

    void deleteSASLogListing(LogListingDeleteRequest deleteRequest) throws SASLogException;

    LogLineItemList getTaskLogEntries(LogListSegment segment) throws SASLogException;

    LineItemList getTaskListEntries(LogListSegment segment) throws SASLogException;

    SASLogSummary getSASLogSummary(String taskID) throws SASLogException;

    void setSASLogSummary(SASLogSummary sasLogSummary) throws SASLogException;

    int getSASLogLineCount(String taskID) throws SASLogException;

    int getSASListingLineCount(String taskID) throws SASLogException;

    /** Called when a reader starts to read the log of a task. */
    void readStarted(String taskID, Date dateTime) throws SASLogException;

    /** Called when a reader has read the whole log and listing of a task. */
    void readCompleted(SASLogSummary sasLogSummary, Date dateTime) throws SASLogException;

    void readLogCompleted(String taskID);

    void readListingCompleted(String taskID);

    void deleteTask(String taskID);
}

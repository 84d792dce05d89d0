/*
 * Stand-in for the log service client types (svcs.saslog): log and listing lines as the job
 * execution service stores and returns them.
 */
package com.ralnoro.svcs.saslog.client.types;

import java.io.Serializable;

/**
 * The summary of the log of a task: its errors, warnings, application errors and messages, and the
 * number of log and listing lines.
 */
public class SASLogSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _taskID;
    private LogLineItemList _sasErrors = new LogLineItemList();
    private LogLineItemList _sasWarnings = new LogLineItemList();
    private LogLineItemList _applicationErrors = new LogLineItemList();
    private LogLineItemList _applicationMessages = new LogLineItemList();
    private int _numLogLines;
    private int _numListingLines;

    public String getTaskID() { return _taskID; }
    public void setTaskID(String taskID) { _taskID = taskID; }
    public LogLineItemList getSASErrors() { return _sasErrors; }
    public void setSASErrors(LogLineItemList sasErrors) { _sasErrors = sasErrors; }
    public LogLineItemList getSASWarnings() { return _sasWarnings; }
    public void setSASWarnings(LogLineItemList sasWarnings) { _sasWarnings = sasWarnings; }
    public LogLineItemList getApplicationErrors() { return _applicationErrors; }
    public void setApplicationErrors(LogLineItemList applicationErrors) { _applicationErrors = applicationErrors; }
    public LogLineItemList getApplicationMessages() { return _applicationMessages; }
    public void setApplicationMessages(LogLineItemList applicationMessages) { _applicationMessages = applicationMessages; }
    public int getNumLogLines() { return _numLogLines; }
    public void setNumLogLines(int numLogLines) { _numLogLines = numLogLines; }
    public int getNumListingLines() { return _numListingLines; }
    public void setNumListingLines(int numListingLines) { _numListingLines = numListingLines; }

    public String toString() {
        return "SASLogSummary[taskID=" + _taskID + "][errors=" + _sasErrors.getItems().size() + "][warnings="
               + _sasWarnings.getItems().size() + "][logLines=" + _numLogLines + "][listingLines="
               + _numListingLines + ']';
    }
}

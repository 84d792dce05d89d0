/*
 * Stand-in for the log service client types (svcs.saslog): log and listing lines as the job
 * execution service stores and returns them.
 */
package com.ralnoro.svcs.saslog.client.types;

import java.io.Serializable;

/**
 * Asks to delete the log, the listing or both of a task.
 */
public class LogListingDeleteRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _taskID;
    private boolean _deleteLog;
    private boolean _deleteListing;

    public String getTaskID() { return _taskID; }
    public void setTaskID(String taskID) { _taskID = taskID; }
    public boolean isDeleteLog() { return _deleteLog; }
    public void setDeleteLog(boolean deleteLog) { _deleteLog = deleteLog; }
    public boolean isDeleteListing() { return _deleteListing; }
    public void setDeleteListing(boolean deleteListing) { _deleteListing = deleteListing; }
}

/*
 * Stand-in for the log service client types (svcs.saslog): log and listing lines as the job
 * execution service stores and returns them.
 */
package com.ralnoro.svcs.saslog.client.types;

/**
 * A log line of a task.
 */
public class TaskLogLineItem extends LogLineItem {

    private static final long serialVersionUID = 1L;

    private String _taskID;

    public String getTaskID() { return _taskID; }
    public void setTaskID(String taskID) { _taskID = taskID; }
}

/*
 * Serializable bean pairing a task ID with a sasCode string; both start null and equality stays by
 * identity.
 */
package com.ralnoro.svcs.jobexecution.persistence;

import java.io.Serializable;

public class TaskSasCode implements Serializable
{
    public void setTaskId(String taskId)
    {
        _taskId = taskId;
    }

    public String getTaskId()
    {
        return _taskId;
    }

    public void setSasCode(String sasCode)
    {
        _sasCode = sasCode;
    }

    public String getSasCode()
    {
        return _sasCode;
    }

    private String _taskId;
    private String _sasCode;

    private static final long serialVersionUID = 1L;
}

/*
 * Serializable bean linking a task ID to a resource name; both strings start null, nothing checks
 * them, and equality stays by identity.
 */
package com.ralnoro.svcs.jobexecution.persistence;

import java.io.Serializable;

public class TaskResource implements Serializable
{
    public void setTaskId(String taskId)
    {
        _taskId = taskId;
    }

    public String getTaskId()
    {
        return _taskId;
    }

    public void setResourceName(String resourceName)
    {
        _resourceName = resourceName;
    }

    public String getResourceName()
    {
        return _resourceName;
    }

    private String _taskId;
    private String _resourceName;

    private static final long serialVersionUID = 1L;
}

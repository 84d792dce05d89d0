/*
 * Serializable bean naming one output of a task by task ID and output name; unlike TaskInputName
 * it keeps identity equality, as equals and hashCode are not overridden.
 */
package com.ralnoro.svcs.jobexecution.persistence;

import java.io.Serializable;

public class TaskOutputName implements Serializable
{
    public void setTaskId(String taskId)
    {
        _taskId = taskId;
    }

    public String getTaskId()
    {
        return _taskId;
    }

    public void setOutputName(String outputName)
    {
        _outputName = outputName;
    }

    public String getOutputName()
    {
        return _outputName;
    }

    private String _taskId;
    private String _outputName;

    private static final long serialVersionUID = 1L;
}

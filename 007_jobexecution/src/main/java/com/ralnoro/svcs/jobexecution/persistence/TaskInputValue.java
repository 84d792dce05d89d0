/*
 * Serializable bean carrying one input value for a task: the task ID, the input name and the
 * value, all plain strings with no validation and identity equality.
 */
package com.ralnoro.svcs.jobexecution.persistence;

import java.io.Serializable;

public class TaskInputValue implements Serializable
{
    public void setTaskId(String taskId)
    {
        _taskId = taskId;
    }

    public String getTaskId()
    {
        return _taskId;
    }

    public void setInputName(String inputName)
    {
        _inputName = inputName;
    }

    public String getInputName()
    {
        return _inputName;
    }

    public void setInputValue(String inputValue)
    {
        _inputValue = inputValue;
    }

    public String getInputValue()
    {
        return _inputValue;
    }

    /**
     * Each field stays null until its setter is called.
     */
    private String _taskId;
    private String _inputName;
    private String _inputValue;

    private static final long serialVersionUID = 1L;
}

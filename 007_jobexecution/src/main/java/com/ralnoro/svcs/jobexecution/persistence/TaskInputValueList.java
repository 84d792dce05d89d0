/*
 * Serializable bean holding a list of TaskInputValue entries; the field starts as an empty list
 * and the setter swaps in the caller's list.
 */
package com.ralnoro.svcs.jobexecution.persistence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskInputValueList implements Serializable
{
    public void setTaskInputValues(List<TaskInputValue> inputValues)
    {
        _inputValues = inputValues;
    }

    public List<TaskInputValue> getTaskInputValues()
    {
        return _inputValues;
    }

    private List<TaskInputValue> _inputValues = new ArrayList<TaskInputValue>();

    private static final long serialVersionUID = 1L;
}

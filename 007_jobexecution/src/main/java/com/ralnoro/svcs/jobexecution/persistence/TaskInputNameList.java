/*
 * Serializable bean holding a mutable list of TaskInputName entries through a getter and setter.
 */
package com.ralnoro.svcs.jobexecution.persistence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskInputNameList implements Serializable
{
    public void setTaskInputNames(List<TaskInputName> inputNames)
    {
        _inputNames = inputNames;
    }

    public List<TaskInputName> getTaskInputNames()
    {
        return _inputNames;
    }

    /**
     * Initialised empty; the setter replaces this reference rather than filling the existing list.
     */
    private List<TaskInputName> _inputNames = new ArrayList<TaskInputName>();

    private static final long serialVersionUID = 1L;
}

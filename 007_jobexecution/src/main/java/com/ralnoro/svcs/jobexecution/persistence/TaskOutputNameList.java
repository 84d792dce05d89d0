/*
 * Serializable bean holding a list of TaskOutputName entries, empty until the setter installs the
 * caller's own list.
 */
package com.ralnoro.svcs.jobexecution.persistence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskOutputNameList implements Serializable
{
    public void setTaskOutputNames(List<TaskOutputName> outputNames)
    {
        _outputNames = outputNames;
    }

    public List<TaskOutputName> getTaskOutputNames()
    {
        return _outputNames;
    }

    private List<TaskOutputName> _outputNames = new ArrayList<TaskOutputName>();

    private static final long serialVersionUID = 1L;
}

/*
 * Serializable bean holding TaskSasCode entries as lines, starting from an empty list that the
 * setter replaces with the caller's list.
 */
package com.ralnoro.svcs.jobexecution.persistence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskSasCodeList implements Serializable
{
    public void setTaskSasCodeLines(List<TaskSasCode> sasCodeLines)
    {
        _sasCodeLines = sasCodeLines;
    }

    public List<TaskSasCode> getTaskSasCodeLines()
    {
        return _sasCodeLines;
    }

    private List<TaskSasCode> _sasCodeLines = new ArrayList<TaskSasCode>();

    private static final long serialVersionUID = 1L;
}

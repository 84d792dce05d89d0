/*
 * Serializable bean wrapping one list of TaskHistoryResult entries behind a getter and setter.
 */
package com.ralnoro.svcs.jobexecution.persistence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskHistoryResultList implements Serializable
{
    public void setTaskHistoryResults(List<TaskHistoryResult> taskHistoryResults)
    {
        _taskHistoryResults = taskHistoryResults;
    }

    public List<TaskHistoryResult> getTaskHistoryResults()
    {
        return _taskHistoryResults;
    }

    /**
     * Begins as an empty list, so the getter returns non-null until the setter is handed null.
     */
    private List<TaskHistoryResult> _taskHistoryResults = new ArrayList<TaskHistoryResult>();

    private static final long serialVersionUID = 1L;
}

/*
 * Serializable bean holding a list of TaskResult entries whose getter never returns null.
 */
package com.ralnoro.svcs.jobexecution.persistence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskResultList implements Serializable
{
    public void setTaskResults(List<TaskResult> taskResults)
    {
        _taskResults = taskResults;
    }

    public List<TaskResult> getTaskResults()
    {
        // Covers both the unset field and a null passed to the setter by installing an empty list
        // on first read.
        if (null == _taskResults) {
            _taskResults = new ArrayList<TaskResult>(0);
        }

        return _taskResults;
    }

    private List<TaskResult> _taskResults;

    private static final long serialVersionUID = 1L;
}

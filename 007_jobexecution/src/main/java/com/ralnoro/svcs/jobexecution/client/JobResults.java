package com.ralnoro.svcs.jobexecution.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The results of a job: the results of each of its tasks.
 */
public class JobResults implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String _jobID;
    private String _jobName;
    private List<TaskResults> _taskResults;

    public JobResults(String jobID, String jobName, List<TaskResults> taskResults) {
        _jobID = jobID;
        _jobName = jobName;
        // Null becomes an empty list. A given list is kept, not copied, so the caller's changes
        // show here.
        _taskResults = (null == taskResults) ? new ArrayList<TaskResults>() : taskResults;
    }

    public String getJobName() { return _jobName; }
    public List<TaskResults> getTaskResults() { return _taskResults; }

    /**
     * Returns a copy with its own task list (the task results themselves are shared).
     */
    public Object clone() throws CloneNotSupportedException {
        JobResults copy = (JobResults) super.clone();
        // Adding or removing results in the copy leaves this object's list unchanged.
        copy._taskResults = new ArrayList<TaskResults>(_taskResults);
        return copy;
    }

    public String toString() {
        return "JobResults[id=" + _jobID + "][name=" + _jobName + "]" + _taskResults;
    }
}

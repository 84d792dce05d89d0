/*
 * Holds a snapshot of one job as a mutable bean: its ID and name, an execution state, four
 * timestamps, a restart flag, a completed-run counter and a list of per-task TaskStatus objects.
 * The job state is held separately from the task states, and nothing here derives one from the
 * other. JobStatusPoller relies on isCompleted to decide when to stop polling.
 */
package com.ralnoro.svcs.jobexecution.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The status of a job and of each of its tasks.
 */
public class JobStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _id;
    private String _name;
    private List<TaskStatus> _taskStatus;
    /**
     * A new status reads as SUBMITTED, so isSubmitted is true until a setter changes the state.
     */
    private ExecutionState _executionState = ExecutionState.SUBMITTED;
    /**
     * The four timestamps stay null until their setters are called.
     */
    private Date _submittedTime;
    private Date _queuedTime;
    private Date _startedTime;
    private Date _completedTime;
    private boolean _restarted;
    private int _completedExecutions;

    public JobStatus(String id, String name, List<TaskStatus> taskStatus) {
        _id = id;
        _name = name;
        // A null list becomes an empty list, so getTaskStatus and getStatusForTask never meet
        // null. A non-null list is stored as given, so the caller and this object share it.
        _taskStatus = (null == taskStatus) ? new ArrayList<TaskStatus>() : taskStatus;
    }

    public String getID() { return _id; }
    public String getName() { return _name; }
    public List<TaskStatus> getTaskStatus() { return _taskStatus; }

    /**
     * Returns the status of the task of the given name, or null if the job has no such task.
     */
    public TaskStatus getStatusForTask(String taskName) {
        // Linear scan in list order. With two tasks of the same name, the first one wins. A null
        // taskName matches nothing and gives null, and a TaskStatus with a null name throws
        // NullPointerException here.
        for (TaskStatus taskStatus : _taskStatus) {
            if (taskStatus.getName().equals(taskName)) {
                return taskStatus;
            }
        }
        return null;
    }

    public ExecutionState getExecutionState() { return _executionState; }
    public void setExecutionState(ExecutionState executionState) { _executionState = executionState; }
    public Date getSubmittedTime() { return _submittedTime; }
    public void setSubmittedTime(Date submittedTime) { _submittedTime = submittedTime; }
    public Date getQueuedTime() { return _queuedTime; }
    public void setQueuedTime(Date queuedTime) { _queuedTime = queuedTime; }
    public Date getStartedTime() { return _startedTime; }
    public void setStartedTime(Date startedTime) { _startedTime = startedTime; }
    public Date getCompletedTime() { return _completedTime; }
    public void setCompletedTime(Date completedTime) { _completedTime = completedTime; }
    /**
     * At most one of these four predicates is true. All four are false if the state was set to
     * null.
     */
    public boolean isSubmitted() { return ExecutionState.SUBMITTED == _executionState; }
    public boolean isQueued() { return ExecutionState.QUEUED == _executionState; }
    public boolean isRunning() { return ExecutionState.RUNNING == _executionState; }
    public boolean isCompleted() { return ExecutionState.COMPLETED == _executionState; }
    public boolean isRestarted() { return _restarted; }
    public void setRestarted(boolean restarted) { _restarted = restarted; }
    public int getCompletedExecutions() { return _completedExecutions; }
    public void setCompletedExecutions(int completedExecutions) { _completedExecutions = completedExecutions; }
    /**
     * Has no upper bound check, so past Integer.MAX_VALUE the counter wraps to a negative number.
     */
    public void incrementCompletedExecutions() { _completedExecutions++; }

    public String toString() {
        // The task part comes from List.toString, which calls each TaskStatus.toString in order.
        return "JobStatus[id=" + _id + "][name=" + _name + "][state=" + _executionState + "]" + _taskStatus;
    }
}

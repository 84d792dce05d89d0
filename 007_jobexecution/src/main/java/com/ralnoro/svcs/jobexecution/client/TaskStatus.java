/*
 * Holds one task's state as a mutable bean: ID, name, execution state, completion code, the
 * exception that ended it, four timestamps, a restart flag and a run counter. The two-argument
 * constructor starts a task as SUBMITTED with an UNAVAILABLE code. JobStatus keeps a list of these
 * and looks them up by name.
 */
package com.ralnoro.svcs.jobexecution.client;

import java.io.Serializable;
import java.util.Date;

/**
 * The status of one task: its execution state, completion code, the exception that ended it and the
 * times it was submitted, queued, started and completed.
 */
public class TaskStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _id;
    private String _name;
    /**
     * Unlike JobStatus, this field has no initializer; a value comes only from the constructors.
     */
    private ExecutionState _executionState;
    private CompletionCode _completionCode;
    /**
     * Null unless setException was called; nothing here sets it from the state or code.
     */
    private Exception _exception;
    private Date _submittedTime;
    private Date _queuedTime;
    private Date _startedTime;
    private Date _completedTime;
    private boolean _restarted;
    private int _completedExecutions;

    public TaskStatus(String id, String name) {
        // Delegates so that both constructors fill every field the same way. new TaskStatus("t1",
        // "load") starts SUBMITTED with code UNAVAILABLE.
        this(id, name, ExecutionState.SUBMITTED, CompletionCode.UNAVAILABLE);
    }

    /**
     * Stores the state and code as given, null included; a null state makes isCompleted false.
     */
    public TaskStatus(String id, String name, ExecutionState executionState, CompletionCode completionCode) {
        _id = id;
        _name = name;
        _executionState = executionState;
        _completionCode = completionCode;
    }

    public String getID() { return _id; }
    /**
     * The ID can be replaced after construction, but the name cannot. JobStatus.getStatusForTask
     * looks tasks up by that fixed name.
     */
    public void setID(String id) { _id = id; }
    public String getName() { return _name; }
    public ExecutionState getExecutionState() { return _executionState; }
    public void setExecutionState(ExecutionState executionState) { _executionState = executionState; }
    public CompletionCode getCompletionCode() { return _completionCode; }
    public void setCompletionCode(CompletionCode completionCode) { _completionCode = completionCode; }
    public Exception getException() { return _exception; }
    public void setException(Exception exception) { _exception = exception; }
    public Date getSubmittedTime() { return _submittedTime; }
    public void setSubmittedTime(Date submittedTime) { _submittedTime = submittedTime; }
    public Date getQueuedTime() { return _queuedTime; }
    public void setQueuedTime(Date queuedTime) { _queuedTime = queuedTime; }
    public Date getStartedTime() { return _startedTime; }
    public void setStartedTime(Date startedTime) { _startedTime = startedTime; }
    public Date getCompletedTime() { return _completedTime; }
    public void setCompletedTime(Date completedTime) { _completedTime = completedTime; }
    /**
     * The only state predicate here; other states are read through getExecutionState.
     */
    public boolean isCompleted() { return ExecutionState.COMPLETED == _executionState; }
    public boolean isRestarted() { return _restarted; }
    public void setRestarted(boolean restarted) { _restarted = restarted; }
    public int getCompletedExecutions() { return _completedExecutions; }
    public void setCompletedExecutions(int completedExecutions) { _completedExecutions = completedExecutions; }
    /**
     * Same unchecked increment as in JobStatus, wrapping negative past Integer.MAX_VALUE.
     */
    public void incrementCompletedExecutions() { _completedExecutions++; }

    public String toString() {
        // Leaves out the exception, the timestamps and the counters.
        return "TaskStatus[id=" + _id + "][name=" + _name + "][state=" + _executionState + "][code="
               + _completionCode + ']';
    }
}

package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.entities.GUID;
import com.ralnoro.svcs.jobexecution.SubmittedTaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskResults;
import com.ralnoro.svcs.jobexecution.client.TaskStatus;

/**
 * TaskHistory is a utility class that bundles together
 * the history of transient Task information.
 *
 */
public class TaskHistory {
    /**
     * Each history gets a new GUID unless an ID is passed to the constructor.
     */
    private String _id = GUID.newGUID();
    /**
     * The fields are plain references set after construction and may stay null until their setters
     * are called.
     */
    private SubmittedTaskInterface _task;
    private TaskStatus _taskStatus;
    private TaskResults _taskResults;
    
    /**
     * Creates a new instance of TaskHistory.
     */
    public TaskHistory() {
    }

    /**
     * Creates a new instance of TaskHistory.
     *
     * @param historyId the ID of the TaskHistory.
     */
    public TaskHistory(String historyId) {
        // The given ID replaces the generated GUID; a null ID is stored as given.
        this._id = historyId;
    }

    /**
     * Gets the ID of this TaskHistory bundle.
     *
     * @return the ID of this TaskHistory bundle.
     */
    public String getId() {
        return this._id;
    }

    /**
     * Sets the SubmittedTask reference whose history
     * this object tracks.
     *
     * @param task the SubmittedTask reference whose history
     *             this object tracks.
     */
    public void setTask(SubmittedTaskInterface task) {
        this._task = task;
    }

    /**
     * Gets the SubmittedTask reference whose history
     * this object tracks.
     *
     * @return the SubmittedTask reference whose history
     *         this object tracks.
     */
    public SubmittedTaskInterface getTask() {
        return this._task;
    }

    /**
     * Sets the TaskStatus that pertains to this history
     * bundle.
     *
     * @param taskStatus the TaskStatus that pertains to
     *                   this history bundle.
     */
    public void setStatus(TaskStatus taskStatus) {
        this._taskStatus = taskStatus;
    }

    /**
     * Gets the TaskStatus that pertains to this history
     * bundle.
     *
     * @return the TaskStatus that pertains to this history
     *         bundle.
     */
    public TaskStatus getStatus() {
        return this._taskStatus;
    }

    /**
     * Sets the TaskResults that pertains to this object.
     *
     * @param taskResults the TaskResults that pertains to
     *                    this object.
     */
    public void setResults(TaskResults taskResults) {
        this._taskResults = taskResults;
    }

    /**
     * Gets the TaskResults that pertains to this object.
     *
     * @return the TaskResults that pertains to this object.
     */
    public TaskResults getResults() {
        return this._taskResults;
    }
}

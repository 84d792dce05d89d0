/*
 * Implements JobInterface as a plain in-memory bean that a client fills in before submitting it.
 * Tasks are kept in an ordered list that addTask appends to. getTask and getTasks(TaskType) scan
 * that list. Keyword and task setters copy the caller's collection, while the getters return the
 * live internal collections. The connection key can be set only through this class, because
 * JobInterface declares just its getter.
 */
package com.ralnoro.svcs.jobexecution.client.impl;

import com.ralnoro.svcs.jobexecution.client.JobExecutionType;
import com.ralnoro.svcs.jobexecution.client.JobInterface;
import com.ralnoro.svcs.jobexecution.client.JobPriorityType;
import com.ralnoro.svcs.jobexecution.client.TaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A job as a client builds it: an immediate job of normal priority until set otherwise.
 */
public class Job implements JobInterface, Serializable {

    private static final long serialVersionUID = 1L;

    private String _name;
    private String _description;
    private Set<String> _keywords = new HashSet<String>();
    /**
     * Defaults to an immediate job of normal priority, so a fresh Job has both values without any
     * setter call.
     */
    private JobExecutionType _executionType = JobExecutionType.IMMEDIATE;
    private JobPriorityType _priorityType = JobPriorityType.NORMAL;
    private boolean _reusingConnections;
    /**
     * The four time limits and the history count start at 0 until set.
     */
    private long _maxQueuedTime;
    private long _maxQueuedTimeForTasks;
    private long _maxExecutionTime;
    private long _maxExecutionTimeForTasks;
    private int _numHistoryRecordsForScheduledTasks;
    private List<TaskInterface> _tasks = new ArrayList<TaskInterface>();
    /**
     * Null until setConnectionKey is called.
     */
    private String _connectionKey;

    public Job() {
    }

    public Job(String name, String description) {
        _name = name;
        _description = description;
    }

    public String getName() { return _name; }
    public void setName(String name) { _name = name; }
    public String getDescription() { return _description; }
    public void setDescription(String description) { _description = description; }
    public Set<String> getKeywords() { return _keywords; }
    public void setKeywords(Set<String> keywords) {
        // Copies into a new HashSet, unlike JobQueryOptions.setKeywords, which keeps the caller's
        // set. Later changes to the argument do not reach this job, and null gives an empty set.
        _keywords = (null == keywords) ? new HashSet<String>() : new HashSet<String>(keywords);
    }
    /**
     * Adds to the live set, so a repeated keyword is kept once.
     */
    public void addKeyword(String keyword) { _keywords.add(keyword); }
    public JobExecutionType getExecutionType() { return _executionType; }
    public void setExecutionType(JobExecutionType executionType) { _executionType = executionType; }
    public JobPriorityType getPriorityType() { return _priorityType; }
    public void setPriorityType(JobPriorityType priorityType) { _priorityType = priorityType; }
    public boolean isReusingConnections() { return _reusingConnections; }
    public void setReusingConnections(boolean reusingConnections) { _reusingConnections = reusingConnections; }
    public long getMaxQueuedTime() { return _maxQueuedTime; }
    public void setMaxQueuedTime(long maxQueuedTime) { _maxQueuedTime = maxQueuedTime; }
    public long getMaxQueuedTimeForTasks() { return _maxQueuedTimeForTasks; }
    public void setMaxQueuedTimeForTasks(long maxQueuedTimeForTasks) { _maxQueuedTimeForTasks = maxQueuedTimeForTasks; }
    public long getMaxExecutionTime() { return _maxExecutionTime; }
    public void setMaxExecutionTime(long maxExecutionTime) { _maxExecutionTime = maxExecutionTime; }
    public long getMaxExecutionTimeForTasks() { return _maxExecutionTimeForTasks; }
    public void setMaxExecutionTimeForTasks(long maxExecutionTimeForTasks) { _maxExecutionTimeForTasks = maxExecutionTimeForTasks; }
    public int getNumHistoryRecordsForScheduledTasks() { return _numHistoryRecordsForScheduledTasks; }
    public void setNumHistoryRecordsForScheduledTasks(int numHistoryRecords) { _numHistoryRecordsForScheduledTasks = numHistoryRecords; }
    public String getConnectionKey() { return _connectionKey; }
    public void setConnectionKey(String connectionKey) { _connectionKey = connectionKey; }

    /**
     * Returns the live list, so changes made through it alter this job's tasks.
     */
    public List<TaskInterface> getTasks() { return _tasks; }

    /**
     * The wildcard accepts lists of a subtype, such as List<SASTaskInterface>. The copy keeps
     * their order, and null gives an empty list.
     */
    public void setTasks(List<? extends TaskInterface> tasks) {
        _tasks = (null == tasks) ? new ArrayList<TaskInterface>() : new ArrayList<TaskInterface>(tasks);
    }

    /**
     * Scans in list order and returns the first name match. For tasks named "a", "b", "a",
     * getTask("a") returns the first "a". A null name argument returns null, while a task with a
     * null name throws NullPointerException.
     */
    public TaskInterface getTask(String name) {
        for (TaskInterface task : _tasks) {
            if (task.getName().equals(name)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Compares with ==, which suffices for enum constants. Always returns a new list, empty when
     * nothing matches. A null taskType picks tasks whose getType returns null.
     */
    public List<TaskInterface> getTasks(TaskType taskType) {
        List<TaskInterface> tasks = new ArrayList<TaskInterface>();
        for (TaskInterface task : _tasks) {
            if (task.getType() == taskType) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    /**
     * Appends without checking for null or a repeated name, so getTask then finds only the
     * earliest task of that name.
     */
    public void addTask(TaskInterface task) { _tasks.add(task); }
}

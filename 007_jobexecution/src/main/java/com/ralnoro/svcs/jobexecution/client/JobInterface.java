package com.ralnoro.svcs.jobexecution.client;

import java.util.List;
import java.util.Set;

/**
 * A job: named tasks run in order, with an execution type (immediate, batch or scheduled), a priority,
 * time limits for the job and (by default) for its tasks.
 */
public interface JobInterface {

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    Set<String> getKeywords();

    void setKeywords(Set<String> keywords);

    void addKeyword(String keyword);

    JobExecutionType getExecutionType();

    void setExecutionType(JobExecutionType executionType);

    JobPriorityType getPriorityType();

    void setPriorityType(JobPriorityType priorityType);

    boolean isReusingConnections();

    void setReusingConnections(boolean reusingConnections);

    /**
     * Time limits are plain longs; this interface fixes no unit for them.
     */
    long getMaxQueuedTime();

    void setMaxQueuedTime(long maxQueuedTime);

    long getMaxQueuedTimeForTasks();

    void setMaxQueuedTimeForTasks(long maxQueuedTimeForTasks);

    long getMaxExecutionTime();

    void setMaxExecutionTime(long maxExecutionTime);

    long getMaxExecutionTimeForTasks();

    void setMaxExecutionTimeForTasks(long maxExecutionTimeForTasks);

    int getNumHistoryRecordsForScheduledTasks();

    void setNumHistoryRecordsForScheduledTasks(int numHistoryRecords);

    /**
     * Tasks are returned in run order. getTask finds a single task by name instead.
     */
    List<TaskInterface> getTasks();

    /** Returns the task of the given name, or null. */
    TaskInterface getTask(String name);

    /**
     * Returns only the tasks of the given type.
     */
    List<TaskInterface> getTasks(TaskType taskType);

    /**
     * Appends the task, so it runs after those already added.
     */
    void addTask(TaskInterface task);

    /** Returns the drop-box key of a connection kept for the job, or null. */
    String getConnectionKey();
}

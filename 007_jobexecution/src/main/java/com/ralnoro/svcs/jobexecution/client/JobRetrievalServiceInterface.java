package com.ralnoro.svcs.jobexecution.client;

import java.util.Set;

/**
 * Makes new jobs and tasks, empty or from their definitions in metadata, and finds the paths of
 * job and task definitions.
 */
public interface JobRetrievalServiceInterface {

    JobInterface newJobFromDefinition(String jobPath) throws JobRetrievalException;

    JobInterface newJob() throws JobRetrievalException;

    TaskInterface newTaskFromDefinition(String taskPath) throws JobRetrievalException;

    /**
     * Starts from a stored process definition and returns the stored process task type, unlike
     * newTaskFromDefinition.
     */
    StoredProcessTaskInterface newTaskFromStoredProcessDefinition(String stpPath) throws JobRetrievalException;

    TaskInterface newTask(TaskType taskType) throws JobRetrievalException;

    Set<String> getJobPaths(String name, Set<String> keywords) throws JobException;

    Set<String> getTaskPaths(String name, Set<String> keywords) throws JobException;

    /**
     * Works like getJobPaths but is limited to one folder, and also to its subfolders when
     * isSearchingSubfolders is true.
     */
    Set<String> getJobPathsForFolder(String name, Set<String> keywords, String folder, boolean isSearchingSubfolders) throws JobException;

    Set<String> getTaskPathsForFolder(String name, Set<String> keywords, String folder, boolean isSearchingSubfolders) throws JobException;
}

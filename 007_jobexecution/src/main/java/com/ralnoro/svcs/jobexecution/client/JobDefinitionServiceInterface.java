/*
 * Declares the write side for job and task definitions kept under folder paths. Add and update
 * take a definition object and a folder, remove takes one path, and every method reports failure
 * as JobDefinitionException.
 */
package com.ralnoro.svcs.jobexecution.client;

import java.util.Set;

/**
 * Adds, updates and removes job and task definitions in metadata folders.
 */
public interface JobDefinitionServiceInterface {

    String addJob(JobInterface job, String folderPath) throws JobDefinitionException;

    void updateJob(JobInterface job, String folderPath) throws JobDefinitionException;

    void removeJob(String jobPath) throws JobDefinitionException;

    String addTask(TaskInterface task, String folderPath) throws JobDefinitionException;

    void updateTask(TaskInterface task, String folderPath) throws JobDefinitionException;

    void removeTask(String taskPath) throws JobDefinitionException;

    /**
     * Looks up in the reverse direction, from one task path to the set of jobs that refer to it.
     */
    Set<String> getJobsContainingTask(String taskPath) throws JobDefinitionException;
}

package com.ralnoro.svcs.jobexecution.metadata;

import com.ralnoro.svcs.jobexecution.dao.JobFilter;

/**
 * Metadata filter that selects execution service tasks, optionally by name, ID and keywords: the
 * {@link JobFilter} on the public type of tasks (tasks are stored as Job objects of their own public type).
 */
public class TaskFilter extends JobFilter
{
    private static final long serialVersionUID = -1L;

    public TaskFilter()
    {
    }

    public TaskFilter(String id)
    {
        super(id);
    }

    @Override
    public String getXMLSelectString()
    {
        // This relies on the parent's select string holding the job public type in single quotes.
        // If it does not, the string is returned unchanged and jobs are selected instead of tasks.
        // The replacement has no "$" or "\", so it is inserted literally.
        return super.getXMLSelectString().replaceFirst("'Job\\.ExecutionService'", "'Task.ExecutionService'");
    }
}

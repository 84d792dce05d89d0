/*
 * Declares the whole job lifecycle in one contract. Jobs are submitted as objects or by name and
 * identified afterwards by a String ID. That ID is then used to trigger, cancel or release the job
 * and to read its status, results, log, listing and task history. The queues are administered
 * through the same interface. Each group of methods declares its own exception:
 * JobSubmissionException for submission, with JobRetrievalException added when a name is resolved,
 * JobExecutionException for reads, and JobException for control and administration.
 */
package com.ralnoro.svcs.jobexecution.client;

import com.ralnoro.svcs.saslog.client.types.LineItemList;
import com.ralnoro.svcs.saslog.client.types.LogLineItemList;
import com.ralnoro.svcs.scheduling.client.ServiceEvent;

import java.util.List;

/**
 * The job execution service: submits jobs, triggers scheduled jobs, reads their status, results, log
 * and listing, cancels and releases them, and administers the job queues.
 */
public interface JobExecutionServiceInterface {

    String submitJob(JobInterface job) throws JobSubmissionException;

    String submitJobAndWait(JobInterface job) throws JobSubmissionException;

    /**
     * Takes a name instead of a job object, so it can also fail with JobRetrievalException before
     * anything is submitted.
     */
    String submitNamedJob(String jobName) throws JobRetrievalException, JobSubmissionException;

    String submitNamedJobAndWait(String jobName) throws JobRetrievalException, JobSubmissionException;

    void triggerScheduledJob(String jobID) throws JobException;

    /**
     * Unlike the String overload, this one declares no checked exception, so callers cannot catch
     * a JobException from it.
     */
    void triggerScheduledJob(ServiceEvent serviceEvent);

    JobResults getJobResults(String jobID) throws JobExecutionException;

    /**
     * JobStatusPoller calls this once a second until the returned status reports COMPLETED. An
     * exception thrown here ends that wait and propagates from the poller.
     */
    JobStatus getJobStatus(String jobID) throws JobExecutionException;

    List<JobStatus> getStatusForJobs(List<String> jobIDs) throws JobExecutionException;

    void releaseJob(String jobID) throws JobException;

    void cancelJob(String jobID) throws JobException;

    List<String> getJobsInSystem() throws JobException;

    List<String> getJobsInSystem(JobQueryOptions queryOptions) throws JobException;

    /**
     * startLine and lineCount select a window of lines for one task of the job. The Segment
     * variants below take the same window but return typed item lists.
     */
    List<String> getSASListingLines(String jobID, String taskName, int startLine, int lineCount) throws JobExecutionException;

    List<String> getSASLogLines(String jobID, String taskName, int startLine, int lineCount) throws JobExecutionException;

    LineItemList getSASListingSegment(String jobID, String taskName, int startLine, int lineCount) throws JobExecutionException;

    LogLineItemList getSASLogSegment(String jobID, String taskName, int startLine, int lineCount) throws JobExecutionException;

    /**
     * start and count page through the records kept for one task.
     * Job.getNumHistoryRecordsForScheduledTasks carries the number of records per job.
     */
    List<TaskStatus> getTaskStatusHistory(String jobID, String taskName, int start, int count) throws JobExecutionException;

    List<TaskResults> getTaskResultsHistory(String jobID, String taskName, int start, int count) throws JobExecutionException;

    List<String> getServerNames() throws JobException;

    /**
     * reconfigure and reload declare no checked exception, unlike reloadQueues, so a failure in
     * them cannot reach callers as a JobException.
     */
    void reconfigure();

    void reload();

    void reloadQueues() throws JobException;
}

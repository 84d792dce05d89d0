package com.ralnoro.svcs.jobexecution;

import com.ralnoro.svcs.cluster.httpinvoker.stateful.DropBox;
import com.ralnoro.svcs.events.client.senders.EventSenderInterface;
import com.ralnoro.svcs.jobexecution.client.CancelInterface;
import com.ralnoro.svcs.jobexecution.client.ExecutionState;
import com.ralnoro.svcs.jobexecution.client.JobException;
import com.ralnoro.svcs.jobexecution.client.JobExecutionType;
import com.ralnoro.svcs.jobexecution.client.JobPriorityType;
import com.ralnoro.svcs.jobexecution.client.JobResults;
import com.ralnoro.svcs.jobexecution.client.JobStatus;
import com.ralnoro.svcs.jobexecution.client.JobSubmissionException;
import com.ralnoro.svcs.jobexecution.dao.JobQueueConfigInterface;
import com.ralnoro.svcs.jobexecution.impl.SecurityContextHelper;
import com.ralnoro.svcs.jobexecution.persistence.JobExecutionServicePersistenceInterface;

import java.net.URI;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This interface is implemented by a submitted job.
 *
 */

public interface SubmittedJobInterface extends CancelInterface, JobObservableInterface {
   /**
    * Gets the ID for this job.
    *
    * @return This job's ID.
    */
   abstract String getID();

   /**
    * Gets the name of this job.
    *
    * @return The name of this job.  Can not be null.
    */
   abstract String getName();

   /**
    * Determines whether this job is an interactive job.
    * An interactive job is an interactive UI-driven job that is tied to a request from another process (e.g. a request made from the Analyst Application). 
    * If the process that requested this job is terminated, this job is destroyed.
    *
    * @return Whether this job is an interactive job. An interactive job returns 'true'; otherwise, this job is a non-interactive job.
    * @see SubmittedJobInterface#isBatch()
    */
   abstract boolean isInteractive();

   /**
    * Determines whether this job is a batch job.
    * A batch job is not tied to a request from another process (e.g. a request made from the Analyst Application or Stored Process Web application).
    * If the process that requested this job is terminated, this job continues execution.
    *
    * @return Whether this job is a batch job. A batch job returns 'true'; otherwise, this job is an interactive job.
    * @see SubmittedJobInterface#isInteractive()
    */
   abstract boolean isBatch();

   /**
    * Gets the job execution type.
    *
    * @return The job execution type.  Can not be null.
    */
   abstract JobExecutionType getJobExecutionType();

   /**
    * Gets the priority for this job.
    *
    * @return The priority for this job.
    */
   abstract JobPriorityType getJobPriority();

   /**
    *  True for job processing to return to the pool after each command and be reused by other tasks
    *  in the job. False to dedicate a connection for the entire job,
    *  i.e. via the Runtime Service local TCP socket.
    * @return true if connections are reused from the Super Connect's pool
    */
   boolean isReusingConnections();

   /**
    * Gets the maximum number of milliseconds that this job should remain in a queue.
    *
    * @return The maximum number of milliseconds that this job should remain in a queue.  If a job does not contain a tasks that define a max queued time value, then 0 is returned, which indicates that no limit exists for this job.
    * @see #getMaxQueuedTimeForTasks()
    */
   abstract long getMaxQueuedTime();

   /**
    * Gets the maximum number of milliseconds that this job should execute.
    *
    * @return The maximum number of milliseconds that this job should execute.  If a job does not contain a tasks that define a max execution time value, then 0 is returned, which indicates that no limit exists for this job.
    * @see #getMaxExecutionTimeForTasks()
    */
   abstract long getMaxExecutionTime();

   /**
    * Gets the highest maximum number of milliseconds that any task in this job should remain in a queue.
    *
    * @return The maximum number of milliseconds that any task in this job should remain in a queue.
    * @see #getMaxQueuedTime()
    */
   abstract long getMaxQueuedTimeForTasks();

   /**
    * Gets the highest maximum number of milliseconds that any task in this job should execute.
    *
    * @return The maximum number of milliseconds that any task in this job should execute.
    * @see #getMaxExecutionTime()
    */
   abstract long getMaxExecutionTimeForTasks();

   /**
    * Determines whether the queued timeout has occurred.
    *
    * @return Whether the queued timeout has occurred.  If 'true', then the queued timeout as occurred.  If 'false', then waiting for execution.
    */
   abstract boolean hasQueuedTimeoutOccurred();

   /**
    * Determines whether the execution timeout has occurred.
    *
    * @return Whether the execution timeout has occurred.  If 'true', then the execution timeout as occurred.  If 'false', then waiting for execution.
    */
   abstract boolean hasExecutionTimeoutOccurred();

   /**
    * Gets the lock on this job.  When a job is acquired, the lock is used to wait for the job to be idle so that the lock can be acquired.
    *
    * @return The lock for this job.
    */
   abstract ReentrantLock getLock();

   /**
    * Sets the thread for a running job.
    *
    * @param thread The thread for a running job.
    */
   abstract void setThread(Thread thread);

   /**
    * Gets the thread for a running job.
    *
    * @return The thread for a running job, or 'null' if not running a task.
    */
   abstract Thread getThread();

   /**
    * Determines whether a running job was cancelled.
    *
    * @return Whether a running job was cancelled.  If 'true', then the job has been cancelled.
    */
   abstract boolean isCanceled();

   /**
    * Gets the job description.
    *
    * @return The job description.
    */
   abstract String getDescription();

   /**
    * Gets the job keywords.
    *
    * @return The job keywords.  An empty set is returned if no keywords exist.
    */
   abstract Set<String> getKeywords();

   /**
    * Gets the execution status.
    * 
    * @return The execution status. 'null' is returned when no execution status exists for the current job.
    */
   abstract JobStatus getStatus();

   /**
    * Gets the execution results.
    * 
    * @return The execution results. 'null' is returned when no execution results exist for the current job.
    */
   abstract JobResults getResults();

   /**
    * Gets the list of tasks that were submitted with this job.
    *
    * @return An unmodifiable list of submitted tasks.
    */
   abstract List<SubmittedTaskInterface> getSubmittedTasks();

   /**
    * Gets the security context helper.
    *
    * @return The security context helper.
    */
   abstract SecurityContextHelper getSecurityContextHelper();

   /**
    * Sets the security context helper.
    *
    * @param securityContextHelper The security context helper.
    */
   abstract void setSecurityContextHelper(final SecurityContextHelper securityContextHelper);

   /**
    * Updates the job's execution state.
    *
    * @param executionState The new execution state.  Can not be null.
    */
   abstract void updateExecutionState(final ExecutionState executionState);

   /**
    * Resolves the job priority.
    *
    * @param securityContextHelper The security context helper.
    * @throws JobSubmissionException when an error occurs while resolving the job priority.
    */
   abstract void resolvePriority(final SecurityContextHelper securityContextHelper) throws JobSubmissionException;

   /**
    * Gets the job persistent store for persisting job information.
    *
    * @return The job persistent store.
    */
   abstract JobExecutionServicePersistenceInterface getPersistentStore();

   /**
    * Gets the standard user identity for the submitter of this job.
    *
    * @return The standard user identity for the submitter of this job.
    */
   abstract String getSubmitterIdentity();

   /**
    * Sets the standard user identity for the submitter of this job.
    *
    * @param submitterIdentity The standard user identity for the submitter of this job.  Can not be null.
    */
   abstract void setSubmitterIdentity(final String submitterIdentity);

   /**
    * Gets the standard user principal for the submitter of this job.
    *
    * @return The standard user principal for the submitter of this job.
    */
   abstract String getSubmitterPrincipal();

   /**
    * Sets the the standard user principal for the submitter of this job.
    *
    * @param submitterPrincipal The the standard user principal for the submitter of this job.  Can not be null.
    */
   abstract void setSubmitterPrincipal(final String submitterPrincipal);

   /**
    * Gets the Credential Domain in which the Principal for the submitter of this job is registered.
    *
    * @return The Credential Domain in which the Principal for the submitter of this job is registered.
    */
   abstract String getSubmitterDomain();

   /**
    * Sets the Credential Domain in which the Principal for the submitter of this job is registered.
    *
    * @param submitterDomain The Credential Domain in which the Principal for the submitter of this job is registered. Can not be null.
    */
   abstract void setSubmitterDomain(final String submitterDomain);

   /**
    * Determines whether this job was created from permanent storage.
    *
    * @return Whether this job was created from permanent storage.
    */
   abstract boolean isCreatedFromStorage();

   /**
    * Determines whether this job is scheduled for future execution.
    *
    * @return 'true' indicates that this job is scheduled for future execution; otherwise, this value is 'false'.
    */
   abstract boolean isScheduled();

   /**
    * Gets the job queue configuration.
    *
    * @return The job queue configuration.
    */
   abstract JobQueueConfigInterface getJobQueueConfig();

   /**
    * Reinitializes the submitted job queue for scheduling.
    * <p>This method can, for example, be used to enable a recurring job.  See {@link #isScheduled()} for further details.
    *
    * @param securityContextHelper The security context helper.
    * @return The reinitialized job.
    * @throws JobException when an error occurs while updating the job or job's submitted tasks.
    */
   abstract SubmittedJobInterface reinitializeForScheduling(final SecurityContextHelper securityContextHelper) throws JobException;

   /**
    * Destroy any resources associated with this job.
    */
   abstract void destroy();

   /**
    * Sets the drop box.
    *
    * @param dropBox The drop box to use for a job.
    */
   abstract void setDropBox(final DropBox dropBox);

   /**
    * Gets the drop box.
    *
    * @return The drop box used by a job.
    */
   abstract DropBox getDropBox();

   /**
    * Gets the sticky random URI.
    *
    * @return The sticky random URI.
    */
   abstract URI getStickyRandomURI();

   /**
    * Sets a JMS event sender implementation.
    *
    * @param jmsEventSender A JMS event sender.
    */
   abstract void setJmsEventSender(final EventSenderInterface jmsEventSender);

   /**
    * Gets the JMS event sender.
    *
    * @return The JMS event sender.
    */
   abstract EventSenderInterface getJmsEventSender();

   /**
    * Sets the size (i.e. number of lines) of the job log buffer.  If no value is specified, then the job
    * log buffer is disabled.
    *
    * @param jobLogBufferSize The job log buffer size.  If the job log buffer size is set to 0, then the job
    * log buffer is disabled.  If the job log buffer size is set to -1, then an unlimited number of
    * log lines are saved.
    */
   abstract void setLogBufferSize(final int jobLogBufferSize);

   /**
    * Gets the size (i.e. number of lines) of the job log buffer.
    *
    * @return The size again of the job log buffer.  If the job log buffer size is disabled, then 0 is
    * returned.  If -1 is returned, then an unlimited number of log lines are buffered.
    */
   abstract int getLogBufferSize();

   /**
    * Sets the flag to keep an inactive interactive (Execution Provider) job alive even after all submitted tasks have reached a final state.
    * <p>Otherwise, a priory the first submitted task, is the Job and consequently an inactive job is destroyed as soon as all submitted job tasks reach a final state.
    *
    * @param keepAlive Whether to keep an inactive interactive (Execution Provider) job alive even after all submitted tasks have reached a final state.
    */
   abstract void setKeepAlive(final boolean keepAlive);

   /**
    * Determines whether an inactive interactive job should be kept alive even after all submitted tasks have reached a final state.
    *
    * @return 'true' indicates that an inactive interactive job should be kept alive even after all submitted tasks have reached a final state; otherwise, 'false'.
    */
   abstract boolean isKeepAlive();

   /**
    * Sets the flag to ignore Job Execution Service updates.  This flag can be set to disable updates when initializing a job.
    *
    * @param ignoreUpdates Whether to ignore Job Execution Service updates.
    */
   abstract void setIgnoreUpdates(final boolean ignoreUpdates);

   /**
    * Determines whether Job Execution Service updates are ignored.
    *
    * @return 'true' indicates that Job Execution Service updates are ignored; otherwise, 'false'.
    */
   abstract boolean isIgnoreUpdates();

   /**
    * Gets the number of history records for scheduled tasks.
    *
    * @return The number of history records for scheduled tasks.
    */
   abstract int getNumHistoryRecordsForScheduledTasks();

   /**
    *
    * If set, this specifies that the SuperConnection pool to be used for all connections
    * made through the JobExecution service to Workspace Servers is the one with this key;
    * otherwise other settings like the XMLEnvelope will determine that
    * (XMLEnvelope property CONN_KEY_PROP).
    * @return The connection key as a string
     */
   String getConnectionKey();
}

package com.ralnoro.svcs.jobexecution;

import com.ralnoro.svcs.jobexecution.client.CancelInterface;
import com.ralnoro.svcs.jobexecution.client.ExecutionState;
import com.ralnoro.svcs.jobexecution.client.TaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskResults;
import com.ralnoro.svcs.jobexecution.client.TaskStatus;
import com.ralnoro.svcs.jobexecution.dao.JobQueueConfigInterface;
import com.ralnoro.svcs.jobexecution.impl.JobResources;
import com.ralnoro.svcs.jobexecution.impl.TaskHistory;
import com.ralnoro.svcs.jobexecution.impl.TaskResources;
import com.ralnoro.svcs.jobexecution.impl.TaskRunnable;
import com.ralnoro.svcs.jobexecution.persistence.JobExecutionServicePersistenceInterface;
import com.ralnoro.svcs.jobexecution.persistence.Task;

import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.springframework.security.core.context.SecurityContext;

/**
 * This interface is used for a submitted task.
 *
 */

public interface SubmittedTaskInterface extends CancelInterface, TaskObservableInterface {
   /**
    * Gets the ID for this task.
    *
    * @return The ID for this task.
    */
   abstract String getID();

   /**
    * Gets the name of this task.
    *
    * @return The name of this task.
    */
   abstract String getName();

   /**
    * Gets the task description.
    *
    * @return The task description.
    */
   abstract String getDescription();

   /**
    * Gets the task keywords.
    *
    * @return The task keywords.  An empty set is returned if no keywords exist.
    */
   abstract Set<String> getKeywords();

   /**
    * The job that this task is associated with.
    *
    * @return The job that this task is associated with.
    */
   abstract SubmittedJobInterface getJob();

   /**
    * Gets the maximum number of milliseconds that this task should remain in a queue.
    *
    * @return The maximum number of milliseconds that this task should remain in a queue.  If a task does not define a max queued time value, then the max queued time set by the submitting job is returned, which could return 0 to indicate that no limit exists for this task.
    */
   abstract long getMaxQueuedTime();

   /**
    * Gets the maximum number of milliseconds that this task should execute.
    *
    * @return The maximum number of milliseconds that this task should execute.  If a task does not define a max execution time value, then the max execution time set by the submitting job is returned, which could return 0 to indicate that no limit exists for this task.
    */
   abstract long getMaxExecutionTime();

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
    * Determines whether execution timeouts can occur for this task.
    *
    * @return 'true' if execution timeouts can occur for this task.  Otherwise, 'false' is returned to indicate that execution timeouts can not occur for this task.  This might occur for a task that has been recovered for execution, but this task was interrupted when a host cluster node unexpectedly dies or terminated.
    */
   abstract boolean isExecutionTimeoutEnabled();

   /**
    * Gets the time to execute for this task.
    *
    * @return The time to execute for this task.
    * @see #getMaxExecutionTime()
    */
   abstract long getTimeToExecute();

   /**
    * Determines whether this task was interrupted, possibly because the execution timeout occurred, when a host cluster node unexpectedly died or terminated.
    * 
    * @return 'true' to indicate that this task was interrupted when a host cluster node unexpectedly died terminated.
    * @see #getTimeToExecute()
    * @see #hasExecutionTimeoutOccurred()
    */
   abstract boolean isInterruptedDueToExecutionTimeout();

   /**
    * Sets whether this task was interrupted when a host cluster node unexpectedly died terminated.
    * 
    * @param interruptedDueToExecutionTimeout Whether this task was interrupted when a host cluster node unexpectedly died or terminated.  If 'true', then this task was interrupted when a host cluster node unexpectedly died or terminated.
    * @see #getTimeToExecute()
    * @see #hasExecutionTimeoutOccurred()
    */
   abstract void setIsInterruptedDueToExecutionTimeout(final boolean interruptedDueToExecutionTimeout);

   /**
    * Gets the lock on this task.  When a task is acquired, the lock is used to wait for the task to be idle so that the lock can be acquired.
    *
    * @return The lock for this task.
    */
   abstract ReentrantLock getLock();

   /**
    * Sets the thread for a running task.
    *
    * @param thread The thread for a running task.
    */
   abstract void setThread(Thread thread);

   /**
    * Gets the thread for a running task.
    *
    * @return The thread for a running task, or 'null' if not running a task.
    */
   abstract Thread getThread();

   /**
    * The task to execute.
    *
    * @return The task to execute.
    */
   abstract TaskInterface getTask();

   /**
    * Sets the shared resources for this submitted task.
    *
    * @param jobResources The shared job resources.
    */
   abstract void setSharedResources(final JobResources jobResources);

   /**
    * Gets the shared resources for this submitted task.
    *
    * @return The shared resources for this submitted task.
    */
   abstract JobResources getSharedResources();

   /**
    * Updates the task's execution state.
    *
    * @param executionState The new execution state.  Can not be null.
    */
   abstract void updateExecutionState(final ExecutionState executionState);

   /**
    * Gets the task status.
    *
    * @return The task status; otherwise, 'null'.
    */
   abstract TaskStatus getStatus();

   /**
    * Sets the task status.
    *
    * @param task The task status.
    */
   abstract void setStatus(final Task task);

   /**
    * Gets the task results, when applicable.
    *
    * @return The task results, or 'null' if no results exist.
    */
   abstract TaskResults getResults();

   /**
    * Creates a task runnable.
    *
    * @param taskResources The consolidated task resources that the task's properties are derived from.
    * @return The created task runnable.
    */
   abstract TaskRunnable createRunnable(final TaskResources taskResources);

   /**
    * Gets the SecurityContext that was used to create an execution Subject so that the Subject can securely run this submitted task.
    * 
    * @return The SecurityContext that should be used to generate an execution Subject for this task or null if a security context could not be determined, e.g. for a task submitted by an anonymous user.
    */
   abstract SecurityContext getSecurityContext();

   /**
    * Gets the task persistent store for persisting task information.
    *
    * @return The task persistent store.
    */
   abstract JobExecutionServicePersistenceInterface getPersistentStore();

   /**
    * Determines whether this task was created from permanent storage.
    *
    * @return Whether this task was created from permanent storage.
    */
   abstract boolean isCreatedFromStorage();

   /**
    * Gets the task queue configuration.
    *
    * @return The task queue configuration.
    */
   abstract JobQueueConfigInterface getJobQueueConfig();

   /**
    * Destroy any resources associated with this task.  This might include deleting one or more temporary files.
    */
   abstract void destroy();

   /**
    * Gets the task history.
    *
    * @return An list of task history records.  'null' is returned if no task history records exist.
    */
   abstract List<TaskHistory> getTaskHistory();

   /**
    * Sets the task history.
    *
    * @param taskHistoryList An list of task history records.
    */
   abstract void setTaskHistory(final List<TaskHistory> taskHistoryList);

   /**
    * Add a task history record.
    *
    * @param taskHistory A task history records.
    */
   abstract void addTaskHistory(final TaskHistory taskHistory); 
}

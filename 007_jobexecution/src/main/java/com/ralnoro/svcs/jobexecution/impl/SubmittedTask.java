/*
 * Abstract base for one task inside a submitted job: it holds the task definition, its owning job,
 * a status and a results object, a lock, the runner and its thread, observers and history entries.
 * Time limits come from the task when positive and otherwise from the job. updateExecutionState,
 * under the task lock, stamps the first time each state is reached and, when persistence is
 * enabled and the job is not ignoring updates, writes status to the job's store. On completion it
 * also writes results and, for unscheduled jobs, deletes stored inputs. cancel stops the runner,
 * then reloads status from the store and completes any unfinished task as canceled; subclasses
 * supply createRunnable.
 */
package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.entities.GUID;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.svcs.cluster.httpinvoker.stateful.GenericDropBoxItem;
import com.ralnoro.svcs.jobexecution.SubmittedJobInterface;
import com.ralnoro.svcs.jobexecution.SubmittedTaskInterface;
import com.ralnoro.svcs.jobexecution.TaskEvent;
import com.ralnoro.svcs.jobexecution.TaskObserverInterface;
import com.ralnoro.svcs.jobexecution.client.CompletionCode;
import com.ralnoro.svcs.jobexecution.client.ExecutionState;
import com.ralnoro.svcs.jobexecution.client.JobException;
import com.ralnoro.svcs.jobexecution.client.TaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskResults;
import com.ralnoro.svcs.jobexecution.client.TaskStatus;
import com.ralnoro.svcs.jobexecution.dao.JobQueueConfigInterface;
import com.ralnoro.svcs.jobexecution.persistence.JobExecutionServicePersistenceInterface;
import com.ralnoro.svcs.jobexecution.persistence.Task;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public abstract class SubmittedTask implements SubmittedTaskInterface
{
    /**
     * Fallback execution timeout used by getExecutionTimeout: 600000 ms is 600 seconds, or ten
     * minutes.
     */
    private static final long DEFAULT_TIMEOUT_MSEC = 600000;

    /**
     * Shared destroyer with no state, so one instance serves every task; it closes items that are
     * connections and ignores everything else.
     */
    protected static final ConnectionDestruction CONNECTION_DESTRUCTION = new ConnectionDestruction();

       /** Class logger. */
    private static final Logger LOGGER = Logger.getLogger(SubmittedTask.class);

    /**
     * A fresh GUID per instance; the storage constructor overwrites it before init so the status
     * and results are keyed by the persisted ID instead.
     */
    private String _id = GUID.newGUID();
    private TaskInterface _task;
    private SubmittedJobInterface _submittedJob;
    /**
     * Replaced wholesale in cancel by the copy read back from the persistent store, so a reference
     * taken earlier through getStatus can stop reflecting this task's state.
     */
    private TaskStatus _taskStatus;
    private TaskResults _taskResults;
    private final TaskObservable _taskObservable = new TaskObservable();
    /**
     * Guards updateExecutionState and is exposed through getLock; being reentrant, a caller
     * already holding it can still call updateExecutionState without blocking itself.
     */
    private final ReentrantLock _taskLock = new ReentrantLock();

    /**
     * Volatile so a thread other than the one that called setThread sees the latest runner thread.
     */
    private volatile Thread _taskRunnerThread;
    private SecurityContext _securityCtx;
    private JobResources _sharedResources;
    private boolean _isInterruptedDueToExecutionTimeout;

    /**
     * True only for instances built by the three-argument constructor with an ID taken from
     * storage.
     */
    private final boolean _isCreatedFromStorage;
    /**
     * Synchronized list, so single adds from different threads are safe; a multi-step loop must
     * hold the list's monitor, as setTaskHistory does.
     */
    private final List<TaskHistory> _historyInstances = Collections.synchronizedList(new ArrayList<TaskHistory>());

    /**
     * cancel forwards to this runner only when it has been set; otherwise cancel only reconciles
     * status with the store.
     */
    private TaskRunnable _taskRunner;
    
    /**
	 * @return the _taskRunner
	 */
	protected TaskRunnable getTaskRunner() {
		return _taskRunner;
	}

	/**
	 * @param taskRunner the _taskRunner to set
	 */
	protected void setTaskRunner(TaskRunnable taskRunner) {
		this._taskRunner = taskRunner;
	}

    /**
     * Closes connections handed to it for destruction.
     */
    protected static final class ConnectionDestruction implements GenericDropBoxItem.ItemDestruction
    {
        public ConnectionDestruction()
        {
            super();
        }

        public void destroyItem(final Object itemToDestroy)
        {
            // A null item fails the instanceof test, so null and non-connection items are silently
            // skipped.
            if (itemToDestroy instanceof ConnectionInterface)
            {
                ((ConnectionInterface)itemToDestroy).close();
            }
        }
    }
    
    /**
     * Constructs a new <code>SubmittedTask</code> using the specified
     * <code>TaskInterface</code> and <code>SubmittedJobInterface</code> objects.
     *
     * @param task
     * @param submittedJob
     */
    public SubmittedTask(final TaskInterface task, final SubmittedJobInterface submittedJob)
    {
        // Keeps the generated GUID as the task ID.
        this._isCreatedFromStorage = false;
        init(task, submittedJob);
    }

    /**
     * Constructs a new <code>SubmittedTask</code> using the specified
     * <code>TaskInterface</code> and <code>SubmittedJobInterface</code> objects
     * and ID from the task resources storage system.
     *
     * @param task
     * @param submittedJob
     */
    public SubmittedTask(final TaskInterface task, final SubmittedJobInterface submittedJob, String persistedTaskId)
    {
        this._isCreatedFromStorage = true;
        // Must precede init, because init creates TaskStatus and TaskResults with whatever _id
        // holds at that moment.
        this._id = persistedTaskId;
        init(task, submittedJob);
    }

    /**
     * Rejects a null task or job with IllegalArgumentException before touching any field, then
     * builds status and results named after the task.
     */
    private void init(final TaskInterface task, final SubmittedJobInterface submittedJob)
    {
        if (task == null)
        {
            throw (new IllegalArgumentException("A task must be specified."));
        }

        if (submittedJob == null)
        {
            throw (new IllegalArgumentException("A submitted job must be specified."));
        }

        this._task = task;
        this._submittedJob = submittedJob;
        this._taskStatus = new TaskStatus(this._id, task.getName());
        this._taskResults = new TaskResults(this._id, task.getName());
        // SecurityContextHolder is thread-bound by default, so this captures the constructing
        // thread's context; getSecurityContext can later hand it to code running on another
        // thread.
        this._securityCtx = SecurityContextHolder.getContext();
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#isCreatedFromStorage()
     */
    @Override
	public boolean isCreatedFromStorage()
    {
        return _isCreatedFromStorage;
    }

    @Override
    public TaskInterface getTask()
    {
        return this._task;
    }

    @Override
    public TaskStatus getStatus()
    {
        return this._taskStatus;
    }

    @Override
    public TaskResults getResults()
    {
        return this._taskResults;
    }

    @Override
    public String getID()
    {
        return this._id;
    }

    @Override
    public String getName()
    {
        return this._task.getName();
    }

    @Override
    public String getDescription()
    {
        return this._task.getDescription();
    }

    @Override
    public Set<String> getKeywords()
    {
        return this._task.getKeywords();
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#getJob()
     */
    @Override
	public SubmittedJobInterface getJob()
    {
        return this._submittedJob;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#getMaxQueuedTime()
     */
    @Override
    public long getMaxQueuedTime()
    {
        // The task's own limit wins when positive; otherwise the job's per-task default applies,
        // for example a task value of 0 and a job value of 30000 gives 30000.
        return (this._task.getMaxQueuedTime() > 0
            ? this._task.getMaxQueuedTime()
            : this._submittedJob.getMaxQueuedTimeForTasks());
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#getMaxExecutionTime()
     */
    @Override
    public long getMaxExecutionTime()
    {
        return (this._task.getMaxExecutionTime() > 0
            ? this._task.getMaxExecutionTime()
            : this._submittedJob.getMaxExecutionTimeForTasks());
    }

    /**
     * Returns the maximum execution time, or a default when none is set.
     */
    public long getExecutionTimeout()
    {
        long timeoutMsec = getMaxExecutionTime();
        // When neither task nor job gives a positive limit the ten-minute default applies, so the
        // result is always positive.
        if (0 >= timeoutMsec)
        {
            timeoutMsec = DEFAULT_TIMEOUT_MSEC;
        }
        return timeoutMsec;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#hasQueuedTimeoutOccurred()
     */
    @Override
	public boolean hasQueuedTimeoutOccurred()
    {
        boolean hasQueuedTimeoutOccurred = false;
        // A zero or negative limit disables the check; otherwise the queued time must already be
        // stamped, which updateExecutionState does on QUEUED. Example: queued at T with a 5000 ms
        // limit is true once now exceeds T + 5000.
        if (this.getMaxQueuedTime() > 0 && System.currentTimeMillis() > (this._taskStatus.getQueuedTime().getTime() + this.getMaxQueuedTime()))
        {
            hasQueuedTimeoutOccurred = true;
        }

        return hasQueuedTimeoutOccurred;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#hasExecutionTimeoutOccurred()
     */
    @Override
	public boolean hasExecutionTimeoutOccurred()
    {
        boolean hasExecutionTimeoutOccurred = false;
        // Same rule measured from the started time, which is stamped on RUNNING; the job-wide
        // limit is not considered here.
        if (this.getMaxExecutionTime() > 0 && System.currentTimeMillis() > (this._taskStatus.getStartedTime().getTime() + this.getMaxExecutionTime()))
        {
            hasExecutionTimeoutOccurred = true;
        }

        return hasExecutionTimeoutOccurred;
    }

    /**
     * The whole-job execution limit, separate from the per-task default that getMaxExecutionTime
     * falls back to.
     */
    private long getMaxExecutionTimeForJob()
    {
        return (this._submittedJob.getMaxExecutionTime());
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#isExecutionTimeoutEnabled()
     */
    @Override
    public boolean isExecutionTimeoutEnabled()
    {
        // Enabled when either the task-level limit, after its job fallback, or the whole-job limit
        // is positive.
        return (this.getMaxExecutionTime() > 0 || this.getMaxExecutionTimeForJob() > 0);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#getTimeToExecute()
     */
    @Override
    public long getTimeToExecute()
    {
        // Zero here means no task limit yet, which lets the job's remaining time replace it below.
        long timeToExecute = 0;
        if (this.getMaxExecutionTime() > 0)
        {
            timeToExecute = this.getMaxExecutionTime();
        }
        if (this.getMaxExecutionTimeForJob() > 0)
        {
            // Needs the job's started time to be set. Example: job limit 600000 ms started 550000
            // ms ago leaves 50000 ms; with a task limit of 120000 the smaller 50000 is kept.
            long jobTimeRemaining = (this._submittedJob.getStatus().getStartedTime().getTime() + this.getMaxExecutionTimeForJob()) - System.currentTimeMillis();
            if (jobTimeRemaining < timeToExecute || timeToExecute == 0)
            {
                timeToExecute = jobTimeRemaining;
            }
            // A job already past its limit gives a negative remainder, which is clamped so the
            // result is never below zero.
            if (timeToExecute < 0)
            {
                timeToExecute = 0;
            }
        }

        // Conversion truncates, so 50000 ms gives 50 seconds and 1999 ms gives 1; with no limits
        // at all the result is 0.
        return (TimeUnit.MILLISECONDS.toSeconds(timeToExecute));
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#isInterruptedDueToExecutionTimeout()
     */
    @Override
	public boolean isInterruptedDueToExecutionTimeout()
    {
        return _isInterruptedDueToExecutionTimeout;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#setIsInterruptedDueToExecutionTimeout(boolean)
     */
    @Override
	public void setIsInterruptedDueToExecutionTimeout(final boolean isInterruptedDueToExecutionTimeout)
    {
        this._isInterruptedDueToExecutionTimeout = isInterruptedDueToExecutionTimeout;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#getLock()
     */
    @Override
	public ReentrantLock getLock()
    {
        return this._taskLock;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#setThread(java.lang.Thread)
     */
    @Override
	public void setThread(final Thread thread)
    {
        this._taskRunnerThread = thread;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#getThread()
     */
    @Override
	public Thread getThread()
    {
        return this._taskRunnerThread;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#getSecurityContext()
     */
    @Override
	public SecurityContext getSecurityContext()
    {
        return this._securityCtx;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#setSharedResources(com.ralnoro.svcs.jobexecution.impl.JobResources)
     */
    @Override
	public void setSharedResources(final JobResources fileItems)
    {
        this._sharedResources = fileItems;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#getSharedResources()
     */
    @Override
	public JobResources getSharedResources()
    {
        return this._sharedResources;
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#updateExecutionState(com.ralnoro.svcs.jobexecution.client.ExecutionState)
     */
    @Override
	public void updateExecutionState(final ExecutionState executionState)
    {
    	// Locked before the try so the finally only unlocks a lock this thread actually acquired.
    	getLock().lock();
    	try
    	{
	    	final TaskStatus taskStatus = getStatus();
	
	        // Each timestamp is set only the first time its state arrives, so repeats keep the
	        // original time; the completed count rises only together with the first completion
	        // stamp.
	        switch (executionState)
	        {
	            case SUBMITTED :
	                if (null == taskStatus.getSubmittedTime())
	                {
	                    taskStatus.setSubmittedTime(new Date());
	                }
	                break;
	            case QUEUED :
	                if (null == taskStatus.getQueuedTime())
	                {
	                    taskStatus.setQueuedTime(new Date());
	                }
	                break;
	            case RUNNING :
	
	                if (null == taskStatus.getStartedTime())
	                {
	                    taskStatus.setStartedTime(new Date());
	                }
	                break;
	            case COMPLETED :
	                if (null == taskStatus.getCompletedTime())
	                {
	                    taskStatus.setCompletedTime(new Date());
	                    taskStatus.incrementCompletedExecutions();
	                }
	                break;
	            default :
	        }
	        // The state itself is always overwritten, even when no timestamp changed; states
	        // outside the four cases leave all timestamps as they are.
	        taskStatus.setExecutionState(executionState);
	
	        if (LOGGER.isDebugEnabled()) 
	        {
	            final String msg = MessageFormat.format(
	                    "Update task status for \"{0}\", {1}: executionState=\"{2}\", completedExecutions=\"{3}\"",
	                    this.getName(),
	                    this.getID(),
	                    this.getStatus().getExecutionState(), 
	                    Integer.valueOf(this.getStatus().getCompletedExecutions())
	                    );
	            LOGGER.debug(msg);
	        }
	
	        // The in-memory status has already changed at this point; only the persistence below
	        // is skipped.
	        if (this.getJob().isIgnoreUpdates())
	        {
	            if (LOGGER.isDebugEnabled())
	            {
	                LOGGER.debug("Ignore update.");
	            }
	            return;
	        }
	
	        // The full task status is written on every update; results are persisted only on
	        // COMPLETED, and the stored code, inputs, outputs and resources are deleted only when
	        // the job is not scheduled.
	        if (this.getJobQueueConfig().isJobPersistenceEnabled())
	        {
	            final JobExecutionServicePersistenceInterface persistence = this.getPersistentStore();
	                persistence.updateTaskStatus(PersistenceUtility.convertTask(this));
	                if (executionState.equals(ExecutionState.COMPLETED))
	                {
	                    PersistenceUtility.persistTaskResults(persistence, _submittedJob.getID(), this);
	                    if (!_submittedJob.isScheduled())
	                    {
	                        persistence.deleteTaskSasCode(_id);
	                        persistence.deleteTaskInputNames(_id);
	                        persistence.deleteTaskInputValues(_id);
	                        persistence.deleteTaskOutputNames(_id);
	                        persistence.deleteTaskResources(_id);
	                    }
	                }
	            }
	        }
    	catch(final Exception e)
    	{
    		// Any exception, persistence failures included, is logged and swallowed, so callers
    		// cannot tell that an update failed; the finally still releases the lock.
    		LOGGER.error("Unexpected exception occurred when updating task status.", e);
    	}
    	finally
    	{
    		getLock().unlock();
    	}
    }

    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#getPersistentStore()
     */
    @Override
	public JobExecutionServicePersistenceInterface getPersistentStore()
    {
        return (this._submittedJob.getPersistentStore());
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#getJobQueueConfig()
     */
    @Override
    public JobQueueConfigInterface getJobQueueConfig()
    {
        return (this._submittedJob.getJobQueueConfig());
    }

    @Override
    public void cancel() throws JobException
    {
        final String taskID = getID();
        try
        {
            if (null != _taskRunner)
            {
                
            	try
            	{
                	if (LOGGER.isDebugEnabled())
                    {
                        LOGGER.debug("Canceling runner for task[ID=" + taskID + ']');
                    }
                   // A JobException from the runner is logged and the CANCELED code is not set
                   // here; the finally block still runs.
                   _taskRunner.cancel();

                    if (LOGGER.isDebugEnabled())
                    {
                        LOGGER.debug("Canceled runner for task[ID=" + taskID + ']');
                    }
                    this._taskStatus.setCompletionCode(CompletionCode.CANCELED);
            	}
            	catch(JobException e)
            	{
            		LOGGER.error("Task runner encountered exception attempting to cancel task[ID=" + taskID + ']', e);
            	}

            }
        }
        finally
        {
        	// The finally runs whatever the runner did. It replaces the in-memory status,
        	// including any CANCELED code set above, with the stored copy for this job and task.
        	final String jobID = getJob().getID();
        	this._taskStatus = (getPersistentStore().getTaskStatus(jobID, taskID));
        	if (null != _taskStatus && !ExecutionState.COMPLETED.equals(_taskStatus.getExecutionState()))
            {
                final CompletionCode completionCode = this._taskStatus.getCompletionCode();
                // Only a task that is not COMPLETED and whose stored code is still UNAVAILABLE is
                // marked CANCELED. updateExecutionState then stamps the completion time and, when
                // enabled, persists the result.
                if (CompletionCode.UNAVAILABLE.equals(completionCode))
                {
                	this._taskStatus.setCompletionCode(CompletionCode.CANCELED);
                	this.updateExecutionState(ExecutionState.COMPLETED);
                }
            }
        }
        
        
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#addObserver(com.ralnoro.svcs.jobexecution.TaskObserverInterface)
     */
    @Override
	public void addObserver(final TaskObserverInterface taskObserver)
    {
        // Adds and removals are serialized on the observable's own monitor, separate from the task
        // lock.
        synchronized (this._taskObservable)
        {
            this._taskObservable.addObserver(taskObserver);
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#removeObserver(com.ralnoro.svcs.jobexecution.TaskObserverInterface)
     */
    @Override
	public void removeObserver(final TaskObserverInterface taskObserver)
    {
        synchronized (this._taskObservable)
        {
            this._taskObservable.deleteObserver(taskObserver);
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#notifyObservers(com.ralnoro.svcs.jobexecution.TaskEvent)
     */
    @Override
	public void notifyObservers(final TaskEvent taskEvent)
    {
        // Called without taking the observable's monitor, unlike add and remove.
        this._taskObservable.notifyObservers(taskEvent);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#createRunnable(TaskResources)
     */
    @Override
	public abstract TaskRunnable createRunnable(final TaskResources taskResources);

    /**
     * Empty by default; subclasses can override it to reset state before the task is scheduled
     * again.
     */
    public void reinitializeForScheduling()
    {}
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedTaskInterface#destroy()
     */
    @Override
	public void destroy() 
    {

        final String taskID = this.getID();
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Destroying task[ID=" + taskID + ']');
        }

        final JobExecutionServicePersistenceInterface persistence = this.getPersistentStore();
        // Results and each history entry are deleted only when persistence is enabled, but
        // deleteTask below runs either way.
        if (this.getJobQueueConfig().isJobPersistenceEnabled())
        {
                persistence.deleteTaskResults(taskID);

                for (final TaskHistory taskHistory : _historyInstances)
                {
                    // Each history entry is converted to its persistence form and deleted under
                    // the owning job's ID.
                    persistence.deleteTaskHistory(PersistenceUtility.convertTaskHistory(taskHistory), _submittedJob.getID());
                }
        }
        persistence.deleteTask(taskID);
    }

    /**
     * Returns the list of task history items.
     *
     * @return the list of task history items related to this task.
     */
    @Override
    public List<TaskHistory> getTaskHistory()
    {
        // Returns a copy, so callers can iterate without holding the list's lock, and changes to
        // the copy do not affect this task.
        return new ArrayList<TaskHistory>(_historyInstances);
    }

    /**
     * Sets the specified task history items within this task.
     *
     * @param taskHistory the list of task history items related to this task.
     */
    @Override
    public void setTaskHistory(final List<TaskHistory> taskHistory)
    {
        // Appends to the existing entries rather than replacing them, so calling it twice with the
        // same list stores duplicates; a null list throws.
        synchronized(_historyInstances)
        {
            for (final TaskHistory instance : taskHistory)
            {
                _historyInstances.add(instance);
            }
        }
    }

    /**
     * Adds the specified task history item to this task.
     *
     * @param taskHistory the task history item related to this task.
     */
    @Override
    public void addTaskHistory(final TaskHistory taskHistory)
    {
        _historyInstances.add(taskHistory);
    }

    /**
     * Retrieves the status information from the information of the specified task.
     *
     * @param task a task resource that contains status information for this
     *     task instance.
     */
    @Override
    public void setStatus(final Task task)
    {
        // A null task is ignored. Timestamps are copied as they are, nulls included, so a stored
        // null clears the in-memory time and the next matching updateExecutionState stamps it
        // afresh.
        if (null != task)
        {
            TaskStatus taskStatus = this.getStatus();
            taskStatus.setSubmittedTime(task.getSubmittedTime());
            taskStatus.setQueuedTime(task.getQueuedTime());
            taskStatus.setStartedTime(task.getStartedTime());
            taskStatus.setCompletedTime(task.getCompletedTime());
            taskStatus.setCompletedExecutions(task.getCompletedExecutions());
            // The stored state value is turned back into the enum through
            // ExecutionState.fromValue.
            taskStatus.setExecutionState(ExecutionState.fromValue(task.getExecutionState()));
        }
    }

    /**
     * Returns a stringified version of this task.
     *
     * @return a stringified version of this task.
     */
    public String toString()
    {
        // Uses CRLF when the file separator is a backslash and LF otherwise, giving output such as
        // id='a1',, then name='load',, then executionState='RUNNING' on separate lines.
        final String carriageReturnLineFeed = (File.separatorChar == '\\' ? "\r\n" : "\n");
        final StringBuilder buf = new StringBuilder();

        buf.append("id='"); buf.append(this._id); buf.append('\'');
        if (this._task != null)
        {
            buf.append(',');
            buf.append(carriageReturnLineFeed);
            buf.append("name='"); buf.append(this._task.getName()); buf.append('\'');
        }
        if (this._taskStatus != null)
        {
            buf.append(',');
            buf.append(carriageReturnLineFeed);
            buf.append("executionState='"); buf.append(this._taskStatus.getExecutionState().toString()); buf.append('\'');
        }

        return(buf.toString());
    }
    
    /**
     * Gets the task ID and name string.
     *
     * @return the task ID and name string.
     */
    protected String getTaskIDName()
    {
        // Produces text such as Task[ID=a1][name=load] for log messages.
        final StringBuilder buf = new StringBuilder("Task[ID=");
        
        buf.append(this.getID());
        buf.append(']');
        buf.append("[name=");
        buf.append(this.getName());
        buf.append(']');
        
        return buf.toString();
    }
}

package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.entities.GUID;
import com.ralnoro.svcs.cluster.balance.StickyRandomPolicy;
import com.ralnoro.svcs.cluster.httpinvoker.stateful.DropBox;
import com.ralnoro.svcs.events.client.senders.EventSenderInterface;
import com.ralnoro.svcs.jobexecution.JobEvent;
import com.ralnoro.svcs.jobexecution.JobObserverInterface;
import com.ralnoro.svcs.jobexecution.SubmittedJobInterface;
import com.ralnoro.svcs.jobexecution.SubmittedTaskInterface;
import com.ralnoro.svcs.jobexecution.TaskEvent;
import com.ralnoro.svcs.jobexecution.TaskObserverInterface;
import com.ralnoro.svcs.jobexecution.client.CompletionCode;
import com.ralnoro.svcs.jobexecution.client.Event;
import com.ralnoro.svcs.jobexecution.client.ExecutionState;
import com.ralnoro.svcs.jobexecution.client.JobException;
import com.ralnoro.svcs.jobexecution.client.JobExecutionType;
import com.ralnoro.svcs.jobexecution.client.JobInterface;
import com.ralnoro.svcs.jobexecution.client.JobPriorityType;
import com.ralnoro.svcs.jobexecution.client.JobResults;
import com.ralnoro.svcs.jobexecution.client.JobStatus;
import com.ralnoro.svcs.jobexecution.client.JobSubmissionException;
import com.ralnoro.svcs.jobexecution.client.SASTaskInterface;
import com.ralnoro.svcs.jobexecution.client.StoredProcessTaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskResults;
import com.ralnoro.svcs.jobexecution.client.TaskStatus;
import com.ralnoro.svcs.jobexecution.client.TaskType;
import com.ralnoro.svcs.jobexecution.dao.JobQueueConfigInterface;
import com.ralnoro.svcs.jobexecution.impl.i18n.RB;
import com.ralnoro.svcs.jobexecution.persistence.Job;
import com.ralnoro.svcs.jobexecution.persistence.JobExecutionServicePersistenceInterface;
import com.ralnoro.svcs.jobexecution.persistence.Task;
import com.ralnoro.svcs.saslog.SASLogException;
import com.ralnoro.svcs.saslog.client.types.LogListingDeleteRequest;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * Provides a wrapper of a client job with additional, internal state that is
 * necessary for the runtime environment. Used internally by the Job Queue
 * Manager.
 * 
 */
public final class SubmittedJob implements SubmittedJobInterface, TaskObserverInterface
{

    /**
     * Logger for this class.
     */
    private static final Logger LOGGER = Logger
            .getLogger(SubmittedJob.class);

    private String _id = GUID.newGUID();

    private JobStatus _jobStatus;

    private JobResults _jobResults;

    private JobInterface _job;

    private List<SubmittedTaskInterface> _tasks;

    private final JobObservable _jobObservable = new JobObservable();

    private final ReentrantLock _jobLock = new ReentrantLock();

    /**
     * Separate thread that is created to (current) run the job - defined for
     * canceling a job after it starts.
     */
    private volatile Thread _jobRunnerThread;

    /**
     * True indicates this job has been canceled, false otherwise.
     */
    private volatile boolean _canceled;

    /**
     * Provides the identity and credentials that the user passed to the JES
     * server.
     */
    private SecurityContextHelper _securityContextHelper;

    /**
     * Persistence store to back up job records.
     */
    private JobExecutionServicePersistenceInterface _persistentStore;

    /**
     * Priority associated with the job.
     */
    private JobPriorityType _jobPriority = JobPriorityType.NORMAL;

    /**
     * Represents the OMR identity associated with the client that submitted the
     * job.
     */
    private String _jobSubmitterIdentity;

    /**
     * Represents the OS user associated with the client that submitted the job.
     */
    private String _jobSubmitterPrincipal;

    /**
     * Represents the NT domain and domain controller associated with the client
     * that submitted the job.
     */
    private String _jobSubmitterDomain;

    /**
     * True causes the job to be created from a persisted job.
     */
    private final boolean _isCreatedFromStorage;

    /**
     * Settings for the Job Queue Manager/queues.
     */
    private JobQueueConfigInterface _jobQueueConfig;

    /**
     * Optional DropBox for sharing binary data with SAS programs.
     */
    private DropBox _dropBox;

    /**
     * Optional JMS Event Sender for sending event(s) to a Topic.
     */
    private EventSenderInterface _jmsEventSender;
    
    private int _logBufferSize;
    
    private boolean _keepAlive;

    /**
     * Used with {@link com.ralnoro.svcs.cluster.balance.StickyRandomPolicy StickyRandomPolicy} to
     * guarantee that the initial URL being used for a submitted job is used 
     * and not recomputed for subsequent clients.
     */
    private URI _stickyRandomURI;
    
    
    private volatile boolean _ignoreUpdates;

    /**
     * (non-Javadoc) {@inheritDoc}
     * 
     * @see com.ralnoro.svcs.jobexecution.SubmittedJobInterface#setDropBox(com.ralnoro.svcs.cluster.httpinvoker.stateful.DropBox)
     */
    @Override
    public void setDropBox(final DropBox dropBox)
    {
        // The sticky URI is captured together with the drop box, so later clients of this job are
        // directed to the URI selected at this point.
        _dropBox = dropBox;
        _stickyRandomURI = StickyRandomPolicy.getSelectedURI();
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedJobInterface#getDropBox()
     */
    @Override
    public DropBox getDropBox()
    {
        return _dropBox;
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.SubmittedJobInterface#getStickyRandomURI()
     */
    @Override
    public URI getStickyRandomURI()
    {
        return _stickyRandomURI;
    }

    /**
     * (non-Javadoc) {@inheritDoc}
     * 
     * @see com.ralnoro.svcs.jobexecution.SubmittedJobInterface#setJmsEventSender(EventSenderInterface)
     */
    @Override
    public void setJmsEventSender(EventSenderInterface jmsEventSender)
    {
        _jmsEventSender = jmsEventSender;
    }

    @Override
    public EventSenderInterface getJmsEventSender()
    {
        return _jmsEventSender;
    }

    /**
     * Sets the log buffer size to apply to all tasks in this job.
     * @param logBufferSize
     */
    @Override
    public void setLogBufferSize(int logBufferSize)
    {
        _logBufferSize = logBufferSize;
    }
    
    /**
     * @return the log buffer size to apply to all tasks in this job.
     */
    @Override
    public int getLogBufferSize()
    {
        return _logBufferSize;
    }
    
    /**
     * Creates a submitted job from the specified client job, persistent store
     * and security context helper.
     * 
     * @param job
     *            The JobInterface associated with the submitted job.
     * @param securityContextHelper
     *            The SecurityContextHelper associated with the client that
     *            submitted this job.
     * @param persistentStore
     *            The PersistenceInterface providing the persistent store to
     *            conditionally back up job records.
     * @param jobQueueConfig
     *            The JobQueueConfig associated with this job.
     * @throws JobSubmissionException
     *             Thrown if there is a failure to submit the job for execution.
     * @throws IllegalArgumentException
     *             If any of the job, security context helper or persistent
     *             store arguments are null.
     */
    public SubmittedJob(final JobInterface job,
                        final SecurityContextHelper securityContextHelper,
                        final JobExecutionServicePersistenceInterface persistentStore,
                        final JobQueueConfigInterface jobQueueConfig) throws JobSubmissionException
    {
        if (null == securityContextHelper)
        {
            throw new IllegalArgumentException(
                    "A non-null SecurityContextHelper must be specified.");
        }

        _isCreatedFromStorage = false;
        setJobQueueConfig(jobQueueConfig);
        // init must run before resolvePriority, because resolvePriority reads the execution type
        // and priority from _job, which init assigns.
        init(job, persistentStore, null);
        // A priority the submitter is not permitted to use surfaces here as a
        // JobSubmissionException, so construction fails and no half-authorized job is created.
        resolvePriority(securityContextHelper);
        setSecurityContextHelper(securityContextHelper);
        setSubmitterIdentity(securityContextHelper.getPersonIdentity());
        setSubmitterPrincipal(securityContextHelper.getUserPrincipal());
        setSubmitterDomain(securityContextHelper.getUserDomain());
    }

    /**
     * Creates a submitted job from the specified client job, persistent store,
     * persisted job, and initializes additional state.
     * 
     * @param job
     *            The JobInterface associated with the submitted job.
     * @param persistentStore
     *            The PersistenceInterface providing the persistent store to
     *            conditionally back up job records.
     * @param persistedJob
     *            The persisted Job representation.
     * @param jobQueueConfig
     *            The JobQueueConfig associated with this job.
     * @param isCreatedFromStorage
     *            True to indicate that this job is created from storage, false
     *            otherwise.
     * @throws IllegalArgumentException
     *             If any of the job, persistent store or persisted job
     *             arguments are null.
     * @throws JobSubmissionException
     *             if there is a failure to submit the job for execution.
     */
    public SubmittedJob(final JobInterface job,
                        final JobExecutionServicePersistenceInterface persistentStore,
                        final Job persistedJob,
                        final JobQueueConfigInterface jobQueueConfig,
                        final boolean isCreatedFromStorage) throws JobSubmissionException
    {
        if (persistedJob == null)
        {
            throw new IllegalArgumentException(
                    "A non-null persisted Job must be specified.");
        }

        // This is assigned before init because init reads isCreatedFromStorage() both to skip the
        // task content checks and to choose between new and persisted times.
        _isCreatedFromStorage = isCreatedFromStorage;
        // The ID must be taken from the persisted job before init runs, because init builds the
        // JobStatus and JobResults around _id. Without this step a reloaded job would get a fresh
        // GUID and lose its identity.
        _id = persistedJob.getId();

        setJobQueueConfig(jobQueueConfig);
        init(job, persistentStore, persistedJob);
        setSubmitterIdentity(persistedJob.getClientIdentity());
        String clientPrincipal = PersistenceUtility
                .getClientPrincipalWithoutGeneratedPasswordDomain(persistedJob
                        .getClientPrincipal());
        setSubmitterPrincipal(clientPrincipal);
        setSubmitterDomain(persistedJob.getClientDomain());
    }

    /**
     * Initializes this submitted job.
     */
    private void init(final JobInterface job,
                      final JobExecutionServicePersistenceInterface persistentStore,
                      final Job persistedJob) throws JobSubmissionException
    {
        if (job == null)
        {
            throw new IllegalArgumentException("A non-null JobInterface must be specified.");
        }

        if (persistentStore == null)
        {
            throw new IllegalArgumentException(
                    "A non-null PersistenceInterface must be specified.");
        }
        _job = job;

        List<TaskInterface> jobTasks = job.getTasks();
        // A job with no tasks is rejected before any state is built.
        if (jobTasks.isEmpty())
        {
            throw new JobSubmissionException(RB.getStringResource("SubmittedJob.no.task.ex.txt"));
        }

        final int numTasks = jobTasks.size();
        _tasks = new ArrayList<SubmittedTaskInterface>(numTasks);

        // Ensure unique task names
        Set<String> taskNames = new HashSet<String>(numTasks);
        String taskName = null;

        List<TaskStatus> taskStatusList = new ArrayList<TaskStatus>(numTasks);
        List<TaskResults> taskResultsList = new ArrayList<TaskResults>(numTasks);

        SubmittedTaskInterface task = null;
        for (TaskInterface clientTask : jobTasks)
        {
            TaskType taskType = clientTask.getType();
            if (taskType.equals(TaskType.SAS_CODE))
            {
                // A task without a persisting connection must supply SAS code
                if (!isCreatedFromStorage())
                {
                    SASTaskInterface sasTask = (SASTaskInterface) clientTask;
                    if (!sasTask.isPersistingConnection())
                    {
                        if (sasTask.getSASCode() == null || sasTask.getSASCode().size() == 0)
                        {
                            throw new JobSubmissionException(
                                    RB.getStringResource("SubmittedJob.no.task.sasCode.ex.txt"));
                        }
                    }
                }
                // When a persisted job is given, the task reuses its stored ID, which is looked up
                // by task name.
                task = (persistedJob == null) ? new SubmittedTaskForWSPS(clientTask, this)
                        : new SubmittedTaskForWSPS(clientTask, this,
                                persistedJob.getTaskIdForName(clientTask.getName()));
            }
            else if (taskType.equals(TaskType.STORED_PROCESS))
            {
                // A task without a persisting connection must supply an STP path
                if (!isCreatedFromStorage())
                {
                    StoredProcessTaskInterface stpTask = (StoredProcessTaskInterface) clientTask;
                    if (!stpTask.isPersistingConnection())
                    {
                        if (stpTask.getStoredProcessPath() == null
                                || stpTask.getStoredProcessPath().length() == 0)
                        {
                            throw new JobSubmissionException(
                                    RB.getStringResource("SubmittedJob.no.task.stpPath.ex.txt"));
                        }
                    }
                }

                task = (persistedJob == null) ? new SubmittedTaskForSTPS(clientTask, this)
                        : new SubmittedTaskForSTPS(clientTask, this,
                                persistedJob.getTaskIdForName(clientTask.getName()));
            }
            else
            {
                // Any task type other than SAS code or stored process fails the whole submission.
                throw new JobSubmissionException(
                        RB.getStringResource("SubmittedJob.unsupported.taskType.ex.txt"));
            }

            taskName = task.getName();
            if (taskNames.contains(taskName))
            {
                throw new JobSubmissionException(
                        RB.getStringResource("SubmittedJob.duplicate.taskName.ex.txt"));
            }
            final TaskStatus taskStatus = task.getStatus();

            /*
             * If not creating from persistence, then use now as the submitted
             * time. Otherwise, use the persisted values for execution status.
             */
            if (!_isCreatedFromStorage)
            {
                // A new submission stamps each task with the current time, while a reload takes
                // the persisted task status instead.
                taskStatus.setSubmittedTime(new Date());
            }
            else if (null != persistedJob)
            {
                task.setStatus(persistedJob.getTaskForName(taskName));
            }
            // The name is recorded only after the duplicate check has passed.
            taskNames.add(taskName);

            _tasks.add(task);
            // The job observes each task so that handleEvent can complete the job once every task
            // has finished.
            task.addObserver(this);

            // Job status holds a list of updatable statuses
            taskStatusList.add(taskStatus);

            taskResultsList.add(task.getResults());
        }

        _jobStatus = new JobStatus(_id, job.getName(), taskStatusList);
        // A new job's submitted time is set now. A reloaded job restores its state, counts and
        // times from the persisted record.
        if (!_isCreatedFromStorage)
        {
            // Submission is used as the default queued time
            _jobStatus.setSubmittedTime(new Date());
        }
        else if (null != persistedJob)
        {
            // JobStatus is constructed with TaskStatus' and then JobStatus is updated with persisted values.
            _jobStatus.setExecutionState(ExecutionState.fromValue(persistedJob.getExecutionState()));
            _jobStatus.setCompletedExecutions(persistedJob.getCompletedExecutions());
            _jobStatus.setCompletedTime(persistedJob.getCompletedTime());
            _jobStatus.setQueuedTime(persistedJob.getQueuedTime());
            _jobStatus.setStartedTime(persistedJob.getStartedTime());
            _jobStatus.setSubmittedTime(persistedJob.getSubmittedTime());
        }
        _jobResults = new JobResults(_id, job.getName(), taskResultsList);

        _persistentStore = persistentStore;
    }

    /**
     * Resolves the priority based on the Job's execution type. The underlying
     * Job's priority is used as the default priority if the user has permission
     * to execute at the requested priority. Otherwise, this method uses the
     * highest priority that the user has permission to execute at.
     * 
     * @param securityContextHelper
     *            The SecurityContextHelper to use for resolution.
     * @throws JobSubmissionException
     *             if the Job has a requested priority that is higher than the
     *             highest priority the user can run at.
     */
    @Override
    public void resolvePriority(final SecurityContextHelper securityContextHelper)
            throws JobSubmissionException
    {
        final JobExecutionType jobType = _job.getExecutionType();
        final JobPriorityType jobPriorityType = _job.getPriorityType();
        try
        {
            JobPriorityType allowedJobPriority = null;
            // The scheduled check comes first. IMMEDIATE selects the interactive capabilities, and
            // every other type, including BATCH, falls back to the batch capabilities.
            if (isScheduled())
            {
                allowedJobPriority = getAllowedScheduledJobPriority(securityContextHelper,
                        jobPriorityType);
                if (allowedJobPriority == null)
                {
                    throw new JobSubmissionException(RB
                            .getStringResource("SubmittedJob.user.permission.scheduleJob.failed.ex.txt"));
                }
                _jobPriority = allowedJobPriority;
            }
            else if (JobExecutionType.IMMEDIATE.equals(jobType))
            {
                allowedJobPriority = getAllowedInteractiveJobPriority(securityContextHelper,
                        jobPriorityType);

                if (allowedJobPriority == null)
                {
                    throw new JobSubmissionException(RB
                            .getStringResource("SubmittedJob.user.permission.submitJob.interactive.failed.ex.txt"));
                }
                _jobPriority = allowedJobPriority;
            }
            else
            {
                allowedJobPriority = getAllowedBatchJobPriority(securityContextHelper,
                        jobPriorityType);
                if (allowedJobPriority == null)
                {
                    throw new JobSubmissionException(RB
                            .getStringResource("SubmittedJob.user.permission.submitJob.batch.failed.ex.txt"));
                }
                _jobPriority = allowedJobPriority;
            }
        }
        catch (JobException e)
        {
            // A JobException raised during the capability checks is reported as a submission
            // failure.
            throw new JobSubmissionException(e);
        }
    }

    @Override
    public boolean isCreatedFromStorage()
    {
        return _isCreatedFromStorage;
    }

    private void setJobQueueConfig(JobQueueConfigInterface jobQueueConfig)
    {
        _jobQueueConfig = jobQueueConfig;
    }

    /**
     * @return the JobQueueConfig associated with this job.
     */
    @Override
    public JobQueueConfigInterface getJobQueueConfig()
    {
        return _jobQueueConfig;
    }

    /**
     * Returns the list of tasks that are associated with this job.
     */
    public List<TaskInterface> getTasks()
    {
        return _job.getTasks();
    }

    /**
     * Gets the task with the specified taskName from the underlying job.
     */
    public TaskInterface getTask(String taskName)
    {
        return _job.getTask(taskName);
    }

    /**
     * Returns the list of tasks of the specified task type that are associated
     * with this job.
     */
    public List<TaskInterface> getTasks(TaskType taskType)
    {
        return _job.getTasks(taskType);
    }

    /**
     * Returns the unique ID of this job.
     * {@inheritDoc}
     */
    @Override
    public String getID()
    {
        return _id;
    }

    /**
     * Returns a user-specified description for this job. {@inheritDoc}
     */
    @Override
    public String getDescription()
    {
        return _job.getDescription();
    }

    /**
     * Returns the user-specified keywords for this job.
     * 
     * @return the keywords for this job.
     */
    @Override
    public Set<String> getKeywords()
    {
        return _job.getKeywords();
    }

    /**
     * Returns a unique user-specified name for this job.
     * 
     * @return the job name.
     */
    @Override
    public String getName()
    {
        return _job.getName();
    }

    /**
     * Gets the priority of this job.
     * 
     * @return the JobPriority.
     */
    @Override
    public JobPriorityType getJobPriority()
    {
        return _jobPriority;
    }

    /**
     * Returns true if this job is immediate, and false otherwise.
     * 
     * @return true for an interactive job and false for a batch job.
     */
    @Override
    public boolean isInteractive()
    {
        return JobExecutionType.IMMEDIATE.equals(_job.getExecutionType());
    }

    /**
     * Returns true if this job is executed in batch mode, and false otherwise.
     * 
     * @return true for a batch job and false for an interactive job.
     */
    @Override
    public boolean isBatch()
    {
        return JobExecutionType.BATCH.equals(_job.getExecutionType());
    }

    /**
     * Returns true if this job is a scheduled batch job, and false otherwise.
     * 
     * @return true for a scheduled batch job and false for an interactive or
     *         regular batch job.
     */
    @Override
    public boolean isScheduled()
    {
        return JobExecutionType.SCHEDULED.equals(_job.getExecutionType());
    }

    /**
     * Returns the execution type of this job.
     * 
     * @return the JobExecutionType for this job.
     */
    @Override
    public JobExecutionType getJobExecutionType()
    {
        return _job.getExecutionType();
    }

    /**
     * Specifies whether the tasks in this job will reuse a single connection.
     * 
     * @return true indicates the job tasks will use a single connection, false
     *         indicates the tasks are submitted to available connections in the
     *         pool.
     */
    @Override
    public boolean isReusingConnections()
    {
        return _job.isReusingConnections();
    }

    /**
     * The maximum number of milliseconds that this job may be queued before the
     * job is ended due to a timeout.
     * 
     * @return a non-zero value if a maximum queued time is specified, 0
     *         otherwise.
     */
    @Override
    public long getMaxQueuedTime()
    {
        return _job.getMaxQueuedTime();
    }

    /**
     * The maximum number of milliseconds that this job may execute before the
     * job is ended due to a timeout.
     * 
     * @return a non-zero value if a maximum execution time is specified, 0
     *         otherwise.
     */
    @Override
    public long getMaxExecutionTime()
    {
        return _job.getMaxExecutionTime();
    }

    /**
     * The maximum number of milliseconds that this job's tasks may be queued
     * before the tasks are ended due to a timeout.
     * 
     * @return a non-zero value if a maximum queued time is specified, 0
     *         otherwise.
     */
    @Override
    public long getMaxQueuedTimeForTasks()
    {
        return _job.getMaxQueuedTimeForTasks();
    }

    /**
     * The maximum number of milliseconds that this job's tasks may execute
     * before the tasks are ended due to a timeout.
     * 
     * @return a non-zero value if a maximum execution time is specified, 0
     *         otherwise.
     */
    @Override
    public long getMaxExecutionTimeForTasks()
    {
        return _job.getMaxExecutionTimeForTasks();
    }

    @Override
    public boolean hasQueuedTimeoutOccurred()
    {
        boolean hasQueuedTimeoutOccurred = false;
        if (getMaxQueuedTime() > 0)
        {
            long currentTime = System.currentTimeMillis();
            // This is a timeout only when strictly past the deadline. For example, a job queued at
            // 10,000 ms with a maximum of 5,000 ms times out once the current time exceeds 15,000
            // ms. A maximum of 0 or less disables the check.
            if (currentTime > (_jobStatus.getQueuedTime().getTime() + getMaxQueuedTime()))
            {
                hasQueuedTimeoutOccurred = true;
            }
        }
        return hasQueuedTimeoutOccurred;
    }

    @Override
    public boolean hasExecutionTimeoutOccurred()
    {
        boolean hasExecutionTimeoutOccurred = false;
        if (getMaxExecutionTime() > 0)
        {
            long currentTime = System.currentTimeMillis();
            // This works the same way as the queued timeout, but is measured from the started
            // time. For example, started at 20,000 ms with a maximum of 3,000 ms, the job times
            // out after 23,000 ms.
            if (currentTime > (_jobStatus.getStartedTime().getTime() + getMaxExecutionTime()))
            {
                hasExecutionTimeoutOccurred = true;
            }
        }
        return hasExecutionTimeoutOccurred;
    }

    @Override
    public ReentrantLock getLock()
    {
        return _jobLock;
    }

    @Override
    public void setThread(Thread thread)
    {
        _jobRunnerThread = thread;
    }

    @Override
    public Thread getThread()
    {
        return _jobRunnerThread;
    }

    @Override
    public void setSecurityContextHelper(final SecurityContextHelper securityContextHelper)
    {
        _securityContextHelper = securityContextHelper;
    }

    @Override
    public SecurityContextHelper getSecurityContextHelper()
    {
        return _securityContextHelper;
    }

    /**
     * @return the PersistenceInterface providing the persistent store to back
     *         up job records.
     */
    @Override
    public JobExecutionServicePersistenceInterface getPersistentStore()
    {
        return _persistentStore;
    }

    @Override
    public void updateExecutionState(final ExecutionState executionState)
    {
        // The job lock serializes state updates with other holders of getLock(). The finally block
        // below always releases it, even when persisting or sending events fails.
        final Lock lock = this.getLock();
        lock.lock();
        try
        {
            // When job is updated to queued, running or completed
            getStatus().setExecutionState(executionState);
            if (LOGGER.isDebugEnabled())
            {
                final JobStatus jobStatus = getStatus();
                LOGGER.debug("Update status for Job[ID=" + getID() + "][name=" + getName()
                        + "][executionState=" + jobStatus.getExecutionState()
                        + "][completedExecutions=" + jobStatus.getCompletedExecutions() + ']');
            }

            if (isIgnoreUpdates())
            {
                // Updates for this job are to be ignored; skip persisting and
                // sending events.
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("Ignore update.");
                }
                // This return still runs the finally block, so completing an ignored job still
                // destroys its security context when the conditions there hold.
                return;
            }
            
            // Persist job status, if requested
            if (getJobQueueConfig().isJobPersistenceEnabled())
            {
                // update the status in the DB for Jobs
                getPersistentStore().updateJobStatus(PersistenceUtility.convertJob(this));

                if (LOGGER.isDebugEnabled())
                {
                    final JobStatus jobStatus = getStatus();
                    LOGGER.debug("Updated persisted status for Job[ID=" + getID() + "][name="
                            + getName() + "][executionState=" + jobStatus.getExecutionState()
                            + "][completedExecutions=" + jobStatus.getCompletedExecutions() + ']');
                }
            }

            if (_jmsEventSender != null)
            {
                String action = null;
                if (ExecutionState.QUEUED.equals(executionState))
                {
                    // 1. queued for execution:
                    action = "queued.for.execution";
                }
                else if (ExecutionState.RUNNING.equals(executionState))
                {
                    // 2. execution started:
                    action = "execution.started";
                }
                else if (ExecutionState.COMPLETED.equals(executionState))
                {
                    // 3. execution completed:
                    action = "execution.completed";
                }

                // Only QUEUED, RUNNING and COMPLETED produce an event. Any other state is
                // persisted without sending one.
                if (null != action)
                {
                    final Event event = new Event();
                    event.setName("jes.execution");
                    event.setTime(new Date());
                    event.setJobId(getID());
                    event.setJobName(getName());
                    event.setJobKeywords(getKeywords());
                    event.setAction(action);

                    try
                    {
                        // A failure to send the event is logged only at debug level and never
                        // stops the update. Event delivery is best effort.
                        _jmsEventSender.send(event);
                    }
                    catch (Exception exception)
                    {
                        if (LOGGER.isDebugEnabled())
                        {
                            LOGGER.debug("Unable to send JMS event[ID=" + getID() + "][jobName="
                                    + getName() + "][action=" + action + ']', exception);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // a failure to update the job status is logged and not propagated
            LOGGER.error("Unexpected exception occurred when updating job status.", e);
        }
        finally
        {
            try
            {
                // The security context is kept for scheduled jobs, because
                // reinitializeForScheduling and destroy still need it, and for keep-alive jobs,
                // whose tasks may run again. Otherwise it is released as soon as the job
                // completes.
                if (executionState.equals(ExecutionState.COMPLETED) && !isScheduled() && !_keepAlive)
                {
                    // Clean up security context holder, if this is not
                    // a scheduled job or it has not been marked to keep alive
                    final SecurityContextHelper securityContextHelper = getSecurityContextHelper();
                    if (securityContextHelper != null)
                    {
                        securityContextHelper.destroy();
                    }
                }
            }
            finally
            {
                lock.unlock();
            }
        }
    }

    @Override
    public void addObserver(final JobObserverInterface jobObserver)
    {
        // Observer registration is synchronized on the observable so that concurrent adds and
        // removes do not race with each other.
        synchronized (_jobObservable)
        {
            _jobObservable.addObserver(jobObserver);
        }
    }

    @Override
    public void removeObserver(final JobObserverInterface jobObserver)
    {
        synchronized (_jobObservable)
        {
            _jobObservable.deleteObserver(jobObserver);
        }
    }

    /**
     * Send a event to registered observers.
     * 
     * @param jobEvent
     *            The JobEvent object that contains event information.
     */
    @Override
    public void notifyObservers(final JobEvent jobEvent)
    {
        _jobObservable.notifyObservers(jobEvent);
    }

    @Override
    public void cancel() throws JobException
    {
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Canceling job[ID=" + _id + ']');
        }
        // The flag is set before the interrupt, so a runner thread woken by the interrupt already
        // sees isCanceled() as true. If no runner thread is set yet, only the flag records the
        // cancellation.
        _canceled = true;
        if (null != _jobRunnerThread)
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Interrupting the runner thread for job[ID=" + _id + ']');
            }
            _jobRunnerThread.interrupt();
        }
    }

    @Override
    public boolean isCanceled()
    {
        return _canceled;
    }

    @Override
    public JobStatus getStatus()
    {
        return _jobStatus;
    }

    @Override
    public JobResults getResults()
    {
        JobResults jobResults = _jobResults;
        try
        {
            // Callers normally receive a copy. If cloning is not supported, the live results
            // object is returned instead, and changes a caller makes to it affect this job.
            jobResults = (JobResults) _jobResults.clone();
        }
        catch (CloneNotSupportedException e)
        {
            LOGGER.debug(_jobResults + " does not support the clone operation.");
        }
        return jobResults;
    }

    @Override
    public List<SubmittedTaskInterface> getSubmittedTasks()
    {
        // This returns the internal list itself, so callers share it with this job.
        return _tasks;
    }

    private static JobPriorityType getAllowedBatchJobPriority(
                                                              SecurityContextHelper securityContextHelper,
                                                              JobPriorityType jobPriorityType)
            throws JobException
    {
        JobPriorityType allowedJobPriority = null;
        if (securityContextHelper != null)
        {
            // A HIGH request steps down to the highest capability held. For example, a user
            // holding only the normal capability runs at NORMAL. A null return means the user
            // holds none of the three capabilities, and the caller rejects the job.
            if (JobPriorityType.HIGH.equals(jobPriorityType))
            {
                if (securityContextHelper.hasCapability("SubmitHighPriorityBatchJob"))
                {
                    allowedJobPriority = JobPriorityType.HIGH;
                }
                else if (securityContextHelper.hasCapability("SubmitNormalPriorityBatchJob"))
                {
                    allowedJobPriority = JobPriorityType.NORMAL;
                }
                else if (securityContextHelper.hasCapability("SubmitLowPriorityBatchJob"))
                {
                    allowedJobPriority = JobPriorityType.LOW;
                }
            }
            else if (JobPriorityType.NORMAL.equals(jobPriorityType))
            {
                // A NORMAL request is granted with either the normal or the high capability, and
                // is never raised to HIGH.
                if (securityContextHelper.hasCapability("SubmitNormalPriorityBatchJob")
                        || securityContextHelper.hasCapability("SubmitHighPriorityBatchJob"))
                {
                    allowedJobPriority = JobPriorityType.NORMAL;
                }
                else if (securityContextHelper.hasCapability("SubmitLowPriorityBatchJob"))
                {
                    allowedJobPriority = JobPriorityType.LOW;
                }
            }
            else if (JobPriorityType.LOW.equals(jobPriorityType))
            {
                // A LOW request is granted as LOW with any of the three capabilities. A null or
                // unrecognized requested priority leaves the result null.
                if (securityContextHelper.hasCapability("SubmitLowPriorityBatchJob")
                        || securityContextHelper.hasCapability("SubmitNormalPriorityBatchJob")
                        || securityContextHelper.hasCapability("SubmitHighPriorityBatchJob"))
                {
                    allowedJobPriority = JobPriorityType.LOW;
                }
            }
        }
        return allowedJobPriority;
    }

    private static JobPriorityType getAllowedInteractiveJobPriority(
                                                                    SecurityContextHelper securityContextHelper,
                                                                    JobPriorityType jobPriorityType)
            throws JobException
    {
        JobPriorityType allowedJobPriority = null;
        if (securityContextHelper != null)
        {
            // This uses the same step-down rules as the batch priorities, but checks the
            // interactive capabilities.
            if (JobPriorityType.HIGH.equals(jobPriorityType))
            {
                if (securityContextHelper.hasCapability("SubmitHighPriorityInteractiveJob"))
                {
                    allowedJobPriority = JobPriorityType.HIGH;
                }
                else if (securityContextHelper.hasCapability("SubmitNormalPriorityInteractiveJob"))
                {
                    allowedJobPriority = JobPriorityType.NORMAL;
                }
                else if (securityContextHelper.hasCapability("SubmitLowPriorityInteractiveJob"))
                {
                    allowedJobPriority = JobPriorityType.LOW;
                }
            }
            else if (JobPriorityType.NORMAL.equals(jobPriorityType))
            {
                if (securityContextHelper.hasCapability("SubmitNormalPriorityInteractiveJob")
                        || securityContextHelper.hasCapability("SubmitHighPriorityInteractiveJob"))
                {
                    allowedJobPriority = JobPriorityType.NORMAL;
                }
                else if (securityContextHelper.hasCapability("SubmitLowPriorityInteractiveJob"))
                {
                    allowedJobPriority = JobPriorityType.LOW;
                }
            }
            else if (JobPriorityType.LOW.equals(jobPriorityType))
            {
                if (securityContextHelper.hasCapability("SubmitLowPriorityInteractiveJob")
                        || securityContextHelper.hasCapability("SubmitNormalPriorityInteractiveJob")
                        || securityContextHelper.hasCapability("SubmitHighPriorityInteractiveJob"))
                {
                    allowedJobPriority = JobPriorityType.LOW;
                }
            }
        }
        return allowedJobPriority;
    }

    private static JobPriorityType getAllowedScheduledJobPriority(
                                                                  SecurityContextHelper securityContextHelper,
                                                                  JobPriorityType jobPriorityType)
            throws JobException
    {
        JobPriorityType allowedJobPriority = null;
        if (securityContextHelper != null)
        {
            // This uses the same step-down rules, but checks the schedule capabilities.
            if (JobPriorityType.HIGH.equals(jobPriorityType))
            {
                if (securityContextHelper.hasCapability("ScheduleHighPriorityBatchJob"))
                {
                    allowedJobPriority = JobPriorityType.HIGH;
                }
                else if (securityContextHelper.hasCapability("ScheduleNormalPriorityBatchJob"))
                {
                    allowedJobPriority = JobPriorityType.NORMAL;
                }
                else if (securityContextHelper.hasCapability("ScheduleLowPriorityBatchJob"))
                {
                    allowedJobPriority = JobPriorityType.LOW;
                }
            }
            else if (JobPriorityType.NORMAL.equals(jobPriorityType))
            {
                if (securityContextHelper.hasCapability("ScheduleNormalPriorityBatchJob")
                        || securityContextHelper.hasCapability("ScheduleHighPriorityBatchJob"))
                {
                    allowedJobPriority = JobPriorityType.NORMAL;
                }
                else if (securityContextHelper.hasCapability("ScheduleLowPriorityBatchJob"))
                {
                    allowedJobPriority = JobPriorityType.LOW;
                }
            }
            else if (JobPriorityType.LOW.equals(jobPriorityType))
            {
                if (securityContextHelper.hasCapability("ScheduleLowPriorityBatchJob")
                        || securityContextHelper.hasCapability("ScheduleNormalPriorityBatchJob")
                        || securityContextHelper.hasCapability("ScheduleHighPriorityBatchJob"))
                {
                    allowedJobPriority = JobPriorityType.LOW;
                }
            }
        }
        return allowedJobPriority;
    }

    /**
     * @param jobSubmitterIdentity
     *            the OMR identity associated with the client that submitted the
     *            job.
     */
    @Override
    public void setSubmitterIdentity(String jobSubmitterIdentity)
    {
        _jobSubmitterIdentity = jobSubmitterIdentity;
    }

    /**
     * @return the OMR identity associated with the client that submitted the
     *         job.
     */
    @Override
    public String getSubmitterIdentity()
    {
        return _jobSubmitterIdentity;
    }

    /**
     * @param jobSubmitterPrincipal
     *            the OS user associated with the client that submitted the job.
     */
    @Override
    public void setSubmitterPrincipal(String jobSubmitterPrincipal)
    {
        _jobSubmitterPrincipal = jobSubmitterPrincipal;
    }

    /**
     * @return the OS user associated with the client that submitted the job.
     */
    @Override
    public String getSubmitterPrincipal()
    {
        return _jobSubmitterPrincipal;
    }

    /**
     * @param jobSubmitterDomain
     *            the NT domain and domain controller associated with the client
     *            that submitted the job.
     */
    @Override
    public void setSubmitterDomain(String jobSubmitterDomain)
    {
        _jobSubmitterDomain = jobSubmitterDomain;
    }

    /**
     * @return the NT domain and domain controller associated with the client
     *         that submitted the job.
     */
    @Override
    public String getSubmitterDomain()
    {
        return _jobSubmitterDomain;
    }

    /**
     * @param securityContextHelper
     *            The SecurityContextHelper to use for resolution.
     * @return A new SubmittedJobInterface for reinitialization.
     * @throws JobException
     *             Thrown if there is a failure to rerun the job.
     */
    @Override
    public SubmittedJobInterface reinitializeForScheduling(
                                                           final SecurityContextHelper securityContextHelper)
            throws JobException
    {
        SubmittedJobInterface reinitializedJob = null;
        try
        {
            // This builds an in-memory Job that carries only the name, ID, client identity and
            // task names and IDs. The new SubmittedJob therefore reuses the same job and task IDs.
            // Because it is built with isCreatedFromStorage false, it gets fresh submitted times
            // and the SAS code and STP path checks run again.
            final Job persistedJob = new Job();
            persistedJob.setName(getName());
            persistedJob.setId(getID());
            persistedJob.setClientIdentity(getSubmitterIdentity());
            persistedJob.setClientPrincipal(getSubmitterPrincipal());
            persistedJob.setClientDomain(getSubmitterDomain());
            final List<SubmittedTaskInterface> oldTasks = getSubmittedTasks();
            for (final SubmittedTaskInterface submittedTask : oldTasks)
            {
                final Task persistedTask = new Task();
                persistedTask.setName(submittedTask.getName());
                persistedTask.setId(submittedTask.getID());
                persistedJob.addTask(persistedTask);
            }
            // The new job is built from the same client JobInterface, store and config. Only the
            // state derived from them is new.
            reinitializedJob = new SubmittedJob(_job, _persistentStore,
                    persistedJob, _jobQueueConfig, false);

            // The drop box and event sender are not part of the rebuilt Job and must be carried
            // over by hand. setDropBox also re-reads the sticky URI at this point.
            reinitializedJob.setDropBox(_dropBox);
            reinitializedJob.setJmsEventSender(_jmsEventSender);
            // Priority is resolved again against the supplied security context, so a scheduled
            // rerun is checked against that context's capabilities rather than keeping the old
            // priority.
            reinitializedJob.resolvePriority(securityContextHelper);
            reinitializedJob.setSecurityContextHelper(securityContextHelper);
            // History is kept only when the effective limit is positive. At zero or below, no
            // history record is created, and the old records are neither carried over nor deleted
            // here.
            if (resolveNumHistoryRecordsForScheduledTasks() > 0)
            {
                final List<SubmittedTaskInterface> tasks = reinitializedJob.getSubmittedTasks();
                for (SubmittedTaskInterface task : tasks)
                {
                    for (SubmittedTaskInterface oldTask : getSubmittedTasks())
                    {
                        // Tasks are matched by ID. This works because the rebuilt job reuses the
                        // old task IDs through persistedJob.getTaskIdForName.
                        if (oldTask.getID().equals(task.getID()))
                        {
                            // Save current task execution state and results that
                            // have finished into a history record. This will have
                            // the side effect of updating the status in the DB
                            // (if Job persistence is enabled).
                            final TaskHistory taskHistory = new TaskHistory();
                            taskHistory.setTask(task);

                            final TaskStatus oldStatus = oldTask.getStatus();
                            // Only a completed execution becomes a history record. An unfinished
                            // old task adds no new record and its old history is not carried over.
                            if (oldStatus.isCompleted())
                            {
                                // The status and results are copied under the history record's own
                                // ID, so the history entry does not share identity with the live
                                // task that is about to be reset.
                                final TaskStatus taskStatus = new TaskStatus(taskHistory.getId(),
                                        oldStatus.getName(), oldStatus.getExecutionState(),
                                        oldStatus.getCompletionCode());
                                taskStatus.setException(oldStatus.getException());
                                taskStatus.setSubmittedTime(oldStatus.getSubmittedTime());
                                taskStatus.setQueuedTime(oldStatus.getQueuedTime());
                                taskStatus.setStartedTime(oldStatus.getStartedTime());
                                taskStatus.setCompletedTime(oldStatus.getCompletedTime());
                                taskStatus.setCompletedExecutions(oldStatus
                                        .getCompletedExecutions());
                                taskHistory.setStatus(taskStatus);

                                final TaskResults oldResults = oldTask.getResults();
                                final TaskResults taskResults = new TaskResults(taskHistory.getId(),
                                        oldResults.getTaskName());
                                for (final Map.Entry<String, String> outputEntry : oldResults
                                        .getOutputParameters().entrySet())
                                {
                                    taskResults.setOutputParameter(outputEntry.getKey(),
                                            outputEntry.getValue());
                                }
                                taskResults.setSASLogSummary(oldResults.getSASLogSummary());
                                taskHistory.setResults(taskResults);

                                // The new record is added first, so it holds slot 0 in the
                                // retained history, ahead of the older records.
                                task.addTaskHistory(taskHistory);
                                if (_jobQueueConfig.isJobPersistenceEnabled())
                                {
                                    _persistentStore.insertTaskHistory(PersistenceUtility
                                            .convertTaskHistory(taskHistory), reinitializedJob
                                            .getID());
                                }

                                // With an effective limit of N, the new record plus the first N-1
                                // old records are kept. For example, with N = 3 and 5 old records,
                                // the new record and old records 0 and 1 are kept, and old records
                                // 2, 3 and 4 are deleted from persistence.
                                int index = 0;
                                for (TaskHistory history : oldTask.getTaskHistory())
                                {
                                    // The effective limit is recomputed on each pass. Its inputs
                                    // are not changed inside this loop, so the cutoff stays the
                                    // same throughout.
                                    if (index < resolveNumHistoryRecordsForScheduledTasks() - 1)
                                    {
                                        // Retain this history record
                                        task.addTaskHistory(history);
                                    }
                                    else
                                    {
                                        // Remove this history record from
                                        // persistence
                                        if (_jobQueueConfig.isJobPersistenceEnabled())
                                        {
                                            _persistentStore.deleteTaskHistory(
                                                    PersistenceUtility.convertTaskHistory(history),
                                                    reinitializedJob.getID());
                                        }
                                    }
                                    index++;
                                }
                            }
                            // Task IDs are unique within the job, so the search stops at the first
                            // match.
                            break;
                        }
                    }
                }
            }

            for (SubmittedTaskInterface reinitializedTask : reinitializedJob.getSubmittedTasks())
            {
                // Delete task results and SAS log files for the completed saved
                // executions.
                if (_jobQueueConfig.isJobPersistenceEnabled())
                {
                    // The stored results of the previous execution are removed so that the rerun
                    // starts empty. The copies kept in history were inserted separately above.
                    _persistentStore.deleteTaskResults(reinitializedTask.getID());
                }

                // Delete the log listing and log file for the current
                // execution.
                final LogListingDeleteRequest deleteRequest = new LogListingDeleteRequest();
                deleteRequest.setTaskID(reinitializedTask.getID());
                deleteRequest.setDeleteListing(true);
                deleteRequest.setDeleteLog(true);
                // This runs whether or not job persistence is enabled, so the previous execution's
                // log listing and log file are always removed before the rerun.
                _persistentStore.deleteSASLogListing(deleteRequest);

                // Save task execution status into DB with the recently
                // incremented number of CompletedExecutions.
                TaskStatus oldStatus = null;
                for (final SubmittedTaskInterface oldTask : _tasks)
                {
                    if (oldTask.getID().equals(reinitializedTask.getID()))
                    {
                        oldStatus = oldTask.getStatus();
                        break;
                    }
                }
                // The completed-execution count is carried over from the old task so that it keeps
                // accumulating across scheduled runs instead of restarting from the new task's own
                // count.
                if (oldStatus != null)
                {
                    reinitializedTask.getStatus().setCompletedExecutions(
                            oldStatus.getCompletedExecutions());
                }
                if (_jobQueueConfig.isJobPersistenceEnabled())
                {
                    _persistentStore.updateTaskStatus(PersistenceUtility
                            .convertTask(reinitializedTask));
                }
            }
            // The original submission time and completed-execution count carry over to the rerun,
            // so the schedule appears as one job over time.
            reinitializedJob.getStatus().setSubmittedTime(getStatus().getSubmittedTime());
            reinitializedJob.getStatus().setCompletedExecutions(getStatus().getCompletedExecutions());
            if (_jobQueueConfig.isJobPersistenceEnabled())
            {
                // Save job execution status into DB
                _persistentStore.updateJobStatus(PersistenceUtility.convertJob(reinitializedJob));
            }
        }
        catch (JobSubmissionException e)
        {
            // Both failure types are wrapped in JobException, the only checked exception this
            // method declares.
            throw new JobException(e);
        }
        catch (SASLogException e)
        {
            throw new JobException(e);
        }
        return reinitializedJob;
    }

    @Override
    public void destroy()
    {
        // Each task is unregistered before it is destroyed, so no task event can reach this job
        // while it is being torn down.
        for (final SubmittedTaskInterface submittedTask : getSubmittedTasks())
        {
            submittedTask.removeObserver(this);
            submittedTask.destroy();
        }

        // Delete job from persistence store, if configured
        if (getJobQueueConfig().isJobPersistenceEnabled())
        {
            // The persisted job is removed only when persistence is enabled, matching the
            // condition under which it was written.
            getPersistentStore().deleteJob(getID());
        }

        // Clean up security context holder, if this is a scheduled job
        if (isScheduled())
        {
            final SecurityContextHelper securityContextHelper = getSecurityContextHelper();
            if (securityContextHelper != null)
            {
                securityContextHelper.destroy();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        final int stringLength = 256;
        // The identity of Object.toString() is kept as a prefix, so different instances with the
        // same ID can still be told apart in logs.
        final StringBuilder stringBuilder = new StringBuilder(stringLength).append(super.toString())
                .append("[ID=").append(_id).append(']');
        if (null != _job)
        {
            stringBuilder.append("[name=").append(_job.getName()).append("][executionType=")
                    .append(_job.getExecutionType().toString()).append("][priority=")
                    .append(_job.getPriorityType().toString()).append(']');
        }
        if (null != _jobStatus)
        {
            stringBuilder.append("[executionState=")
                    .append(_jobStatus.getExecutionState().toString()).append("][submittedTime=")
                    .append(_jobStatus.getSubmittedTime()).append("][queuedTime=")
                    .append(_jobStatus.getQueuedTime()).append(']');
        }
        return stringBuilder.toString();
    }
    
    /**
     * If set to true, then upon task completion, this job is not completed,
     * and the job is not destroyed. This is used for reusable tasks.
     * @return flag
     */
    @Override
    public boolean isKeepAlive()
    {
        return _keepAlive;
    }
    
    /**
     * @param keepAlive 
     * If true, then upon task completion, this job is not completed,
     * and the job is not destroyed. This is used for reusable tasks.
     */
    @Override
    public void setKeepAlive(boolean keepAlive)
    {
        _keepAlive = keepAlive;
    }

    /**
     * There might be a situation where a new JobQueueManager is initialized while
     * jobs are still executing.  In this case, the old JobQueueManager is no longer
     * used, and the jobs associated with it are notifying it of events, which 
     * should be ignored because the jobs becomes associated with the new JobQueueManager.
     * @return flag indicating update notifications should be ignored
     */
    @Override
    public boolean isIgnoreUpdates()
    {
        return _ignoreUpdates;
    }

    @Override
    public void setIgnoreUpdates(boolean ignoreUpdates)
    {
        _ignoreUpdates = ignoreUpdates;
    }

    /**
     * This is a value associated with the job that specifies the number of
     * task execution records to maintain in a history for a task
     * submitted repeatedly under a schedule.
     * @return the numHistoryRecordsForScheduledTasks
     * 
     * @see com.ralnoro.svcs.jobexecution.client.JobInterface#getNumHistoryRecordsForScheduledTasks()
     */
    @Override
    public int getNumHistoryRecordsForScheduledTasks()
    {
        return _job.getNumHistoryRecordsForScheduledTasks();
    }

    /**
     * Computes the effective value of the job property
     * NumHistoryRecordsForScheduledTasks: the job's value if positive, else the
     * configured default, capped at the configured maximum.
     * 
     * @return the number of recent task execution records to retain.
     */
    private int resolveNumHistoryRecordsForScheduledTasks()
    {
        // The job's own value wins only when it is positive, and the configured maximum always
        // caps the result. For example, with a default of 5 and a maximum of 10, a job value of 0
        // gives 5 and a job value of 20 gives 10.
        int numHistoryRecords = _jobQueueConfig.getDefaultHistoryRecordsForScheduledTasks();
        if (getNumHistoryRecordsForScheduledTasks() > 0)
        {
            numHistoryRecords = getNumHistoryRecordsForScheduledTasks();
        }
        if (numHistoryRecords > _jobQueueConfig.getMaxHistoryRecordsForScheduledTasks())
        {
            numHistoryRecords = _jobQueueConfig.getMaxHistoryRecordsForScheduledTasks();
        }
        return numHistoryRecords;
    }
    
    @Override
    public String getConnectionKey()
    {
        return _job.getConnectionKey();
    }
    
    /**
     * This is intentionally empty. Task notifications arrive through handleEvent instead.
     */
    @Override
    public void update(Observable o, Object arg)
    {
    }

    /**
     * Sometimes when a Job is terminated, its tasks will persist in an UNAVAILABLE
     * completion code.  To fix this, the Job is checked to determine if all of its tasks
     * have completed and their UNAVAILABLE completion codes will be set to NORMAL or EXCEPTION.
     * 
     * @param taskObservable The event source.
     * @param taskEvent The event that has occurred.
     */
    @Override
    public void handleEvent(final TaskObservable taskObservable, final TaskEvent taskEvent)
    {
        final ExecutionState taskExecutionState = taskEvent.getExecutionState();
        if (ExecutionState.COMPLETED.equals(taskExecutionState))
        {
            // The loop stops at the first incomplete task. Tasks after it keep an UNAVAILABLE
            // completion code until a later completion event finds all tasks finished.
            boolean haveAllTasksCompleted = true;
            for (final SubmittedTaskInterface task : _tasks)
            {
                final TaskStatus taskStatus = task.getStatus();
                if (!taskStatus.isCompleted())
                {
                    haveAllTasksCompleted = false;
                    break; // no need to inspect other tasks
                }

                final CompletionCode completionCode = taskStatus.getCompletionCode();
                // An UNAVAILABLE code on a finished task is resolved from whether the task
                // recorded an exception: none gives NORMAL, and one gives EXCEPTION.
                if (CompletionCode.UNAVAILABLE.equals(completionCode))
                {
                    if (null == taskStatus.getException())
                    {
                        taskStatus.setCompletionCode(CompletionCode.NORMAL);
                    }
                    else
                    {
                        taskStatus.setCompletionCode(CompletionCode.EXCEPTION);
                    }
                }
            }

            if (haveAllTasksCompleted)
            {
                final JobStatus jobStatus = getStatus();
                final ExecutionState jobExecutionState = jobStatus.getExecutionState();
                // This guard keeps repeated task completion events from completing the job, and
                // persisting it or sending events, more than once.
                if (!ExecutionState.COMPLETED.equals(jobExecutionState))
                {
                    if (LOGGER.isDebugEnabled())
                    {
                        LOGGER.debug("Updating Job[ID=" + getID() + "][name=" + getName()
                                + "] execution state to " + ExecutionState.COMPLETED
                                + " since all tasks have completed.");
                    }

                    // An existing completed time is kept, and a new one is stamped only when none
                    // was recorded.
                    if (null == jobStatus.getCompletedTime())
                    {
                        jobStatus.setCompletedTime(new Date());
                    }

                    // Set the job's completed time and subsequently notify observers
                    // by updating the job to the completed state.
                    updateExecutionState(ExecutionState.COMPLETED);
                }
            }
        }
    }
}

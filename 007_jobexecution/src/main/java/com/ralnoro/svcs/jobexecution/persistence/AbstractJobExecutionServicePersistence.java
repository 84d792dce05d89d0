package com.ralnoro.svcs.jobexecution.persistence;

import com.ralnoro.svcs.jobexecution.SubmittedJobInterface;
import com.ralnoro.svcs.jobexecution.SubmittedTaskInterface;
import com.ralnoro.svcs.jobexecution.client.CompletionCode;
import com.ralnoro.svcs.jobexecution.client.ExecutionState;
import com.ralnoro.svcs.jobexecution.client.JobException;
import com.ralnoro.svcs.jobexecution.client.JobExecutionType;
import com.ralnoro.svcs.jobexecution.client.JobInterface;
import com.ralnoro.svcs.jobexecution.client.JobPriorityType;
import com.ralnoro.svcs.jobexecution.client.JobStatus;
import com.ralnoro.svcs.jobexecution.client.SASTaskInterface;
import com.ralnoro.svcs.jobexecution.client.StoredProcessTaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskResults;
import com.ralnoro.svcs.jobexecution.client.TaskStatus;
import com.ralnoro.svcs.jobexecution.client.TaskType;
import com.ralnoro.svcs.jobexecution.client.impl.SASTask;
import com.ralnoro.svcs.jobexecution.client.impl.StoredProcessTask;
import com.ralnoro.svcs.jobexecution.impl.JobManager;
import com.ralnoro.svcs.jobexecution.persistence.i18n.RB;
import com.ralnoro.svcs.saslog.SASLogException;
import com.ralnoro.svcs.saslog.client.types.SASLogSummary;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.log4j.Logger;

/**
 * <p>
 * This class provides an abstract implementation of the {@code JobExecutionServicePersistenceInterface} interface that
 * can be used as the superclass for persistence implementations.
 * </p>
 * <p>
 * <b><u>Note:</u></b>
 * </p>
 * <p>
 * This abstract class is primarily offered as a convenience to reduce the work that would need to be performed for
 * implementing the persistence interface. For complete implementations, all of the abstract methods must be implemented
 * and all of the methods in the {@code JobExecutionServicePersistenceInterface} interface should be overridden. Note
 * that some of the default implementations of those methods in this class already do overrride other methods in the
 * interface. In those cases, if so desired, the methods in this class should be overridden.
 * </p>
 */
abstract class AbstractJobExecutionServicePersistence
    implements JobExecutionServicePersistenceInterface
{
    /** The logger for this class. */
    private static final Logger LOGGER = Logger.getLogger(AbstractJobExecutionServicePersistence.class);
    /** The job manager. */
    private JobManager _jobManager;

    /**
     * Get the job manager.
     * 
     * @return The job manager.
     */
    @Override
    public JobManager getJobManager()
    {
        return _jobManager;
    }

    /**
     * Set the job manager.
     * 
     * @param jobManager
     *            The job manager.
     */
    @Override
    public void setJobManager(JobManager jobManager)
    {
        _jobManager = jobManager;
    }

    /**
     * Convert a persisted job into a submitted job instance.
     * 
     * @param persistedJob
     *            The persisted job.
     * @param isConvertTaskResults
     *            Indicates if the task results should be obtained.
     * @return A submitted job instance.
     * @exception JobException
     *                If the job cannot be converted into a submitted job instance.
     */
    @Override
    public SubmittedJobInterface convertPersistedJobToSubmittedJob(Job persistedJob, boolean isConvertTaskResults)
        throws JobException
    {
        // A null job is rejected before the try block, so the error logged in finally never sees a
        // null job.
        if (null == persistedJob)
        {
            throw new JobException("A persisted job must be specified."); //TODO TODO I18N
        }

        SubmittedJobInterface submittedJob = null;

        try
        {
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("Processing persisted job '" + persistedJob.getId() //TODO TODO I18N
                    + "' for client principal '" + persistedJob.getClientPrincipal() + "'.");
            }

            // Only persistable settings are copied here; the job is rebuilt and then handed to the
            // job manager.
            JobInterface job = new com.ralnoro.svcs.jobexecution.client.impl.Job();

            job.setDescription(persistedJob.getDesc());
            job.setName(persistedJob.getName());
            job.setKeywords(persistedJob.getKeywordsSet());
            job.setExecutionType(JobExecutionType.fromValue(persistedJob.getExecutionType()));
            job.setPriorityType(JobPriorityType.fromValue(persistedJob.getPriority()));
            job.setReusingConnections(persistedJob.isReusingConnections());

            // A limit of zero or less means it was never set, so the default on the new job is
            // kept.
            if (0 < persistedJob.getMaxQueuedTime())
            {
                job.setMaxQueuedTime(persistedJob.getMaxQueuedTime());
            }
            if (0 < persistedJob.getMaxQueuedTimeForTasks())
            {
                job.setMaxQueuedTimeForTasks(persistedJob.getMaxQueuedTimeForTasks());
            }
            if (0 < persistedJob.getMaxExecutionTime())
            {
                job.setMaxExecutionTime(persistedJob.getMaxExecutionTime());
            }
            if (0 < persistedJob.getMaxExecutionTimeForTasks())
            {
                job.setMaxExecutionTimeForTasks(persistedJob.getMaxExecutionTimeForTasks());
            }
            if (0 < persistedJob.getNumHistoryRecordsForScheduledTasks())
            {
                job.setNumHistoryRecordsForScheduledTasks(persistedJob.getNumHistoryRecordsForScheduledTasks());
            }

            for (Task persistedTask : persistedJob.getTasks())
            {
                TaskInterface task = null;
                SASTask sasTask = null;
                StoredProcessTaskInterface stpTask = null;

                // Any type other than SAS code, including null or an unknown value, is rebuilt as
                // a stored process task.
                if (TaskType.SAS_CODE.getType().equals(persistedTask.getType()))
                {
                    sasTask = new SASTask();
                    task = sasTask;
                }
                else
                {
                    stpTask = new StoredProcessTask();
                    task = stpTask;
                }

                //Set the persistable properties from the task.
                task.setDescription(persistedTask.getDesc());
                task.setName(persistedTask.getName());
                task.setKeywords(persistedTask.getKeywordsSet());

                // A null context name is skipped so that it does not overwrite the task default.
                if (null != persistedTask.getServerContextName())
                {
                    task.setServerContextName(persistedTask.getServerContextName());
                }
                if (0 < persistedTask.getMaxQueuedTime())
                {
                    task.setMaxQueuedTime(persistedTask.getMaxQueuedTime());
                }
                if (0 < persistedTask.getMaxExecutionTime())
                {
                    task.setMaxExecutionTime(persistedTask.getMaxExecutionTime());
                }

                //SAS-specific
                if (null != sasTask)
                {
                    String[] sasCode = persistedTask.getSASCode();
                    // An empty code array is treated the same as a missing one, and the task keeps
                    // its default code.
                    if (null != sasCode && 0 < sasCode.length)
                    {
                        ((SASTaskInterface) sasTask).setSASCode(Arrays.asList(sasCode));
                    }
                }
                //STP-specific
                else if (null != stpTask)
                {
                    stpTask.setStoredProcessPath(persistedTask.getStoredProcessPath());
                    stpTask.setPersistingResultPackage(persistedTask.isPersistingResultPackage());
                }

                task.setRunAsClientIdentityOnServer(persistedTask.isRunAsClientIdentityOnServer());

                //The input parameters.
                Map<String, String[]> persistedInputParameters = persistedTask.getInputParameters();
                // A null parameter map counts as zero entries, so the task still receives an
                // empty, non-null map.
                int numItems = (null == persistedInputParameters) ? 0 : persistedInputParameters.size();

                Map<String, List<String>> inputParameters = new HashMap<String, List<String>>(numItems);
                if (0 < numItems)
                {
                    for (Entry<String, String[]> entry : persistedInputParameters.entrySet())
                    {
                        // Each array is wrapped by Arrays.asList, which gives a fixed-size list;
                        // adding to or removing from it throws.
                        inputParameters.put(entry.getKey(), Arrays.asList(entry.getValue()));
                    }
                }
                task.setParameters(inputParameters);

                //The prompt values.
                task.setPromptValues(persistedTask.getPromptValuesInterface());

                //The output parameters.
                List<String> persistedOutputParameters = persistedTask.getOutputParameters();
                if (null != persistedOutputParameters)
                {
                    // Copying into a set drops duplicate output names, so the list order is not
                    // kept.
                    task.setOutputParameters(new HashSet<String>(persistedOutputParameters));
                }

                //The resources.
                String[] persistedResources = persistedTask.getResources();
                if (null != persistedResources)
                {
                    task.setResources(Arrays.asList(persistedResources));
                }

                job.addTask(task);
            }

            // Tasks must be added to the job before this call, because the submitted tasks matched
            // below come from it.
            submittedJob = _jobManager.newSubmittedJob(job, persistedJob, true);

            //The task status.
            SubmittedTaskInterface submittedTask;
            TaskStatus taskStatus;
            for (Iterator<SubmittedTaskInterface> iter = submittedJob.getSubmittedTasks().iterator(); iter
                .hasNext();)
            {
                submittedTask = iter.next();
                // Tasks are matched by name, so duplicate task names in one job would all map to
                // the same persisted task.
                Task persistedTask = persistedJob.getTaskForName(submittedTask.getName());

                // A submitted task with no persisted counterpart keeps the status that
                // newSubmittedJob gave it.
                if (null != persistedTask)
                {
                    taskStatus = submittedTask.getStatus();
                    // The persisted times are copied first; a restarted scheduled task below then
                    // clears all but the submitted time.
                    taskStatus.setSubmittedTime(persistedTask.getSubmittedTime());
                    taskStatus.setQueuedTime(persistedTask.getQueuedTime());
                    taskStatus.setStartedTime(persistedTask.getStartedTime());
                    taskStatus.setCompletedTime(persistedTask.getCompletedTime());

                    String persistedExecutionState = persistedTask.getExecutionState();
                    // Only the completed state is restored as is; any other persisted state keeps
                    // the state the new task started with.
                    if (ExecutionState.COMPLETED.getState().equals(persistedExecutionState))
                    {
                        taskStatus.setExecutionState(ExecutionState.COMPLETED);
                        // The original exception cannot be rebuilt, so only its message is carried
                        // over in a new JobException.
                        taskStatus.setCompletionCode(CompletionCode.fromValue(persistedTask.getCompletionCode()));
                        if (persistedTask.getExceptionMsg() != null)
                        {
                            taskStatus.setException(new JobException(persistedTask.getExceptionMsg()));
                        }

                        // Reading results and the log summary is optional, which lets callers skip
                        // that cost when they only need status.
                        if (isConvertTaskResults)
                        {
                            // Set the task results for a completed task.
                            TaskResults taskResults = submittedTask.getResults();
                            // A null result list leaves the results without output parameters, but
                            // the log summary is still set.
                            if (null != persistedTask.getTaskResults())
                            {
                                for(TaskResult taskResult: persistedTask.getTaskResults())
                                {
                                    taskResults.setOutputParameter(taskResult.getOutputName(), taskResult.getOutputValue());
                                }
                            }

                            SASLogSummary sasLogSummary = _jobManager.getSASLogSummary(persistedTask);
                            taskResults.setSASLogSummary(sasLogSummary);
                        }
                        // The persisted identifier is restored only for completed tasks; other
                        // tasks keep the one assigned on creation.
                        taskStatus.setID(persistedTask.getId());
                    }
                    else
                    {
                        // A task that was queued or running in a job that is not scheduled is left
                        // as is and is not marked restarted.
                        if (submittedJob.isScheduled())
                        {
                            if (ExecutionState.QUEUED.getState().equals(persistedExecutionState)
                                || ExecutionState.RUNNING.getState().equals(persistedExecutionState))
                            {
                                // Mark the task status as restarted if the task was queued or running when it was persisted.
                                taskStatus.setRestarted(true);
                                // The old queue, start and end times are cleared because the
                                // restarted run has not queued or started yet.
                                taskStatus.setQueuedTime(null);
                                taskStatus.setStartedTime(null);
                                taskStatus.setCompletedTime(null);
                            }
                        }
                    }

                    // Set the task history for scheduled tasks.
                    if (submittedJob.isScheduled() && null != persistedTask.getTaskHistory())
                    {
                        _jobManager.processTaskHistory(submittedTask, persistedTask);
                    }
                    // The count of completed executions is restored for every matched task,
                    // whatever its state.
                    taskStatus.setCompletedExecutions(persistedTask.getCompletedExecutions());
                }
            }
        }
        finally
        {
            // A null result here means an exception is leaving the try block, so the failure is
            // logged and the exception still propagates.
            if (null == submittedJob)
            {
                LOGGER.error("Unable to convert persisted job '" + persistedJob.getId() //TODO TODO I18N
                    + "' for client principal '" + persistedJob.getClientPrincipal() + "'.");
            }
        }
        return submittedJob;
    }

    /**
     * Get the submitted job for the specified job identifier.
     * 
     * @param jobID
     *            The job identifer.
     * @return A submitted job if found.
     * @exception JobException
     *                If the submitted job cannot be obtained.
     */
    protected abstract SubmittedJobInterface getSubmittedJobForID(String jobID)
        throws JobException;

    /**
     * Retrieve an interface to a <code>SubmittedJobInterface</code> for the specified job identifier.
     * 
     * @param jobID
     *            The job identifier.
     * @return An interface to a <code>SubmittedJobInterface</code> for the specified job identifier.
     * @exception JobException
     *                If the job with the specified job identifier cannot be found.
     * @exception SecurityException
     *                If the client principal does not have the permission to access the job with the specified job
     *                identifier.
     */
    @Override
    public SubmittedJobInterface getSubmittedJob(String jobID)
        throws JobException
    {
        // Turns the null that subclasses return for an unknown identifier into a JobException
        // carrying that identifier.
        SubmittedJobInterface theSubmittedJob = getSubmittedJobForID(jobID);
        if (theSubmittedJob == null)
        {
            throw new JobException(MessageFormat.format(RB.getStringResource("job.not.found.ex.fmt.txt"), jobID)); //$NON-NLS-1$
        }

        return theSubmittedJob;
    }

    /**
     * Release the resources of the submitted job. If the submitted job is a scheduled job that is queued or running,
     * the job will be canceled first.
     * 
     * @param submittedJob
     *            The submitted job that is to be released.
     * @exception JobException
     *                If the submitted job cannot be released.
     * @exception SecurityException
     *                If the client principal does not have permission to release the job.
     */
    @Override
    public void releaseJob(SubmittedJobInterface submittedJob)
        throws JobException
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("The Job Execution Service has received a request to release job "
                + submittedJob.getID());
        }
        // Only scheduled jobs are canceled first; an unscheduled job is destroyed in whatever
        // state it is in.
        if (submittedJob.isScheduled())
        {
            JobStatus jobStatus = submittedJob.getStatus();
            if (jobStatus.isQueued() || jobStatus.isRunning())
            {
                // Canceling must come before destroy, so that a running scheduled job is stopped
                // before its resources are released.
                submittedJob.cancel();

                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("The Job Execution Service has canceled job "
                        + submittedJob.getID() + " since it has been released.");
                }
            }
        }

        // Reached on every path unless cancel throws, in which case the job is not destroyed.
        submittedJob.destroy();
    }

    /**
     * Add a job to the queue.
     * 
     * @param submittedJob
     *            The submitted job.
     * @return {@code true} if the job has been added to the queue; {@code false} otherwise.
     */
    @Override
    public boolean enqueue(SubmittedJobInterface submittedJob)
    {
        // The job manager owns the queue, so the result reflects whether it accepted the job.
        return _jobManager.addJob(submittedJob);
    }

    /**
     * Remove a job from the queue. This implementation does nothing.
     * 
     * @param submittedJob
     *            The submitted job.
     * @return Always {@code false}.
     */
    @Override
    public boolean dequeue(SubmittedJobInterface submittedJob)
    {
        // Subclasses that keep their own queue must override this; the default never removes
        // anything.
        return false;
    }

    /**
     * Gets the task status for the given job identifier and task identifier.
     * 
     * @param jobID
     *            The job's identifier.
     * @param taskID
     *            The task identifier for the task status being requested.
     * @return The task status for the given job identifier and task identifier or NULL
     * @exception JobException
     *                If the task status cannot be obtained.
     */
    @Override
    public abstract TaskStatus getTaskStatus(String jobID, String taskID)
        throws JobException;

    /**
     * This method is called by a logging implementation when a SAS log has been read. This implementation only logs
     * the SAS log summary at debug level.
     * 
     * @param sasLogSummary
     *            The SAS log summary for the SAS log read.
     * @param dateTime
     *            The date time that the log was read.
     * @exception SASLogException
     *                If the persisted SAS log summary could not be updated.
     */
    @Override
    public void readCompleted(SASLogSummary sasLogSummary, Date dateTime)
        throws SASLogException
    {
        if (LOGGER.isDebugEnabled())
        {
            // The summary is only logged here and is not saved, so a summary read later will not
            // reflect this call.
            LOGGER.debug(sasLogSummary.toString());
        }
    }

    /**
     * Gets the SAS log summary for the SAS log with the specified SAS log summary identifier.
     * 
     * @param referenceID
     *            The SAS log summary identifier or reference ID.
     * @return The SAS log summary for the SAS log with the specified SAS log summary identifier. {@code null} is
     *         returned if there is no SAS log summary with the specified identifier.
     * @exception SASLogException
     *                If the SAS log summary could not be found.
     */
    @Override
    public abstract SASLogSummary getSASLogSummary(String referenceID)
        throws SASLogException;

    /**
     * Sets the SAS log summary for the given SAS log summary id. This method can be used as an add or modify method.
     * 
     * @param sasLogSummary
     *            The SAS log summary object to be added to the log summary persistence.
     * @exception SASLogException
     *                If the SAS log summary could not be added.
     */
    @Override
    public void setSASLogSummary(SASLogSummary sasLogSummary)
        throws SASLogException
    {
        // Do nothing.
    }

    /**
     * This method is called by a logging implementation when a SAS listing entry (results file in LST Tree Viewer) has
     * been read. The caller is responsible for calling destroy when this entry is consumed.
     * 
     * @param id
     *            The SAS log summary or reference identifier.
     */
    @Override
    public void readListingCompleted(String id)
    {
        // Do nothing.
    }

    /**
     * This method is called by a logging implementation when a SAS log entry has been read. The caller is responsible
     * for calling destroy when this entry is consumed.
     * 
     * @param id
     *            The SAS log summary or reference identifier.
     */
    @Override
    public void readLogCompleted(String id)
    {
        // Do nothing.
    }
}

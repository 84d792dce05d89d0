package com.ralnoro.svcs.jobexecution.scheduling;

import com.ralnoro.scheduler.api.servers.ip.IPScheduler;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;
import com.ralnoro.scheduler.api.servers.ip.engine.mq.client.AbstractJobRunner;
import com.ralnoro.svcs.jobexecution.client.CompletionCode;
import com.ralnoro.svcs.jobexecution.client.JobException;
import com.ralnoro.svcs.jobexecution.client.JobExecutionException;
import com.ralnoro.svcs.jobexecution.client.JobResults;
import com.ralnoro.svcs.jobexecution.client.JobStatus;
import com.ralnoro.svcs.jobexecution.client.TaskResults;
import com.ralnoro.svcs.jobexecution.client.TaskStatus;
import com.ralnoro.svcs.jobexecution.impl.JobManager;
import com.ralnoro.svcs.saslog.client.types.LineItem;
import com.ralnoro.svcs.saslog.client.types.LineItemList;
import com.ralnoro.svcs.saslog.client.types.LogLineItem;
import com.ralnoro.svcs.saslog.client.types.LogLineItemList;
import com.ralnoro.svcs.saslog.client.types.SASLogSummary;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Job runner for the Job Execution Service running within MQ Controller.
 */
public class DistributedIPJobRunner extends AbstractJobRunner
{
    /**
     * Logger for the job runner - do not log any messages lower than WARNING.
     */
    private static final Logger LOGGER =
        Logger.getLogger(DistributedIPJobRunner.class);

    /**
     * Default for the maximum number of lines to log (to the standard output of)
     * for an individual task, {@value}.
     */
    private static final int DEFAULT_MAX_LINE_COUNT = 1000;

    /**
     * Running jobs, mapping the rendezvous ID to the job ID for those jobs that
     * are running. The rendezvous ID is removed from this map upon job
     * completion.
     */
    private final Map<String, String> _runningJobs = new ConcurrentHashMap<String, String>();

    /**
     * Killed jobs. A map of the rendevous IDs corresponding to the killed 
     * jobs and their boolean value. An entry for a rendevous ID in the map has a
     * {@code TRUE} value if the corresponding job had been killed. The entry 
     * is removed when the job is processed complete.
     */
    private final Map<String, Boolean> _killedJobs = new ConcurrentHashMap<String, Boolean>();

    /**
     * The name to identify this basic job runner - {@value}.
     */
    public static final String JES_JOBRUNNER_ID = "JES-JobRunner";

    /**
     * The job manager for the distributed job runner to use to execute jobs.
     */
    private JobManager _jobManager;

    /**
     * This job runner ID for the Job Execution Service in MQ controller.
     */
    private String _jobRunnerID;

    /**
     * The maximum number of lines to log (to the standard output of) for an
     * individual task. If zero, no lines are logged.
     */
    private int _maxLineCount = DEFAULT_MAX_LINE_COUNT;

    /**
     * Constructs a basic job runner to leverage the specified job manager.
     * 
     * @param jobManager    The job manager that this basic job runner is to
     *                      leverage.
     */
    public DistributedIPJobRunner(JobManager jobManager)
    {
        initJobRunner(jobManager);
    }

    /**
     * Initializes this job runner with the specified job manager.
     * 
     * @param jobManager    The job manager that this basic job runner is to
     *                      leverage; must not be null.
     */
    final void initJobRunner(JobManager jobManager)
    {
        // Save the job manager and get the job runner ID
        _jobManager = jobManager;
        // The runner ID comes from the scheduler library. getApplicationIDs reports it as this
        // runner's only application.
        _jobRunnerID = IPScheduler.getApplicationID(2, 18);
    }

    /**
     * Sets the maximum number of lines to log (to the standard output of) for 
     * an individual task. If zero, no lines are logged.
     * 
     * @param maxLineCount    The maximum number of lines to log (to the 
     *                        standard output of) for an individual task.
     */
    public void setMaxLineCount(int maxLineCount)
    {
        // Zero is allowed and disables listing and log line output. Negative values are rejected.
        if (0 > maxLineCount) {
            throw new IllegalArgumentException("The maximum line count must be " +
                "greater than or equal to zero.");
        }
        _maxLineCount = maxLineCount;
    }

    /**
     * Get the maximum number of lines to log (to the standard output of) for an
     * individual task. If zero, no lines are logged.
     * 
     * @return The maximum number of lines to log (to the standard output of) 
     *         for an individual task.
     */
    public int getMaxLineCount()
    {
        return _maxLineCount;
    }

    public String getName()
    {
        return JES_JOBRUNNER_ID;
    }

    @Override
    public List<String> getApplicationIDs()
    {
        return Arrays.asList(_jobRunnerID);
    }

    @Override
    public int runJob(Job jobDefinition, String rendezvousID,
        PrintStream outputStream, PrintStream errorStream) throws InterruptedException
    {
        // Zero means success. Nonzero values are CompletionCode ordinals or a task's SYSRC.
        int returnCode = 0;

        // Get the job ID to pass to the job manager
        String command = jobDefinition.getCommand();
        // May yield null when the command has no usable --jobid value. That null is then passed to
        // the job manager.
        String jobID = CommandOptionsParser.getArgValue(command,
            CommandOptionsParser.JOBID_OPTION_NAME);

        // Registering before the trigger lets killJob find the job while it runs.
        synchronized (_runningJobs) {
            // Save the rendezvous ID and the job ID
            _runningJobs.put(rendezvousID, jobID);
        }

        try {
            // Trigger the job for the job ID
            try {
                _jobManager.triggerScheduledJob(jobID);
            } catch (JobException exception) {
                returnCode = CompletionCode.EXCEPTION.ordinal();
                logError("Unable to trigger scheduled job[ID=" + jobID + ']',
                    errorStream, exception);
            }

            if (0 ==  returnCode) {
                // Get the job results in order to get the default job name
                JobResults jobResults = null;
                try {
                    jobResults = _jobManager.getJobResults(jobID);
                } catch (JobExecutionException exception) {
                    returnCode = CompletionCode.EXCEPTION.ordinal();
                    logError("Unable to get results for Job[ID=" + jobID + ']',
                        errorStream, exception);
                }

                if (0 == returnCode) {
                    // Get the job status
                    JobStatus jobStatus = null;
                    try {
                        jobStatus = _jobManager.getJobStatus(jobID);
                    } catch (JobExecutionException exception) {
                        returnCode = CompletionCode.EXCEPTION.ordinal();
                        // jobResults is non-null here because a failed getJobResults would have
                        // set returnCode.
                        logError("Unable to get status for " +
                            getJobMessage(jobID, jobResults.getJobName()),
                            errorStream, exception);
                    }

                    if (0 == returnCode) {
                        int[] taskReturnCodes = processJobResults(jobStatus,
                            jobResults, outputStream, errorStream);

                        // If not all tasks were skipped or run normally, check for
                        // the first valid return code.
                        for (int taskReturnCode : taskReturnCodes) {
                            if ((CompletionCode.UNAVAILABLE.ordinal() != taskReturnCode)
                                    && (CompletionCode.NORMAL.ordinal() != taskReturnCode)) {
                                returnCode = taskReturnCode;
                                break;
                            }
                        }
                    }
                }
            }
        } finally {
            // Always removed, even on exceptions, so later kills of this rendezvous ID are
            // ignored.
            synchronized (_runningJobs) {
                // Remove the rendezvous ID from the internal map as the job is
                // complete.
                _runningJobs.remove(rendezvousID);
            }
        }

        // Was the job killed and is the return value meaningless?
        Boolean isKilled = null;
        synchronized (_killedJobs) {
            // Removing the entry keeps the kill map from growing and applies the flag to this run
            // only.
            isKilled = _killedJobs.remove(rendezvousID);
        }
        // A kill overrides any return code computed above.
        if (Boolean.TRUE.equals(isKilled)) {
            // The return value is meaningless; throw InterruptedException to
            // signal the job was killed (and was not naturally interrupted by
            // some other thread).
            throw new InterruptedException("The scheduler has killed job[rendezvousID=" +
                rendezvousID + ']');
        }

        return returnCode;
    }

    @Override
    public void killJob(String rendezvousID, boolean force)
    {
        // Get the job ID for the rendezvous ID
        String jobID = null;
        synchronized (_runningJobs) {
            jobID = _runningJobs.get(rendezvousID);
        }

        // If the job was running...
        if (null != jobID) {
            // Tag the rendevous ID as killed
            synchronized (_killedJobs) {
                _killedJobs.put(rendezvousID, true);
            }

            // Attempt to cancel the job in the Job Manager.
            try {
                // The killed flag is set before cancelling, so runJob reports the kill even if
                // cancelling fails.
                _jobManager.cancelJob(jobID);
            } catch (JobException except) {
                // Failed to cancel the job - log the exception.
                Logger.getLogger(DistributedIPJobRunner.class).error(
                    "Unable to cancel job[ID=" + jobID + ']', except);
            }
        }
    }

    /**
     * Get the message for the specified job.
     * 
     * @param jobID     The job ID for which to get a message.
     * @param jobName   The job name for which to get a message.
     * 
     * @return The message for the specified job.
     */
    private static String getJobMessage(String jobID, String jobName)
    {
        return "Job[ID=" + jobID + "][name=" + jobName + ']';
    }

    /**
     * Get the message for the specified task.
     * 
     * @param taskID     The task ID for which to get a message.
     * @param taskName   The task name for which to get a message.
     * 
     * @return The message for the specified task.
     */
    private static String getTaskMessage(String taskID, String taskName)
    {
        return "Task[ID=" + taskID + "][name=" + taskName + ']';
    }

    /**
     * Stream the specified log line items to the specified stream with the 
     * optionally specified message before the actual log lines.
     * 
     * @param message       A message to identify the log line items; may be null to
     *                      suppress a message.
     * @param logLineItemList  A list of log line items.
     * @param outputStream  The stream to use for standard output.
     * @param isPrintingLineNumber    If true, print the line number.
     */
    private static void streamLogData(String message,
        LogLineItemList logLineItemList, PrintStream outputStream,
        boolean isPrintingLineNumber)
    {
        // Nothing is printed, not even the message header, for an empty list.
        List<LogLineItem> items = logLineItemList.getItems();
        if (!items.isEmpty()) {
            if (null != message) {
                outputStream.println(message);
            }

            for (LogLineItem logLineItem : items) {
                if (isPrintingLineNumber) {
                    outputStream.print(logLineItem.getLineNumber() + " ");
                }
                outputStream.println(logLineItem.getLine());
            }
        }
    }

    /**
     * Process job results by logging relevant job status and output information 
     * (e.g., the task SAS output, SAS log, and exception information) to the 
     * specified standard output stream and standard error stream. A 
     * user-defined output parameter named SYSRC in any task with a non-zero
     * completion code will be considered a return code from the task. In this
     * case, the first non-zero return code is returned, and if all return
     * codes are zero, zero is returned.
     * 
     * @param jobStatus     The job status; cannot be null.
     * @param jobResults    The job results for the job for the status; cannot be
     *                      null.
     * @param outputStream  The stream to use for standard output; cannot be 
     *                      null.
     * @param errorStream   The stream to use for standard error; cannot be 
     *                      null.
     * @return An array of results for individual tasks, consisting of an
     *         return code for each task in the order in which they were
     *         encountered. The return codes are determined by the task
     *         completion code or SYSRC user-defined output parameter.
     */
    private int[] processJobResults(JobStatus jobStatus,
        JobResults jobResults, PrintStream outputStream, PrintStream errorStream)
    {
        // The array is sized by task status count but filled by task results index. The two lists
        // are assumed to be the same length and order.
        int[] returnCodes = new int[jobStatus.getTaskStatus().size()];

        // Log the job message header.
        String jobID = jobStatus.getID();
        outputStream.print("SAS output for JobExecutionService " +
            getJobMessage(jobID, jobResults.getJobName()));
        outputStream.println();

        // Log all task messages and process the task status
        List<TaskResults> taskResultsList = jobResults.getTaskResults();
        int numTasks = taskResultsList.size();
        for (int index = 0; index < numTasks; index++) {
            // Local code for this task: the first nonzero of exception, completion code and then
            // SYSRC wins.
            int returnCode = 0;

            TaskResults taskResults = taskResultsList.get(index);
            String taskID = taskResults.getTaskID();
            String taskName = taskResults.getTaskName();
            String taskMessage = getTaskMessage(taskID, taskName);

            // Get the task status for the task
            TaskStatus taskStatus = jobStatus.getStatusForTask(taskName);

            // Log the exception for the task status, if any.
            CompletionCode completionCode = taskStatus.getCompletionCode();
            // Temporarily holds the raw completion ordinal. It decides below whether the listing
            // and log are streamed, and is overwritten at the end of the loop.
            returnCodes[index] = completionCode.ordinal();
            if (null != taskStatus.getException()) {
                errorStream.println("An exception was found in the status for " +
                    taskMessage);
                taskStatus.getException().printStackTrace(errorStream);
                if (0 == returnCode) {
                    returnCode = CompletionCode.EXCEPTION.ordinal();
                }
            }

            if ((CompletionCode.NORMAL != completionCode) &&
                    (CompletionCode.UNAVAILABLE != completionCode)) {
                // Remaining task status processing only for failed tasks.
                errorStream.println(taskMessage + "[completionCode=" +
                    completionCode.toString() + ']');
                if (0 == returnCode) {
                    returnCode = completionCode.ordinal();
                }
            }

            // Process task SAS listing, and SAS log information
            if (0 != returnCodes[index]) {
                SASLogSummary sasLogSummary = taskResults.getSASLogSummary();

                // Process task SAS listing.
                streamSASListing(sasLogSummary, jobID, taskResults,
                    outputStream, errorStream);

                // Process task SAS log
                streamSASLog(sasLogSummary, jobID, taskResults,
                    outputStream, errorStream);

                // Get the return code from the task.
                String sysrcString = (String) taskResults.getOutputParameters().
                    get("SYSRC");
                if ((null != sysrcString) && !sysrcString.isEmpty()) {
                    try {
                        int sysrc = Integer.parseInt(sysrcString);

                        // Return the first non-zero return code found.
                        if (0 != sysrc) {
                            if (0 == returnCode) {
                                returnCode = sysrc;
                            }
                        }
                    } catch (NumberFormatException e) {
                        errorStream.println("Error attempting to parse return " +
                            "code '" + sysrcString +
                            "' for " + taskMessage);
                        e.printStackTrace(errorStream);

                        // Return the exception return code, assuming the other
                        // completion codes would have been non-zero if an
                        // exception had not been thrown.
                        if (0 == returnCode) {
                            returnCode = CompletionCode.EXCEPTION.ordinal();
                        }
                    }
                }
            }

            // Update the return code for the task.
            returnCodes[index] = returnCode;
        }

        return returnCodes;
    }

    /**
     * Stream the SAS listing for the specified task to the specified output 
     * stream.
     * 
     * @param sasLogSummary Summary of the SAS log; may be null.
     * @param jobID         The job ID for the task; cannot be null.
     * @param taskResults   The results of the task for which to get the SAS
     *                      log.
     * @param outputStream  The stream to use for the standard output.
     * @param errorStream   The stream to use for the standard errors.
     */
    private void streamSASListing(SASLogSummary sasLogSummary, String jobID,
        TaskResults taskResults, PrintStream outputStream, PrintStream errorStream)
    {
        if (null != sasLogSummary) {
            // Get the relevant task information for logging failures.
            String taskID = taskResults.getTaskID();
            String taskName = taskResults.getTaskName();
            String taskMessage = getTaskMessage(taskID, taskName);

            // Log the SAS listing lines of the task.
            int totalLines = Math.min(sasLogSummary.getNumListingLines(),
                _maxLineCount);
            if (0 < totalLines) {
                try {
                    outputStream.println("SAS output listing for " + taskMessage);
                    // Lines are 1-based. Each fetch asks for the lines still missing and advances
                    // by the lines of that page; an empty page ends the loop.
                    for (int numLinesRead = 0, lineIndex = 1; lineIndex <= totalLines;
                            lineIndex += numLinesRead) {
                        LineItemList lineItemList =
                            _jobManager.getSASListingLines(jobID, taskName, lineIndex,
                                totalLines - lineIndex + 1);
                        numLinesRead = lineItemList.getItems().size();
                        for (LineItem lineItem : lineItemList.getItems()) {
                            outputStream.println(lineItem.getLine());
                        }
                        if (0 == numLinesRead) {
                            break;
                        }
                    }
                } catch (JobExecutionException jobExecutionEx) {
                    String errorMsg = "Unable to get the SAS listing for " +
                        taskMessage;
                    LOGGER.error(errorMsg, jobExecutionEx);
                    errorStream.println(errorMsg);
                    jobExecutionEx.printStackTrace(errorStream);
                }
            }
        }
    }

    /**
     * Stream the SAS log for the specified task to the specified output stream.
     * 
     * @param sasLogSummary Summary of the SAS log; may be null.
     * @param jobID         The job ID for the task; cannot be null.
     * @param taskResults   The results of the task for which to get the SAS
     *                      log.
     * @param outputStream  The stream to use for the standard output.
     * @param errorStream   The stream to use for the standard errors.
     */
    private void streamSASLog(SASLogSummary sasLogSummary, String jobID,
        TaskResults taskResults, PrintStream outputStream, PrintStream errorStream)
    {
        if (null != sasLogSummary) {
            // Get the relevant task information for logging failures.
            String taskID = taskResults.getTaskID();
            String taskName = taskResults.getTaskName();
            String taskMessage = getTaskMessage(taskID, taskName);

            // Log the SAS log lines of the task.
            streamLogData("SAS log error lines for " + taskMessage,
                sasLogSummary.getSASErrors(), outputStream, true);
            streamLogData("SAS log warning lines for " + taskMessage,
                sasLogSummary.getSASWarnings(), outputStream, true);
            streamLogData("SAS log application error lines for " + taskMessage,
                sasLogSummary.getApplicationErrors(), outputStream, true);
            streamLogData("SAS log application message lines for " + taskMessage,
                sasLogSummary.getApplicationMessages(), outputStream, true);

            // Same cap and paging rules as the listing. The error, warning and application
            // summaries above are printed in full, regardless of the cap.
            int totalLines = Math.min(sasLogSummary.getNumLogLines(),
                _maxLineCount);
            if (0 < totalLines) {
                try {
                    outputStream.println("SAS log lines for " + taskMessage);
                    for (int numLinesRead = 0, lineIndex = 1; lineIndex <= totalLines;
                            lineIndex += numLinesRead) {
                        LogLineItemList lineItemList = _jobManager.
                            getSASLogLines(jobID, taskName, lineIndex,
                                totalLines - lineIndex + 1);
                        numLinesRead = lineItemList.getItems().size();
                        streamLogData(null, lineItemList, outputStream, false);
                        if (0 == numLinesRead) {
                            break;
                        }
                    }
                } catch (JobExecutionException jobExecutionEx) {
                    logError("Unable to get the SAS log for " + taskMessage,
                        errorStream, jobExecutionEx);
                }
            }
        }
    }

    /**
     * Logs the error message and exception stack trace (if provided) to the 
     * standard error stream and logs the error exception if it is provided.
     * 
     * @param errorMsg   The error message to log.
     * @param errorStream  The stream to use for the standard errors; may be 
     *                     null.
     * @param exception    The exception to log; may be null.
     */
    private static void logError(String errorMsg, PrintStream errorStream,
        Exception exception)
    {
        // Log the error message
        LOGGER.error(errorMsg, exception);

        // Log the exception as an error to the standard error.
        if (null != errorStream) {
            errorStream.println(errorMsg);
            if (null != exception) {
                exception.printStackTrace(errorStream);
            }
        }
    }
}

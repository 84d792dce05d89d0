/*
 * Converts the in-memory submitted job and task objects into persistence records and back, and
 * writes them through the persistence interface passed to each call. persistJobAndTasks builds one
 * Job with convertJob, attaches a convertTask record per task and inserts it all in a single call.
 * resetJobAndTaskStatus marks a job and its tasks as freshly submitted and clears each task's
 * stored results, log and listing. persistTaskResults and persistTaskHistory store task outputs
 * and history records through convertTaskResultList and convertTaskHistory, while getTaskStatus
 * rebuilds a TaskStatus from a stored Task. The only shared state is the logger; the remaining
 * methods split and join keyword strings and trim a client principal.
 */
package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;
import com.ralnoro.svcs.jobexecution.SubmittedJobInterface;
import com.ralnoro.svcs.jobexecution.SubmittedTaskInterface;
import com.ralnoro.svcs.jobexecution.client.CompletionCode;
import com.ralnoro.svcs.jobexecution.client.ExecutionState;
import com.ralnoro.svcs.jobexecution.client.JobException;
import com.ralnoro.svcs.jobexecution.client.JobStatus;
import com.ralnoro.svcs.jobexecution.client.JobSubmissionException;
import com.ralnoro.svcs.jobexecution.client.SASTaskInterface;
import com.ralnoro.svcs.jobexecution.client.StoredProcessTaskInterface;
import com.ralnoro.svcs.jobexecution.client.TaskResults;
import com.ralnoro.svcs.jobexecution.client.TaskStatus;
import com.ralnoro.svcs.jobexecution.client.TaskType;
import com.ralnoro.svcs.jobexecution.persistence.Job;
import com.ralnoro.svcs.jobexecution.persistence.JobExecutionServicePersistenceInterface;
import com.ralnoro.svcs.jobexecution.persistence.Task;
import com.ralnoro.svcs.jobexecution.persistence.TaskHistoryResult;
import com.ralnoro.svcs.jobexecution.persistence.TaskResult;
import com.ralnoro.svcs.jobexecution.persistence.TaskResultList;
import com.ralnoro.svcs.saslog.SASLogException;
import com.ralnoro.svcs.saslog.client.types.LogLineItem;
import com.ralnoro.svcs.saslog.client.types.LogLineItemList;
import com.ralnoro.svcs.saslog.client.types.LogListingDeleteRequest;
import com.ralnoro.svcs.saslog.client.types.TaskLogLineItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * This class converts the in-memory JES job and task objects into their
 * persistent counterparts and stores them in a
 * <code>{@link JobExecutionServicePersistenceInterface}</code>.
 * 
 */
public final class PersistenceUtility {
	/**
	 * Used only by resetJobAndTaskStatus, for the log-clearing failure, and by persistTaskResults,
	 * for the missing-job case at debug level.
	 */
	private static final Logger LOGGER = Logger.getLogger(PersistenceUtility.class);

	/**
	 * No instance can be created from outside, so every method is reached statically.
	 */
	private PersistenceUtility() {
		super();
	}
	
	/**
	 * Thie method persists the serializable job and all of its task definitions.
	 * 
	 * @param persistentStore underlying persistent store
	 * @param submittedJob the serializable job and all of its task definitions
	 */
	public static void persistJobAndTasks(
		final JobExecutionServicePersistenceInterface persistentStore,
		final SubmittedJobInterface submittedJob) {

		// Tasks are attached to the Job before insertJob so the whole job and its tasks reach the
		// store in one call.
		Job job = convertJob(submittedJob);
		for (final SubmittedTaskInterface submittedTask: submittedJob.getSubmittedTasks()) {
			final Task task = convertTask(submittedTask);
			// Overrides the job ID that convertTask copied from the task's own job reference, so
			// every task record carries the ID of the job being inserted.
			task.setJobId(submittedJob.getID());
			job.addTask(task);
		}

		persistentStore.insertJob(job);
	}
	
	/**
	 * This method resets the status of the specified job and all of its
	 * tasks, and deletes the task results, logs and listings.
	 * 
	 * @param persistentStore persistent store
	 * @param submittedJob job whose status is to be reset
	 * @throws JobSubmissionException thrown if the SAS log and listing of a task could not be cleared
	 */
	static void resetJobAndTaskStatus(
		final JobExecutionServicePersistenceInterface persistentStore,
		final SubmittedJobInterface submittedJob) throws JobSubmissionException {

		// The Job is built before the status times below are changed, so its times start as the
		// old ones and are then overwritten by the explicit setters.
		final Job job = convertJob(submittedJob);
		// One Date instance is shared by the in-memory status and the persisted job, so both
		// record the same submit time; the other three times are cleared to null.
		final Date submittedTime = new Date();
		final Date queuedTime = null;
		final Date startedTime = null;
		final Date completedTime = null;
		final JobStatus jobStatus = submittedJob.getStatus();
		jobStatus.setSubmittedTime(submittedTime);
		jobStatus.setQueuedTime(queuedTime);
		jobStatus.setStartedTime(startedTime);
		jobStatus.setCompletedTime(completedTime);

		job.setExecutionState(ExecutionState.SUBMITTED.getState());
		job.setSubmittedTime(submittedTime);
		job.setQueuedTime(queuedTime);
		job.setStartedTime(startedTime);
		job.setCompletedTime(completedTime);
		// The job row is updated before any task is touched, so a failure in the task loop leaves
		// the job already reset.
		persistentStore.updateJobStatus(job);
		
		// One request with both delete flags set is reused for every task; only its task ID
		// changes on each pass.
		final LogListingDeleteRequest deleteRequest = new LogListingDeleteRequest();
		deleteRequest.setDeleteListing(true);
		deleteRequest.setDeleteLog(true);
		for (final SubmittedTaskInterface submittedTask: submittedJob.getSubmittedTasks()) {
			final Date taskSubmittedTime = new Date();
			final Date taskQueuedTime = null;
			final Date taskStartedTime = null;
			final Date taskCompletedTime = null;
			// The in-memory status is reset before convertTask runs, so the converted record
			// already reads the new times, the null exception and the SUBMITTED state.
			final TaskStatus taskStatus = submittedTask.getStatus();
			taskStatus.setSubmittedTime(taskSubmittedTime);
			taskStatus.setQueuedTime(taskQueuedTime);
			taskStatus.setStartedTime(taskStartedTime);
			taskStatus.setCompletedTime(taskCompletedTime);
			taskStatus.setException(null);
			taskStatus.setExecutionState(ExecutionState.SUBMITTED);
			// The restarted flag is set only on the in-memory status; it is not copied into the
			// persisted Task here.
			taskStatus.setRestarted(true);

			final Task task = convertTask(submittedTask);
			task.setJobId(submittedJob.getID());
			// Set explicitly because convertTask copies the completion code from the status, and
			// this loop does not reset that code.
			task.setCompletionCode(CompletionCode.UNAVAILABLE.getCompletionCodeValue());
			task.setExecutionState(ExecutionState.SUBMITTED.getState());
			task.setExceptionMsg(null);
			task.setSubmittedTime(taskSubmittedTime);
			task.setQueuedTime(taskQueuedTime);
			task.setStartedTime(taskStartedTime);
			task.setCompletedTime(taskCompletedTime);
			final String taskID = submittedTask.getID();
			// Stored output results are deleted before the log and listing, so if the log delete
			// fails this task has lost its results but keeps its old persisted status.
			persistentStore.deleteTaskResults(taskID);
			try {
				deleteRequest.setTaskID(taskID);
				persistentStore.deleteSASLogListing(deleteRequest);
			}
			catch (SASLogException exception) {
				LOGGER.error(
					"An exception was encountered attempting to clear the SAS log and listing for task "+taskID,
					exception
				);
				// The SASLogException is logged with its stack trace but is not passed as the
				// cause; callers get only the task ID in the message. Tasks earlier in the loop
				// stay reset.
				throw new JobSubmissionException(
					"Unable to clear the SAS log and listing for task[ID="+taskID+']'
				);
			}
			// Written last, so a task's row is marked SUBMITTED only after its results, log and
			// listing were all cleared.
			persistentStore.updateTaskStatus(task);
		}
	}

	/**
	 * This method persists the result(s) of the running of a specified task to
	 * the specified persistent store. Nothing is persisted if the parent job
	 * could not be found.
	 * 
	 * @param persistentStore underlying persistent store
	 * @param jobID ID of the parent job
	 * @param submittedTask the task whose results are to be persisted
	 */
	public static void persistTaskResults(
		final JobExecutionServicePersistenceInterface persistentStore,
		final String jobID,
		final SubmittedTaskInterface submittedTask) {

		final String taskID = submittedTask.getID();
		Job job = null;
		try {
			// A JobException is swallowed: it is logged at debug level only and leaves job null,
			// so the method returns without storing anything.
			job = persistentStore.getJob(jobID);
		}
		catch (JobException e) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Unable to persist results for task "+taskID+" since job "+jobID+" could not be found.", e);
			}
		}
		// Also covers a store that returns null instead of throwing; in both cases no results are
		// written.
		if (null != job) {
			final TaskResultList taskResultList = convertTaskResultList(submittedTask);
			persistentStore.insertTaskResultList(jobID, taskID, taskResultList);
		}
	}

	/**
	 * This method persists the specified taskHistory.
	 * 
	 * @param persistentStore underlying persistent store
	 * @param taskHistory the task history to be persisted
	 */
	public static void persistTaskHistory(
		final JobExecutionServicePersistenceInterface persistentStore,
		final TaskHistory taskHistory
	) {

		// The store needs the parent job's ID as well, reached through the history's task and that
		// task's job.
		final com.ralnoro.svcs.jobexecution.persistence.TaskHistory persistTaskHistory = convertTaskHistory(taskHistory);
		persistentStore.insertTaskHistory(persistTaskHistory, taskHistory.getTask().getJob().getID());
	}
	
	/**
	 * Constructs a new persistent <code>{@link Job}</code> object populated with
	 * the relevant information known about the specified submitted job.
	 * 
	 * @param submittedJob
	 * @return a new persistent <code>{@link Job}</code> object
	 */
	public static Job convertJob(final SubmittedJobInterface submittedJob) {
		
		final Job job = new Job();
		
		job.setId(submittedJob.getID());
		job.setName(submittedJob.getName());
		job.setDesc(submittedJob.getDescription());
		// Only the keyword set is passed on; how the Job stores it is left to the Job setter.
		job.setKeywordsSet(submittedJob.getKeywords());
		job.setPriority(submittedJob.getJobPriority().getPriority());

		// Without a security context helper the client identity, principal and domain stay at the
		// Job's defaults.
		if (submittedJob.getSecurityContextHelper() != null) {
			job.setClientIdentity(submittedJob.getSecurityContextHelper().getPersonIdentity());
			job.setClientPrincipal(submittedJob.getSecurityContextHelper().getUserPrincipalPersist());
			job.setClientDomain(submittedJob.getSecurityContextHelper().getUserDomain());
		}
		
		final JobStatus jobStatus = submittedJob.getStatus();
		job.setExecutionState(jobStatus.getExecutionState().getState());
		job.setExecutionType(submittedJob.getJobExecutionType().getType());
		job.setReusingConnections(submittedJob.isReusingConnections());

		// Each time limit is copied only when positive; for example a maximum queued time of 0 or
		// -1 leaves the Job's own default in place instead of storing that value.
		if (submittedJob.getMaxQueuedTime() > 0L) {
			job.setMaxQueuedTime(submittedJob.getMaxQueuedTime());
		}
		if (submittedJob.getMaxQueuedTimeForTasks() > 0L) {
			job.setMaxQueuedTimeForTasks(submittedJob.getMaxQueuedTimeForTasks());
		}
		if (submittedJob.getMaxExecutionTime() > 0L) {
			job.setMaxExecutionTime(submittedJob.getMaxExecutionTime());
		}
		if (submittedJob.getMaxExecutionTimeForTasks() > 0L) {
			job.setMaxExecutionTimeForTasks(submittedJob.getMaxExecutionTimeForTasks());
		}

		job.setSubmittedTime(jobStatus.getSubmittedTime());
		job.setQueuedTime(jobStatus.getQueuedTime());
		job.setStartedTime(jobStatus.getStartedTime());
		job.setCompletedTime(jobStatus.getCompletedTime());
		
		job.setCompletedExecutions(jobStatus.getCompletedExecutions());
		
		// Same rule for the history record count: zero or less is not copied.
		if (submittedJob.getNumHistoryRecordsForScheduledTasks() > 0) {
			job.setNumHistoryRecordsForScheduledTasks(submittedJob.getNumHistoryRecordsForScheduledTasks());
		}
		
		return job;
	}

	/**
	 * Constructs a new persistent <code>{@link Task}</code> object populated with
	 * the relevant information known about the specified submitted task.
	 * 
	 * @param submittedTask
	 * @return a new persistent <code>{@link Task}</code> object
	 */
	public static Task convertTask(final SubmittedTaskInterface submittedTask) {
		
		final Task task = new Task();

		task.setId(submittedTask.getID());
		task.setName(submittedTask.getName());
		task.setDesc(submittedTask.getDescription());
		task.setKeywordsSet(submittedTask.getKeywords());
		// The task type is stored by its type value, and the same type picks which specific fields
		// are copied below.
		task.setType(submittedTask.getTask().getType().getType());
		task.setJobId(submittedTask.getJob().getID());

		if (submittedTask.getTask().getType().equals(TaskType.STORED_PROCESS)) {
			// The cast depends on a stored-process type always being backed by a
			// StoredProcessTaskInterface; task types other than stored process and SAS code get no
			// type-specific fields.
			final StoredProcessTaskInterface stpTask = (StoredProcessTaskInterface)submittedTask.getTask();
			task.setStoredProcessPath(stpTask.getStoredProcessPath());
			task.setPersistingResultPackage(stpTask.isPersistingResultPackage());
		}
		else if (submittedTask.getTask().getType().equals(TaskType.SAS_CODE)) {
			final SASTaskInterface sasTask = (SASTaskInterface)submittedTask.getTask();
			task.setSASCode(sasTask.getSASCode().toArray(new String[]{}));
		}
		task.setRunAsClientIdentityOnServer(submittedTask.getTask().isRunAsClientIdentityOnServer());
		// Each parameter's list of values becomes an array in a new map; for example a parameter
		// with the list [x, y] is stored as the array {x, y} under the same name.
		final Map<String, String[]> inputParameters = new HashMap<String, String[]>();
		for (final Map.Entry<String, List<String>> entry: submittedTask.getTask().getParameters().entrySet()) {
			inputParameters.put(entry.getKey(), entry.getValue().toArray(new String[]{}));
		}
		task.setInputParameters(inputParameters);
		task.setPromptValuesInterface(submittedTask.getTask().getPromptValues());
		// The output parameter names are copied into a new list rather than passing the task's own
		// collection.
		task.setOutputParameters(new ArrayList<String>(submittedTask.getTask().getOutputParameters()));
		task.setResources(submittedTask.getTask().getResources().toArray(new String[]{}));
		
		final TaskStatus taskStatus = submittedTask.getStatus();
		task.setExecutionState(taskStatus.getExecutionState().getState());
		task.setCompletionCode(taskStatus.getCompletionCode().getCompletionCodeValue());
		final Exception taskException = taskStatus.getException();
		// Only the exception's class name and message are kept, e.g.
		// "java.lang.IllegalStateException: boom"; a null message gives the text "null" after the
		// colon. With no exception the message field is not set.
		if (null != taskException) {
			task.setExceptionMsg(taskException.getClass().getName()+": "+taskException.getMessage());
		}

		task.setServerContextName(submittedTask.getTask().getServerContextName());
		
		// As for jobs, the queued and execution time limits are copied only when greater than
		// zero.
		if (submittedTask.getTask().getMaxQueuedTime() > 0L) {
			task.setMaxQueuedTime(submittedTask.getTask().getMaxQueuedTime());
		}
		if (submittedTask.getTask().getMaxExecutionTime() > 0L) {
			task.setMaxExecutionTime(submittedTask.getTask().getMaxExecutionTime());
		}

		task.setSubmittedTime(taskStatus.getSubmittedTime());
		task.setQueuedTime(taskStatus.getQueuedTime());
		task.setStartedTime(taskStatus.getStartedTime());
		task.setCompletedTime(taskStatus.getCompletedTime());
		
		task.setCompletedExecutions(taskStatus.getCompletedExecutions());
		
		return task;
	}

	/**
	 * Constructs a new persistent <code>{@link TaskResultList}</code>
	 * object populated with the relevant information known about the 
	 * specified submitted task.
	 * 
	 * @param submittedTask
	 * @return a new persistent <code>{@link TaskResultList}</code> object
	 */
	public static TaskResultList convertTaskResultList(final SubmittedTaskInterface submittedTask) {

		final TaskResultList taskResultList = new TaskResultList();
		final List<TaskResult> taskResults = new ArrayList<TaskResult>();
		// With no results, or results with no output parameters, the returned list is empty but
		// never null.
		final TaskResults results = submittedTask.getResults();
		if (results != null) {
			final Map<String, String> outputParameters = results.getOutputParameters();
			if (null != outputParameters) {
				for (Map.Entry<String,String> entry: outputParameters.entrySet()) {
					// One TaskResult per output parameter, each carrying the task ID, the
					// parameter name and its value.
					final TaskResult taskResult = new TaskResult();
					taskResult.setTaskId(submittedTask.getID());
					taskResult.setOutputName(entry.getKey());
					taskResult.setOutputValue(entry.getValue());
					taskResults.add(taskResult);
				}
			}
		}
		
		taskResultList.setTaskResults(taskResults);
		return taskResultList;
	}
	
	/**
	 * This method maps the serializable <code>{@link TaskHistory}</code> object to a 
	 * <code>{@link com.ralnoro.svcs.jobexecution.persistence.TaskHistory}</code> for
	 * persisting. 
	 * 
	 * @param taskHistory the serializable task history object
	 * @return a new persistent <code>{@link com.ralnoro.svcs.jobexecution.persistence.TaskHistory}</code> object
	 */
	public static com.ralnoro.svcs.jobexecution.persistence.TaskHistory convertTaskHistory(TaskHistory taskHistory) {
		// Both the task ID and the history ID are copied regardless of status or results; each
		// later section is filled only when its source part is present.
		com.ralnoro.svcs.jobexecution.persistence.TaskHistory persistTaskHistory = new com.ralnoro.svcs.jobexecution.persistence.TaskHistory();
		
		// map task ID
		persistTaskHistory.setTaskId(taskHistory.getTask().getID());
		
		// map task history ID
		persistTaskHistory.setId(taskHistory.getId());
		
		// A null status leaves the completion code and all four times unset on the record.
		if (taskHistory.getStatus() != null) {
			persistTaskHistory.setCompletionCode(taskHistory.getStatus().getCompletionCode().getCompletionCodeValue());
			persistTaskHistory.setSubmittedTime(taskHistory.getStatus().getSubmittedTime());
			persistTaskHistory.setQueuedTime(taskHistory.getStatus().getQueuedTime());
			persistTaskHistory.setStartedTime(taskHistory.getStatus().getStartedTime());
			persistTaskHistory.setCompletedTime(taskHistory.getStatus().getCompletedTime());
		}
		
		// When results exist the history result list is always set, even if empty because the
		// output parameter map is null.
		if (taskHistory.getResults() != null) {
			List<TaskHistoryResult> results = new ArrayList<TaskHistoryResult>();
			if (taskHistory.getResults().getOutputParameters() != null) {
				for (Map.Entry<String, String> entry : taskHistory.getResults().getOutputParameters().entrySet()) {
					TaskHistoryResult result = new TaskHistoryResult();
					// Each output parameter becomes one history result keyed by the history ID
					// rather than the task ID.
					result.setHistoryId(taskHistory.getId());
					result.setOutputName(entry.getKey());
					result.setOutputValue(entry.getValue());
					results.add(result);
				}
			}
			
			persistTaskHistory.setTaskHistoryResults(results);
			
			if (taskHistory.getResults().getSASLogSummary() != null) {
				// The four log summary categories are merged into one list in a fixed order:
				// errors, then warnings, then application errors, then application messages. A
				// category is skipped when it or its item list is null.
				List<TaskLogLineItem> entries = new ArrayList<TaskLogLineItem>();
				
				final LogLineItemList errors = taskHistory.getResults().getSASLogSummary().getSASErrors();
				if (null != errors && errors.getItems() != null) {
					for (LogLineItem error : errors.getItems()) {
						TaskLogLineItem entry = new TaskLogLineItem();
						// The task ID field of each log entry is given the history's ID, so
						// entries are tied to this history record rather than to the task itself.
						entry.setTaskID(taskHistory.getId());
						entry.setApplicationName(error.getApplicationName());
						entry.setCarriageControl(error.getCarriageControl());
						entry.setLine(error.getLine());
						entry.setLineNumber(error.getLineNumber());
						entry.setLineType(error.getLineType());
						entry.setMessageType(error.getMessageType());
						entries.add(entry);
					}
				}
				
				final LogLineItemList warnings = taskHistory.getResults().getSASLogSummary().getSASWarnings();
				if (warnings != null && warnings.getItems() != null) {
					for (LogLineItem warning : warnings.getItems()) {
						TaskLogLineItem entry = new TaskLogLineItem();
						entry.setTaskID(taskHistory.getId());
						entry.setApplicationName(warning.getApplicationName());
						entry.setCarriageControl(warning.getCarriageControl());
						entry.setLine(warning.getLine());
						entry.setLineNumber(warning.getLineNumber());
						entry.setLineType(warning.getLineType());
						entry.setMessageType(warning.getMessageType());
						entries.add(entry);
					}
				}
				
				final LogLineItemList appErrors = taskHistory.getResults().getSASLogSummary().getApplicationErrors();
				if (appErrors != null && appErrors.getItems() != null) {
					for (LogLineItem appError : appErrors.getItems()) {
						TaskLogLineItem entry = new TaskLogLineItem();
						entry.setTaskID(taskHistory.getId());
						entry.setApplicationName(appError.getApplicationName());
						entry.setCarriageControl(appError.getCarriageControl());
						entry.setLine(appError.getLine());
						entry.setLineNumber(appError.getLineNumber());
						entry.setLineType(appError.getLineType());
						entry.setMessageType(appError.getMessageType());
						entries.add(entry);
					}
				}
				
				final LogLineItemList appMsgs = taskHistory.getResults().getSASLogSummary().getApplicationMessages();
				if (appMsgs != null && appMsgs.getItems() != null) {
					for (LogLineItem appMsg : appMsgs.getItems()) {
						TaskLogLineItem entry = new TaskLogLineItem();
						entry.setTaskID(taskHistory.getId());
						entry.setApplicationName(appMsg.getApplicationName());
						entry.setCarriageControl(appMsg.getCarriageControl());
						entry.setLine(appMsg.getLine());
						entry.setLineNumber(appMsg.getLineNumber());
						entry.setLineType(appMsg.getLineType());
						entry.setMessageType(appMsg.getMessageType());
						entries.add(entry);
					}
				}
				
				// Set only when a log summary exists; otherwise the record gets no summary entries
				// at all.
				persistTaskHistory.setSummaryLogEntries(entries);
			}
		}
		
		return persistTaskHistory;
	}
	
	/** 
	 * Converts a delimited <code>String</code> into a <code>{@link Set}</code>.
	 * 
	 * @param delimitedValues delimited values
	 * @param delimiter delimiter to be employed to parse the delimited values
	 * @return a non-<code>null</code> <code>Set</code>
	 */
	public static Set<String> convertDelimitedStringToSet(final String delimitedValues, final String delimiter) {
		
        Set<String> set = null;
        // A null or empty input skips tokenizing, and the check below turns that into an empty
        // set.
        if (null != delimitedValues && delimitedValues.length() > 0) {
			// StringTokenizer treats each character of the delimiter as a separator and skips
			// empty tokens, so "a,,b,a" split on "," gives the set {a, b}: the empty field is
			// dropped and the duplicate collapses.
			StringTokenizer strTokenizer = new StringTokenizer(delimitedValues, delimiter);
			set = new HashSet<String>(strTokenizer.countTokens());
			while (strTokenizer.hasMoreTokens()) {
				final String value = strTokenizer.nextToken();
				set.add(value);
			}
        }
		if (null == set) {
			set = new HashSet<String>(0);
		}
		return set;
	}
	
	/** 
	 * Converts a <code>{@link Set}</code> into a sorted, comma delimited <code>String</code>.
	 * 
	 * @param set
	 * @return a non-<code>null</code> <code>String</code>
	 */
	public static String convertSetToDelimitedString(final Set<String> set) {
		
		// A null set is treated like an empty one, so the result is then the empty string.
		final int numItems = (null == set) ? 0 : set.size();
		// The capacity of 40 characters per item is only an initial size; the builder grows if
		// keywords are longer.
		final StringBuilder stringBuilder = new StringBuilder(40 * numItems);
		if (0 < numItems) {
			// Sorting with the collator gives a repeatable order for the same set, since a
			// HashSet's iteration order alone is not fixed.
			final SASStringComparator comparator = SASCollatorFactory.createCollator();
			final List<String> list = new ArrayList<String>(set);
			Collections.sort(list, comparator);
			boolean first = true;
			for (final String keyword: list) {
				// A comma is written before every item except the first, so three keywords give
				// "x,y,z" with two commas and none at the end.
				if (first) {
					first = false;
				}
				else {
					stringBuilder.append(',');
					first = false;
				}
				stringBuilder.append(keyword);
			}
		}
        return stringBuilder.toString();
	}
	
	/**
	 * Rebuilds a TaskStatus from a stored Task, reversing the status part of convertTask:
	 * completion code and execution state are looked up from their stored values and the times and
	 * completed execution count are copied.
	 */
	public static TaskStatus getTaskStatus(final Task persistedTask) {

		final CompletionCode completionCode = CompletionCode.fromValue(persistedTask.getCompletionCode());
		final ExecutionState executionState = ExecutionState.fromValue(persistedTask.getExecutionState());
		final String exceptionMsg = persistedTask.getExceptionMsg();
		// The stored text becomes a plain Exception, so the original exception type survives only
		// as the class name at the start of its message.
		final Exception exception = (null == exceptionMsg) ? null : new Exception(exceptionMsg);

		final TaskStatus taskStatus = new TaskStatus(persistedTask.getId(), persistedTask.getName());
		taskStatus.setCompletedExecutions(persistedTask.getCompletedExecutions());
		taskStatus.setSubmittedTime(persistedTask.getSubmittedTime());
		taskStatus.setQueuedTime(persistedTask.getQueuedTime());
		taskStatus.setStartedTime(persistedTask.getStartedTime());
		taskStatus.setCompletedTime(persistedTask.getCompletedTime());
		taskStatus.setCompletionCode(completionCode);
		taskStatus.setException(exception);
		taskStatus.setExecutionState(executionState);

		return taskStatus;
	}
	
	/**
	 * This method removes the generated password domain from a client principal.
	 * 
	 * @param clientPrincipal client principal that may or may not include the generated password domain
	 * @return a client principal WITHOUT the generated password domain
	 */
	static String getClientPrincipalWithoutGeneratedPasswordDomain(final String clientPrincipal) {
		
		String principal = clientPrincipal;
		if (null != clientPrincipal) {
			// The marker is searched for as a literal substring; for example
			// "bob@!*(generatedpassworddomain)*!" becomes "bob".
			final int atMarkIndex = clientPrincipal.indexOf("@!*(generatedpassworddomain)*!");
			// A marker found at index 0 is not stripped, because the condition needs at least one
			// character before it; a missing marker gives -1 and the principal is returned
			// unchanged.
			if (0 < atMarkIndex) {
				principal = clientPrincipal.substring(0, atMarkIndex);
			}
		}
		return principal;
	}
}

/*
 * Stores jobs, tasks and their child rows through the DAO, and sends SAS log and listing data to a
 * separate SAS log persistence bean when one is set, or to the same DAO when it is not. Writing a
 * job writes the job row and then each task with its code lines, input names and values, output
 * names and resources. Reading a job rebuilds each task from these rows, adding results, a log
 * summary for completed tasks, and histories for scheduled jobs. Both collaborators are injected
 * through setters, and _dao is used without a null check, so setJesDAO must run before any other
 * call. Deletes and read-completed notices for log data go to both stores, since entries may sit
 * in either one.
 */
package com.ralnoro.svcs.jobexecution.persistence;

import com.ralnoro.svcs.jobexecution.SubmittedJobInterface;
import com.ralnoro.svcs.jobexecution.client.ExecutionState;
import com.ralnoro.svcs.jobexecution.client.JobException;
import com.ralnoro.svcs.jobexecution.client.JobExecutionException;
import com.ralnoro.svcs.jobexecution.client.JobExecutionType;
import com.ralnoro.svcs.jobexecution.client.JobQueryOptions;
import com.ralnoro.svcs.jobexecution.client.TaskStatus;
import com.ralnoro.svcs.jobexecution.client.TaskType;
import com.ralnoro.svcs.jobexecution.dao.persistence.JesDAOInterface;
import com.ralnoro.svcs.jobexecution.persistence.i18n.RB;
import com.ralnoro.svcs.saslog.SASLogException;
import com.ralnoro.svcs.saslog.SASLogPersistenceInterface;
import com.ralnoro.svcs.saslog.client.types.LineItem;
import com.ralnoro.svcs.saslog.client.types.LineItemList;
import com.ralnoro.svcs.saslog.client.types.LogLineItem;
import com.ralnoro.svcs.saslog.client.types.LogLineItemList;
import com.ralnoro.svcs.saslog.client.types.LogListSegment;
import com.ralnoro.svcs.saslog.client.types.LogListingDeleteRequest;
import com.ralnoro.svcs.saslog.client.types.SASLogSummary;
import com.ralnoro.svcs.saslog.client.types.TaskLineItem;
import com.ralnoro.svcs.saslog.client.types.TaskLineItemList;
import com.ralnoro.svcs.saslog.client.types.TaskLogLineItem;
import com.ralnoro.svcs.saslog.client.types.TaskLogLineItemList;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A persistence implementation for saving job related data in a JDBC database.
 */
public class JDBCImpl extends AbstractJobExecutionServicePersistence {

	private final static Logger LOGGER = Logger.getLogger(JDBCImpl.class);

	/**
	 * Handles every job, task, result and history call, and also holds the log and listing lines
	 * whenever no SAS log bean is set.
	 */
	private JesDAOInterface _dao;

	/**
	 * An instance of a persistence implementation that knows how to manage SAS
	 * Log data. If the implementation is <b>not</b> {@code null} it will be
	 * used in preference to the DAO. If the implementation is {@code null}, SAS log data will be
	 * persisted using the same database as the normal Job and Task data.
	 */
	private SASLogPersistenceInterface _sasLogPersistence;

	public void setJesDAO(JesDAOInterface dao) {
		this._dao = dao;
	}
	/**
	 * Passing null selects the DAO for all log and listing data, because every routing check below
	 * tests this field for null.
	 */
	public void setSASLogPersistenceBean(SASLogPersistenceInterface sasLogPersistence) {
		this._sasLogPersistence = sasLogPersistence;
	}

	/**
	 * Reads the same field that some methods access directly, so both paths always route the same
	 * way.
	 */
	private SASLogPersistenceInterface getSASLogPersistence() {
		return this._sasLogPersistence;
	}

	@Override
	public void insertJob(Job job) {
		_dao.insertJob(job);
		for (Task task : job.getTasks()) {
			insertTask(task);
		}
	}
	@Override
	public void updateJobStatus(Job job) {
		_dao.updateJobStatus(job);
	}

	@Override
	public void deleteJob(String jobId) {
		_dao.deleteJob(jobId);
	}

	/**
	 * Each convert helper always returns a list object, even when the task has no data of that
	 * kind, so all six DAO inserts run for every task. getOutputParameters and getResources are
	 * iterated without a null check, so they must be non-null here.
	 */
	public void insertTask(Task task) {
		_dao.insertTask(task);
		TaskSasCodeList taskSasCodeList = convertTaskSasCodeList(task);
		_dao.insertTaskSASCodeList(taskSasCodeList);
		TaskInputNameList taskInputNameList = convertTaskInputNameList(task);
		_dao.insertTaskInputNames(taskInputNameList);
		TaskInputValueList taskInputValueList = convertTaskInputValueList(task);
		_dao.insertTaskInputValues(taskInputValueList);
		TaskOutputNameList taskOutputNameList = convertTaskOutputNameList(task);
		_dao.insertTaskOutputNames(taskOutputNameList);
		TaskResourceList taskResourceList = convertTaskResourceList(task);
		_dao.insertTaskResources(taskResourceList);
	}

	@Override
	public void updateTaskStatus(Task task) {
		_dao.updateTaskStatus(task);
	}

	@Override
	public void deleteTask(String taskID) {
		try {
			final LogListingDeleteRequest deleteRequest = new LogListingDeleteRequest();
			deleteRequest.setTaskID(taskID);
			deleteRequest.setDeleteListing(true);
			deleteRequest.setDeleteLog(true);
			deleteSASLogListing(deleteRequest);
		} catch (SASLogException e) {
			LOGGER.error("Unable to delete the SAS log and output listing for task[ID=" + taskID + ']', e);
		}
		_dao.deleteTask(taskID);
	}

	@Override
	public void deleteTaskSasCode(String taskId) {
		_dao.deleteTaskSasCode(taskId);
	}

	@Override
	public void deleteTaskInputNames(String taskId) {
		_dao.deleteTaskInputNames(taskId);
	}

	@Override
	public void deleteTaskInputValues(String taskId) {
		_dao.deleteTaskInputValues(taskId);
	}

	@Override
	public void deleteTaskOutputNames(String taskId) {
		_dao.deleteTaskOutputNames(taskId);
	}

	@Override
	public void deleteTaskResources(String taskId) {
		_dao.deleteTaskResources(taskId);
	}

	@Override
	public void insertTaskResultList(String jobId, String taskId, TaskResultList taskResultList) {
		_dao.insertTaskResults(taskResultList);
	}

	@Override
	public void deleteTaskResults(String taskId) {
		_dao.deleteTaskResults(taskId);
	}

	@Override
	public void insertTaskLogEntry(TaskLogLineItem taskLogEntry) throws SASLogException {
		if (null == getSASLogPersistence()) {
			_dao.insertTaskLogEntry(taskLogEntry);
		} else {
			getSASLogPersistence().insertTaskLogEntry(taskLogEntry);
		}
	}

	@Override
	public int insertTaskLogEntries(TaskLogLineItemList taskLogEntries) throws SASLogException {
		int numItems = 0;
		if (null == getSASLogPersistence()) {
			numItems = _dao.insertTaskLogEntries(taskLogEntries);
		} else {
			numItems = getSASLogPersistence().insertTaskLogEntries(taskLogEntries);
		}
		return numItems;
	}

	@Override
	public void insertTaskListEntry(TaskLineItem taskListEntry) throws SASLogException {
		if (null == getSASLogPersistence()) {
			_dao.insertTaskListEntry(taskListEntry);
		} else {
			getSASLogPersistence().insertTaskListEntry(taskListEntry);
		}
	}

	@Override
	public int insertTaskListEntries(TaskLineItemList taskListEntries) throws SASLogException {
		int numItems = 0;
		if (null == getSASLogPersistence()) {
			numItems = _dao.insertTaskListEntries(taskListEntries);
		} else {
			numItems = getSASLogPersistence().insertTaskListEntries(taskListEntries);
		}
		return numItems;
	}
	@Override
	public Job getJob(String jobID) throws JobException {
		Job job = _dao.getJob(jobID);
		if (null != job) {
			setJobTasks(job);
		}
		return job;
	}

	@Override
	public List<Job> getJobs(boolean isGetTasks) throws JobException {
		List<Job> jobs = _dao.getJobs();
		if (isGetTasks) {
			for (Job job : jobs) {
				setJobTasks(job);
			}
		}
		return jobs;
	}
	/**
	 * Loads each task's child data by task id and then sets the list back on the job. Only a
	 * SASLogException is wrapped into a JobException. getTasks runs before the try, so its
	 * failures pass through unchanged.
	 */
	private void setJobTasks(Job job) throws JobException {

		String jobID = job.getId();
		// Kept outside the loop so that the error message names the task being read when the
		// failure happened.
		String taskID = null;

		List<Task> tasks = _dao.getTasks(jobID);

		try {
			for (Task task : tasks) {
				taskID = task.getId();

				List<TaskResult> taskResults = _dao.getTaskResults(taskID);
				task.setTaskResults(taskResults);
				// A summary is built only for tasks whose state equals COMPLETED. Other tasks keep
				// whatever summary the DAO gave them.
				if (ExecutionState.COMPLETED.getState().equals(task.getExecutionState())) {
					if (null == _sasLogPersistence) {
						LogLineItemList summaryLogEntries = _dao.getTaskLogSummaryEntries(taskID);
						task.setSummaryLogEntries(summaryLogEntries);
					} else {
						// Build the summary entries from the SAS log summary's
						// errors, warnings and application messages.
						LogLineItemList summaryLogEntries = new LogLineItemList();
						// Entries are added through the list that getItems returns, so the new
						// summary list is filled in place.
						List<LogLineItem> logLineItems = summaryLogEntries.getItems();
						SASLogSummary sasLogSummary = _sasLogPersistence.getSASLogSummary(taskID);
						// A null summary leaves an empty list. Non-null parts are appended in this
						// order: SAS errors, SAS warnings, application errors, then application
						// messages.
						if (null != sasLogSummary) {
							LogLineItemList sasErrors = sasLogSummary.getSASErrors();
							if (null != sasErrors) {
								logLineItems.addAll(sasErrors.getItems());
							}
							LogLineItemList sasWarnings = sasLogSummary.getSASWarnings();
							if (null != sasWarnings) {
								logLineItems.addAll(sasWarnings.getItems());
							}
							LogLineItemList appErrors = sasLogSummary.getApplicationErrors();
							if (null != appErrors) {
								logLineItems.addAll(appErrors.getItems());
							}
							LogLineItemList appMessages = sasLogSummary.getApplicationMessages();
							if (null != appMessages) {
								logLineItems.addAll(appMessages.getItems());
							}
						}
						task.setSummaryLogEntries(summaryLogEntries);
					}
				}
				// Parameters, resources and code are loaded for tasks that have not completed, or
				// for any task of a scheduled job. A completed task in a scheduled job therefore
				// gets both the summary and the parameters, while a completed task in any other
				// job gets only the summary.
				if (!ExecutionState.COMPLETED.getState().equals(task.getExecutionState()) || JobExecutionType.SCHEDULED.getType().equals(job.getExecutionType())) {

					// Get the input parameters for the task.
					Map<String, String[]> inputParms = new HashMap<>();

					List<TaskInputName> taskInputNames = _dao.getTaskInputNames(taskID);
					for (TaskInputName inputName : taskInputNames) {
						List<String> inputValues = _dao.getTaskInputValues(inputName);
						// Each input name maps to an array of its values. If two rows share a
						// name, the later put replaces the earlier one in the HashMap.
						inputParms.put(inputName.getInputName(), inputValues.toArray(new String[inputValues.size()]));
					}
					task.setInputParameters(inputParms);

					// Get the output parameters for the task.
					List<String> outputParms = _dao.getTaskOutputNames(taskID);
					task.setOutputParameters(outputParms);

					// Get the resources for the task.
					List<String> resources = _dao.getTaskResources(taskID);
					task.setResources(resources.toArray(new String[resources.size()]));

					// SAS code lines are read only for SAS_CODE tasks.
					if (TaskType.SAS_CODE.getType().equals(task.getType())) {
						List<String> sasCode = _dao.getTaskSasCode(taskID);
						task.setSASCode(sasCode.toArray(new String[sasCode.size()]));
					}
				}

				//If job is scheduled add the taskHistories
				if (JobExecutionType.SCHEDULED.getType().equals(job.getExecutionType())) {
					// Each history is filled in by its own id with its results and log entries,
					// which costs two more queries per history.
					List<TaskHistory> taskHistories = _dao.getTaskHistory(taskID);
					task.setTaskHistory(taskHistories);
					for (TaskHistory taskHistory : taskHistories) {
						List<TaskHistoryResult> taskHistoryResults = _dao.getTaskHistoryResults(taskHistory.getId());
						taskHistory.setTaskHistoryResults(taskHistoryResults);
						List<TaskLogLineItem> logEntries = _dao.getTaskHistoryLogEntries(taskHistory.getId());
						taskHistory.setSummaryLogEntries(logEntries);
					}
				}
			}
			// Set the updated list of tasks back in the job.
			job.setTasks(tasks);
		} catch (SASLogException e) {
			// The SASLogException is kept as the cause, together with the job and task ids.
			throw new JobException("Unable to get the SAS log for job + " + jobID + " task " + taskID, e);
		}
	}

	@Deprecated
	public String[] getLogLines(String taskId, int startLine, int lineCount) throws JobExecutionException {
		String[] logLines = null;

		final LogListSegment logListSegment = new LogListSegment();
		logListSegment.setLineCount(startLine + lineCount);
		logListSegment.setStartLine(startLine);
		logListSegment.setTaskID(taskId);

		try {
			final LogLineItemList logLineItemList = _dao.getTaskLogEntries(logListSegment);

			logLines = new String[logLineItemList.getItems().size()];
			int index = 0;
			for (LogLineItem entry : logLineItemList.getItems()) {
				logLines[index++] = entry.getLine();
			}
		} catch (SASLogException e) {
			throw new JobExecutionException(e);
		}
		return logLines;
	}

	@Deprecated
	public String[] getListLines(String taskId, int startLine, int lineCount) throws JobExecutionException {
		String[] listingLines = null;

		final LogListSegment logListSegment = new LogListSegment();
		logListSegment.setLineCount(startLine + lineCount);
		logListSegment.setStartLine(startLine);
		logListSegment.setTaskID(taskId);

		try {
			final LineItemList lineItemList = _dao.getTaskListEntries(logListSegment);

			listingLines = new String[lineItemList.getItems().size()];
			int index = 0;
			for (LineItem entry : lineItemList.getItems()) {
				listingLines[index++] = entry.getLine();
			}
		} catch (SASLogException e) {
			throw new JobExecutionException(e);
		}
		return listingLines;
	}

	/**
	 * A null or empty code array gives a list with no lines set. Otherwise there is one row per
	 * code line, each tagged with the task id.
	 */
	private static TaskSasCodeList convertTaskSasCodeList(Task task) {
		TaskSasCodeList taskSasCodeList = new TaskSasCodeList();
		String[] sasCodeArray = task.getSASCode();
		if (null != sasCodeArray && 0 < sasCodeArray.length) {
			List<TaskSasCode> sasCodeLines = new ArrayList<>(sasCodeArray.length);
			for (String sasCode : task.getSASCode()) {
				TaskSasCode taskSasCode = new TaskSasCode();
				taskSasCode.setTaskId(task.getId());
				taskSasCode.setSasCode(sasCode);
				sasCodeLines.add(taskSasCode);
			}
			taskSasCodeList.setTaskSasCodeLines(sasCodeLines);
		}
		return taskSasCodeList;
	}

	/**
	 * Only the parameter names are kept here, and their values are written by
	 * convertTaskInputValueList. A null map leaves the names unset, while an empty map sets an
	 * empty list.
	 */
	private static TaskInputNameList convertTaskInputNameList(Task task) {
		TaskInputNameList taskInputNameList = new TaskInputNameList();
		List<TaskInputName> inputNames = null;
		final Map<String, String[]> parameters = task.getInputParameters();
		if (parameters != null) {
			inputNames = new ArrayList<>();
			for (Map.Entry<String, String[]> inputParmEntry : parameters.entrySet()) {
				TaskInputName taskInputName = new TaskInputName();
				taskInputName.setTaskId(task.getId());
				taskInputName.setInputName(inputParmEntry.getKey());
				inputNames.add(taskInputName);
			}
			taskInputNameList.setTaskInputNames(inputNames);
		}
		return taskInputNameList;
	}

	/**
	 * Writes one row per value, so {"a":["1","2"],"b":["3"]} gives three rows. A null value array
	 * in the map would fail inside the inner loop.
	 */
	private static TaskInputValueList convertTaskInputValueList(Task task) {
		TaskInputValueList taskInputValueList = new TaskInputValueList();
		final Map<String, String[]> parameters = task.getInputParameters();
		if (parameters != null) {
			List<TaskInputValue> inputValues = new ArrayList<>();
			for (Map.Entry<String, String[]> inputParmEntry : parameters.entrySet()) {
				for (String inputValue : inputParmEntry.getValue()) {
					TaskInputValue taskInputValue = new TaskInputValue();
					taskInputValue.setTaskId(task.getId());
					taskInputValue.setInputName(inputParmEntry.getKey());
					taskInputValue.setInputValue(inputValue);
					inputValues.add(taskInputValue);
				}
			}
			taskInputValueList.setTaskInputValues(inputValues);
		}
		return taskInputValueList;
	}

	/**
	 * An empty list of output names leaves the names unset, and a non-empty one gives one row per
	 * name.
	 */
	private static TaskOutputNameList convertTaskOutputNameList(Task task) {
		TaskOutputNameList taskOutputNameList = new TaskOutputNameList();
		final List<String> outputParameters = task.getOutputParameters();
		if (!outputParameters.isEmpty()) {
			List<TaskOutputName> outputNames = new ArrayList<>(outputParameters.size());
			for (String outputName : outputParameters) {
				TaskOutputName taskOutputName = new TaskOutputName();
				taskOutputName.setTaskId(task.getId());
				taskOutputName.setOutputName(outputName);
				outputNames.add(taskOutputName);
			}
			taskOutputNameList.setTaskOutputNames(outputNames);
		}
		return taskOutputNameList;
	}

	/**
	 * Always sets a list, which is empty when the task has no resources.
	 */
	private static TaskResourceList convertTaskResourceList(Task task) {
		TaskResourceList taskResourceList = new TaskResourceList();
		List<TaskResource> resources = new ArrayList<>();
		for (String resourceName : task.getResources()) {
			TaskResource taskResource = new TaskResource();
			taskResource.setTaskId(task.getId());
			taskResource.setResourceName(resourceName);
			resources.add(taskResource);
		}
		taskResourceList.setTaskResources(resources);
		return taskResourceList;
	}
	@Override
	public void deleteSASLogListing(LogListingDeleteRequest deleteRequest) throws SASLogException {
		if (null != this._sasLogPersistence) {
			this._sasLogPersistence.deleteSASLogListing(deleteRequest);
		}
		// Call the DAO method whether the _sasLogPersistence is or is not
		// null, since the log entries could exist in either place.
		_dao.deleteSASLogListing(deleteRequest);
	}

	@Override
	public LineItemList getTaskListEntries(LogListSegment listingSegment) throws SASLogException {
		// The store receives a new segment from newLogListSegment, not the caller's object.
		LogListSegment segment = listingSegment.newLogListSegment();
		LineItemList entries = null;
		if (null == this.getSASLogPersistence()) {
			entries = _dao.getTaskListEntries(segment);
		} else {
			entries = this.getSASLogPersistence().getTaskListEntries(segment);
		}
		return entries;
	}

	@Override
	public LogLineItemList getTaskLogEntries(LogListSegment logSegment) throws SASLogException {
		// Copies the segment in the same way and routes to the bean or the DAO, as
		// getTaskListEntries does.
		LogListSegment segment = logSegment.newLogListSegment();
		LogLineItemList entries = null;
		if (null == this.getSASLogPersistence()) {
			entries = _dao.getTaskLogEntries(segment);
		} else {
			entries = this.getSASLogPersistence().getTaskLogEntries(segment);
		}
		return entries;
	}

	@Override
	public void readCompleted(SASLogSummary sasLogSummary, Date dateTime) throws SASLogException {
		super.readCompleted(sasLogSummary, dateTime);
		if (null != this._sasLogPersistence) {
			List<Task> tasks = this._dao.getTask(sasLogSummary.getTaskID());
			// An empty result means no task row matches the id, so the bean's log and listing are
			// deleted instead of being marked as read.
			if (tasks.isEmpty()) {
				// The task no longer exists, so ask SAS log persistence to
				// clean up the log and listing it holds for it.
				final LogListingDeleteRequest deleteRequest = new LogListingDeleteRequest();
				deleteRequest.setDeleteListing(true);
				deleteRequest.setDeleteLog(true);
				deleteRequest.setTaskID(sasLogSummary.getTaskID());
				this._sasLogPersistence.deleteSASLogListing(deleteRequest);
			} else {
				if (LOGGER.isDebugEnabled()) {
					for (Task task : tasks) {
						LOGGER.debug("task[ID=" + task.getId() + "][executionState=" + task.getExecutionState() + "][completionCode=" + task.getCompletionCode() + ']');
					}
				}
				// The bean records completion only when the task still exists.
				this._sasLogPersistence.readCompleted(sasLogSummary, dateTime);
			}
		}
	}

	@Override
	public void readStarted(String taskID, Date dateTime) throws SASLogException {
		if (null != this.getSASLogPersistence()) {
			this.getSASLogPersistence().readStarted(taskID, dateTime);
		}
	}

	@Override
	public void insertTaskHistory(TaskHistory taskHistory, final String jobId) {
		_dao.insertTaskHistory(taskHistory);
		List<TaskHistoryResult> taskHistoryResults = taskHistory.getTaskHistoryResults();
		_dao.insertTaskHistoryResults(taskHistoryResults);
		List<TaskLogLineItem> taskLogLineItems = taskHistory.getSummaryLogEntries();
		if (null != taskLogLineItems && !taskLogLineItems.isEmpty()) {
			for (TaskLogLineItem taskLogLineItem : taskLogLineItems) {
				_dao.insertTaskHistoryLogEntry(taskLogLineItem);
			}
		}
	}

	@Override
	public void deleteTaskHistory(TaskHistory taskHistory, final String jobId) {
		_dao.deleteTaskHistoryLogEntries(taskHistory.getId());
		_dao.deleteTaskHistoryResults(taskHistory.getId());
		_dao.deleteTaskHistory(taskHistory.getId());
	}

	@Override
	public List<String> getJobIDs() {
		return _dao.getJobIDs();
	}

	@Override
	public List<String> getJobIDsForQueryOptions(JobQueryOptions jobQueryOptions) {
		return _dao.getJobIDsForQueryOptions(jobQueryOptions);
	}

	@Override
	public Job getJobForQueryOptions(JobQueryOptions jobQueryOptions) {
		Job job = _dao.getJobForQueryOptions(jobQueryOptions);
		if (null != job) {
			List<Task> tasks = _dao.getTasks(job.getId());
			job.setTasks(tasks);
		}
		return job;
	}

	@Override
	public Job getJobForQueryOptionsBySubmitted(JobQueryOptions jobQueryOptions) throws JobException {
		// The job is resubmitted as found, so it is read whole: its tasks with their code, inputs
		// and outputs.
		Job job = _dao.getJobForQueryOptionsBySubmitted(jobQueryOptions);
		// The job found by the query is read a second time by id, so that getJob can rebuild it in
		// full.
		return (null == job) ? null : getJob(job.getId());
	}

	@Override
	protected SubmittedJobInterface getSubmittedJobForID(String jobID) throws JobException {
		SubmittedJobInterface theSubmittedJob = null;
		if (null != jobID) {
			try {
				final Job job = getJob(jobID);
				if (null != job) {
					theSubmittedJob = convertPersistedJobToSubmittedJob(job, true);
				}
			} catch (Exception e) {
				throw new JobException(MessageFormat.format(RB.getStringResource("job.not.found.ex.fmt.txt"), jobID));
			}
		}
		return theSubmittedJob;
	}

	@Override
	public SASLogSummary getSASLogSummary(final String taskID) throws SASLogException {
		final SASLogSummary sasLogSummary = null == this._sasLogPersistence ? _dao.getSASLogSummary(taskID)
				: this._sasLogPersistence.getSASLogSummary(taskID);
		return sasLogSummary;
	}

	@Override
	public int getSASLogLineCount(String taskID) throws SASLogException {
		final int numLines = null == this._sasLogPersistence ? _dao.getSASLogLineCount(taskID)
				: this._sasLogPersistence.getSASLogLineCount(taskID);
		return numLines;
	}

	@Override
	public int getSASListingLineCount(String taskID) throws SASLogException {
		final int numLines = null == this._sasLogPersistence ? _dao.getSASListingLineCount(taskID)
				: this._sasLogPersistence.getSASListingLineCount(taskID);
		return numLines;
	}

	@Override
	public void readListingCompleted(String id) {
		if (null != this._sasLogPersistence) {
			this._sasLogPersistence.readListingCompleted(id);
		}
		// in case the records have been stored by way of JDBC.
		_dao.readListingCompleted(id);
	}

	@Override
	public void readLogCompleted(String id) {
		if (null != this._sasLogPersistence) {
			this._sasLogPersistence.readLogCompleted(id);
		}
		// in case the records have been stored by way of JDBC.
		_dao.readLogCompleted(id);
	}

	@Override
	public TaskStatus getTaskStatus(String jobID, final String taskID) throws JobException {
		return _dao.getTaskStatus(jobID, taskID);
	}
}

package com.ralnoro.svcs.jobexecution.persistence;

import com.ralnoro.svcs.saslog.client.types.TaskLogLineItem;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * JavaBean for retrieving the task status for a job.
 */
public class TaskHistory implements Serializable {
	/**
	 * Unique Id of task that this task history info belongs to
	 */
	private String _taskId;

	/**
	 * Unique Id of this task history info
	 */
	private String _id;
	/**
	 * Status code returned by the task
	 */
	private String _completionCode;

	/**
	 * Task execution exception message
	 */
	private String _exceptionMsg;

	/**
	 * Time the task was submitted
	 */
	private Date _submittedTime;

	/**
	 * Time the task was queued
	 */
	private Date _queuedTime;

	/**
	 * Time the task started executing
	 */
	private Date _startedTime;

	/**
	 * Time the task completed
	 */
	private Date _completedTime;

	/**
	 * Name value pairs from the task execution
	 */
	private List<TaskHistoryResult> _taskHistoryResults;

	/**
	 * Summary log entries for the task
	 */
	private List<TaskLogLineItem> _summaryLogEntries;

	/**
	 * Serial number for serialization
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Trimmed so the id compares equal to the id of the owning Task.
	 */
	public void setTaskId(String id) {
		this._taskId = (null == id ? id : id.trim());
	}

	public String getTaskId() {
		return _taskId;
	}

	public void setId(String id) {
		// Trimmed like the task id; Task.removeTaskHistory matches entries on this value with
		// equals.
		this._id = (null == id ? id : id.trim());
	}

	public String getId() {
		return _id;
	}

	public void setCompletionCode(String completionCode) {
		// Null stays null; other values are trimmed before storing.
		this._completionCode = (null == completionCode ? completionCode : completionCode.trim());
	}

	public String getCompletionCode() {
		return _completionCode;
	}

	public void setExceptionMsg(String exceptionMsg) {
		this._exceptionMsg = (null == exceptionMsg ? exceptionMsg : exceptionMsg.trim());
	}

	public String getExceptionMsg() {
		return _exceptionMsg;
	}

	public void setSubmittedTime(Date submittedTime) {
		this._submittedTime = submittedTime;
	}

	public Date getSubmittedTime() {
		return _submittedTime;
	}

	public void setQueuedTime(Date queuedTime) {
		this._queuedTime = queuedTime;
	}

	public Date getQueuedTime() {
		return _queuedTime;
	}

	public void setStartedTime(Date startedTime) {
		this._startedTime = startedTime;
	}

	public Date getStartedTime() {
		return _startedTime;
	}

	public void setCompletedTime(Date completedTime) {
		this._completedTime = completedTime;
	}

	public Date getCompletedTime() {
		return _completedTime;
	}

	/**
	 * Stored by reference; the caller's list is shared, not copied.
	 */
	public void setTaskHistoryResults(List<TaskHistoryResult> taskHistoryResults) {
		_taskHistoryResults = taskHistoryResults;
	}

	public List<TaskHistoryResult> getTaskHistoryResults() {
		return _taskHistoryResults;
	}

	/**
	 * Returns the execution log for this execution of the task
	 * 
	 * @return the execution log for this execution of the task
	 */
	public List<TaskLogLineItem> getSummaryLogEntries() {
		return _summaryLogEntries;
	}

	/**
	 * Sets the execution log for this execution of the task
	 * 
	 * @param summaryLogEntries log entries for the task execution
	 */
	public void setSummaryLogEntries(List<TaskLogLineItem> summaryLogEntries) {
		// Stored by reference and may be null.
		_summaryLogEntries = summaryLogEntries;
	}
}

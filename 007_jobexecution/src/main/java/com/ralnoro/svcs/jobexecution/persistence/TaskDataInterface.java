package com.ralnoro.svcs.jobexecution.persistence;

import com.ralnoro.svcs.saslog.client.types.TaskLineItem;
import com.ralnoro.svcs.saslog.client.types.TaskLogLineItem;

import java.util.Date;
import java.util.List;

/**
 * Interface to a task
 */
public interface TaskDataInterface {
	/**
	 * Set the task id
	 * 
	 * @param id the task id
	 */
	public void setId(String id);

	/**
	 * Get the task id
	 * 
	 * @return id Task ID
	 */
	public String getId();

	/**
	 * Set the task name
	 * 
	 * @param name the task name
	 */
	public void setName(String name);

	/**
	 * Get the task name
	 * 
	 * @return the task name
	 */
	public String getName();

	/**
	 * Set the description of the job task
	 * 
	 * @param desc Description of the task
	 */

	public void setDesc(String desc);

	/**
	 * Get the description of the job task
	 * 
	 * @return desc Description of the task
	 */

	public String getDesc();

	/**
	 * Set the type for the task
	 * 
	 * @param type Type for the task
	 */
	public void setType(String type);

	/**
	 * Get the type for the task
	 * 
	 * @return type Type for the task
	 */
	public String getType();

	/**
	 * Sets the reason why the task is in this state
	 * 
	 * @param executionState Reason why the task is in this state
	 */
	public void setExecutionState(String executionState);

	/**
	 * Returns the reason why the task is in this state
	 * 
	 * @return reason Reason why the task is in this state
	 */
	public String getExecutionState();

	/**
	 * Sets the status returned by the task
	 * 
	 * @param completionCode Status returned by the task
	 */
	public void setCompletionCode(String completionCode);

	/**
	 * Returns the status returned by the task
	 * 
	 * @return completionCode Status returned by the task
	 */
	public String getCompletionCode();

	/**
	 * Sets the error message that describes any errors that occurred during the task execution
	 * 
	 * @param exceptionMsg Error message that describes any errors that occurred during the task
	 *           execution
	 */
	public void setExceptionMsg(String exceptionMsg);

	/**
	 * Returns the error message that describes any errors that occurred during the task execution
	 * 
	 * @return exceptionMsg Error message that describes any errors that occurred during the task
	 *           execution
	 */
	public String getExceptionMsg();

	/**
	 * Sets the time the task was submitted
	 * 
	 * @param submittedTime Time the task was submitted
	 */

	public void setSubmittedTime(Date submittedTime);

	/**
	 * Returns the time the task was submitted
	 * 
	 * @return submittedTime Time the task was submitted
	 */

	public Date getSubmittedTime();

	/**
	 * Sets the time the task was queued
	 * 
	 * @param queuedTime Time the task was queued
	 */

	public void setQueuedTime(Date queuedTime);

	/**
	 * Returns the time the task was queued
	 * 
	 * @return queuedTime Time the task was queued
	 */

	public Date getQueuedTime();

	/**
	 * Sets the time the task started executing
	 * 
	 * @param startedTime Time the task started executing
	 */

	public void setStartedTime(Date startedTime);

	/**
	 * Returns the time the task started executing
	 * 
	 * @return startedTime Time the task started executing
	 */

	public Date getStartedTime();

	/**
	 * Sets the time the task completed
	 * 
	 * @param completedTime Time the task completed
	 */

	public void setCompletedTime(Date completedTime);

	/**
	 * Returns the time the task completed
	 * 
	 * @return completedTime Time the task completed
	 */

	public Date getCompletedTime();

	/**
	 * Sets the List of TaskResults from the task execution
	 * 
	 * @param taskResults List of TaskResults from the task execution
	 */
	public void setTaskResults(List<TaskResult> taskResults);

	/**
	 * Returns the List of TaskResults from the task execution
	 * 
	 * @return taskResults List of TaskResults from the task execution
	 */
	public List<TaskResult> getTaskResults();

	/**
	 * Sets the log entries for this execution of the task
	 * 
	 * @param taskLogEntries log entries for the task execution
	 */
	public void setTaskLogEntries(List<TaskLogLineItem> taskLogEntries);

	/**
	 * Returns the log entries for this execution of the task
	 * 
	 * @return taskLogEntries log entries for the task execution
	 */
	public List<TaskLogLineItem> getTaskLogEntries();

	/**
	 * Sets the list entries for this execution of the task
	 * 
	 * @param taskListEntries list entries for the task execution
	 */
	public void setTaskListEntries(List<TaskLineItem> taskListEntries);

	/**
	 * Returns the list entries for this execution of the task
	 * 
	 * @return taskListEntries list entries for the task execution
	 */
	public List<TaskLineItem> getTaskListEntries();
}

package com.ralnoro.svcs.jobexecution.persistence;

import com.ralnoro.svcs.jobexecution.impl.PersistenceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * JavaBean for retrieving and submitting a request to run an SAS job.
 */

public class Job implements Serializable {

	/**
	 * Unique Id of job
	 */
	private String _id;

	/**
	 * Name of job
	 */
	private String _name;

	/**
	 * Description of job
	 */
	private String _desc;

	/**
	 * Keywords that can be searched on
	 */
	private Set<String> _keywords;

	/**
	 * Priority of the job
	 */
	private String _priority;

	/**
	 * The name of the identity that submitted the job
	 */
	private String _clientIdentity;

	/**
	 * The name of the principal that submitted the job
	 */
	private String _clientPrincipal;

	/**
	 * The name of the domain that submitted the job
	 */
	private String _clientDomain;

	/**
	 * Reason why the job is in this state
	 */
	private String _executionState;

	/**
	 * Whether this job is batch, parallel or loadbalance
	 */
	private String _executionType;

	/**
	 * Whether the tasks in the job should reuse the same server connection
	 */
	private boolean _isReusingConnections;

	/**
	 * Max time the job can be in an queued state
	 */
	private long _maxQueuedTime;

	/**
	 * Max time the default task for the job can be in an queued state
	 */
	private long _maxQueuedTimeForTasks;

	/**
	 * Max time job can be executing code
	 */
	private long _maxExecutionTime;

	/**
	 * Max time the default task for the job can be in an executing state
	 */
	private long _maxExecutionTimeForTasks;

	/**
	 * Time the job was submitted
	 */
	private Date _submittedTime;

	/**
	 * Time the job was queued
	 */
	private Date _queuedTime;

	/**
	 * Time the job started executing
	 */
	private Date _startedTime;

	/**
	 * Time the job completed
	 */
	private Date _completedTime;

	/**
	 * Number of times the job has executed
	 */
	private int _completedExecutions;

	/**
	 * Number of task behind the task history for reoccurring jobs.
	 */
	private int _numHistoryRecordsForScheduledTasks;

	/**
	 * List of tasks in the job
	 */
	private List<Task> _tasks;

	/**
	 * Serial number for serialization
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Class constructor
	 */

	public Job() {
	}

	/**
	 * Sets the id of the job
	 * 
	 * @param id Id of the job
	 */

	public void setId(String id) {
		// Leading and trailing whitespace is trimmed so that stored and looked-up ids compare
		// equal; null is kept as null rather than turned into an empty string.
		_id = (null == id ? id : id.trim());
	}

	/**
	 * Returns the id of the job
	 * 
	 * @return id Id of the job
	 */

	public String getId() {
		return _id;
	}

	/**
	 * Sets the name of the job
	 * 
	 * @param name Name of the job
	 */

	public void setName(String name) {
		// Trimmed like the id; getTaskForName on the task side compares names with equals, so
		// stray spaces would stop a match.
		_name = (null == name ? name : name.trim());
	}

	/**
	 * Returns the name of the job
	 * 
	 * @return name Name of the job
	 */

	public String getName() {
		return _name;
	}

	/**
	 * Sets the description of the job
	 * 
	 * @param desc Description of the job
	 */

	public void setDesc(String desc) {
		_desc = (null == desc ? desc : desc.trim());
	}

	/**
	 * Returns the description of the job
	 * 
	 * @return desc Description of the job
	 */

	public String getDesc() {
		return _desc;
	}

	/**
	 * Sets the keyword list for the task by passing a Set of List Strings
	 * 
	 * @param keywords Keyword set for the job
	 */

	public void setKeywordsSet(Set<String> keywords) {
		// A null set is replaced by an empty one, so after this call _keywords is never null and
		// getKeywords can iterate it without a check.
		if (null == keywords) {
			keywords = new HashSet<String>(0);
		}
		// The caller's set is stored, not copied, so later changes by the caller show up in this
		// job's keywords.
		_keywords = keywords;
	}

	/**
	 * Sets the keyword list for the job by passing a comma delimited String
	 * 
	 * @param keywords Keyword set for the job
	 */

	public void setKeywords(String keywords) {
		// add each keyword as a token in a set above
		Set<String> keywordsSet = PersistenceUtility.convertDelimitedStringToSet(keywords, ","); // $NON-NLS-1$
		// Going through setKeywordsSet means a null result from the conversion still ends up as an
		// empty set.
		setKeywordsSet(keywordsSet);
	}

	/**
	 * Get the keyword list for the job as a Set of Strings
	 * 
	 * @return keywords Keyword list for the job
	 */
	public Set<String> getKeywordsSet() {
		// The empty set is created lazily and kept, so callers may add keywords to the returned
		// set and see them persist.
		if (null == _keywords) {
			_keywords = new HashSet<String>(0);
		}
		return _keywords;
	}

	/**
	 * Get the keyword list for the job as a comma delimited String
	 * 
	 * @return keywords Keyword String for the job
	 */
	public String getKeywords() {
		// Uses the getter rather than the field so a job whose keywords were never set yields an
		// empty string, not a failure.
		Set<String> keywordsSet = getKeywordsSet();
		String ret = PersistenceUtility.convertSetToDelimitedString(keywordsSet);
		return ret;
	}

	/**
	 * Sets the priority of the job
	 * 
	 * @param priority Priority of the job
	 */

	public void setPriority(String priority) {
		// Priority is kept as a string and only trimmed; no range or format is enforced here.
		_priority = (null == priority ? priority : priority.trim());
	}

	/**
	 * Returns the priority of the job
	 * 
	 * @return priority Priority of the job
	 */

	public String getPriority() {
		return _priority;
	}

	/**
	 * Sets the the name of the identity that submitted the job
	 * 
	 * @param clientIdentity Name of the identity that submitted the job
	 */

	public void setClientIdentity(String clientIdentity) {
		_clientIdentity = (null == clientIdentity ? clientIdentity : clientIdentity.trim());
	}

	/**
	 * Returns the name of the identity that submitted the job
	 * 
	 * @return clientIdentity clientIdentity that submitted the job
	 */

	public String getClientIdentity() {
		return _clientIdentity;
	}

	/**
	 * Sets the name of the principal that submitted the job
	 * 
	 * @param clientName Name of the principal that submitted the job
	 */

	public void setClientPrincipal(String clientName) {
		_clientPrincipal = (null == clientName ? clientName : clientName.trim());
	}

	/**
	 * Returns the name of the principal that submitted the job
	 * 
	 * @return clientName Name of the principal that submitted the job
	 */

	public String getClientPrincipal() {
		return _clientPrincipal;
	}

	/**
	 * Sets the name of the domain that submitted the job
	 * 
	 * @param clientDomain Name of the domain that submitted the job
	 */

	public void setClientDomain(String clientDomain) {
		_clientDomain = (null == clientDomain ? clientDomain : clientDomain.trim());
	}

	/**
	 * Returns the name of the domain that submitted the job
	 * 
	 * @return clientDomain Name of the domain that submitted the job
	 */

	public String getClientDomain() {
		return _clientDomain;
	}

	/**
	 * Sets the reason why the job is in this state
	 * 
	 * @param executionState Reason why the job is in this state
	 */
	public void setExecutionState(String executionState) {
		// Despite the field name, this holds the reason text for the state; it is trimmed like the
		// other string fields.
		_executionState = (null == executionState ? executionState : executionState.trim());
	}

	/**
	 * Returns the reason why the job is in this state
	 * 
	 * @return reason Reason why the job is in this state
	 */
	public String getExecutionState() {
		return _executionState;
	}

	/**
	 * Sets whether this job is batch, parallel or loadbalance
	 * 
	 * @param executionType batch, parallel or loadbalance
	 */
	public void setExecutionType(String executionType) {
		_executionType = (null == executionType ? executionType : executionType.trim());
	}

	/**
	 * Returns whether this job is batch, parallel or loadbalance
	 * 
	 * @return executionType batch, parallel or loadbalance
	 */
	public String getExecutionType() {
		return _executionType;
	}

	/**
	 * Sets whether the tasks in the job should reuse the same server connection
	 * 
	 * @param isReusingConnections Whether the tasks in the job should reuse the same server
	 *           connection
	 */
	public void setReusingConnections(boolean isReusingConnections) {

		_isReusingConnections = isReusingConnections;
	}

	/**
	 * Returns whether the tasks in the job should reuse the same server connection
	 * 
	 * @return isReusingConnections Whether the tasks in the job should reuse the same server
	 *           connection
	 */
	public boolean isReusingConnections() {
		return _isReusingConnections;
	}

	/**
	 * Sets the max time the job can be in an queued state
	 * 
	 * @param maxQueuedTime Max time the job can be in an queued state
	 */
	public void setMaxQueuedTime(long maxQueuedTime) {
		// Stored as given; no check is made that it is positive, so zero or negative values pass
		// through unchanged.
		_maxQueuedTime = maxQueuedTime;
	}

	/**
	 * Returns the max time the job can be in an queued state
	 * 
	 * @return maxQueuedTime Max time the job can be in an queued state
	 */
	public long getMaxQueuedTime() {
		return _maxQueuedTime;
	}

	/**
	 * Sets the max time the default task for the job can be in an queued state
	 * 
	 * @param maxQueuedTime Max time the default task for the job can be in an queued state
	 */
	public void setMaxQueuedTimeForTasks(long maxQueuedTime) {
		// This is the default limit for tasks in the job, kept apart from the job's own queued
		// limit.
		_maxQueuedTimeForTasks = maxQueuedTime;
	}

	/**
	 * Returns the max time the default task for the job can be in an queued state
	 * 
	 * @return maxQueuedTime Max time the default task for to the job can be in an queued state
	 */
	public long getMaxQueuedTimeForTasks() {
		return _maxQueuedTimeForTasks;
	}

	/**
	 * Sets the max time the job can be in an executing state
	 * 
	 * @param maxExecutionTime Max time the job can be in an executing state
	 */
	public void setMaxExecutionTime(long maxExecutionTime) {
		_maxExecutionTime = maxExecutionTime;
	}

	/**
	 * Returns the time the job can be in an executing state
	 * 
	 * @return maxExecutionTime Max time the job can be in an executing state
	 */
	public long getMaxExecutionTime() {
		return _maxExecutionTime;
	}

	/**
	 * Sets the max time the default task for the job can be in an executing state
	 * 
	 * @param maxExecutionTime Max time the default task for the job can be in an executing state
	 */
	public void setMaxExecutionTimeForTasks(long maxExecutionTime) {
		// Default executing limit for tasks, independent of the job-level limit set by
		// setMaxExecutionTime.
		_maxExecutionTimeForTasks = maxExecutionTime;
	}

	/**
	 * Returns the max time the default task for the job can be in an executing state
	 * 
	 * @return maxExecutionTime Max time the default task for to the job can be in an executing
	 *           state
	 */
	public long getMaxExecutionTimeForTasks() {
		return _maxExecutionTimeForTasks;
	}

	/**
	 * Sets the time the job was submitted
	 * 
	 * @param submittedTime Time the job was submitted
	 */

	public void setSubmittedTime(Date submittedTime) {
		// The Date reference is stored as passed; callers that mutate it afterwards change this
		// job's value too.
		_submittedTime = submittedTime;
	}

	/**
	 * Returns the time the job was submitted
	 * 
	 * @return submittedTime Time the job was submitted
	 */

	public Date getSubmittedTime() {
		return _submittedTime;
	}

	/**
	 * Sets the time the job was queued
	 * 
	 * @param queuedTime Time the job was queued
	 */

	public void setQueuedTime(Date queuedTime) {
		_queuedTime = queuedTime;
	}

	/**
	 * Returns the time the job was queued
	 * 
	 * @return queuedTime Time the job was queued
	 */

	public Date getQueuedTime() {
		return _queuedTime;
	}

	/**
	 * Sets the time the job started executing
	 * 
	 * @param startedTime Time the job started executing
	 */

	public void setStartedTime(Date startedTime) {
		_startedTime = startedTime;
	}

	/**
	 * Returns the time the job started executing
	 * 
	 * @return startedTime Time the job started executing
	 */

	public Date getStartedTime() {
		return _startedTime;
	}

	/**
	 * Sets the time the job completed
	 * 
	 * @param completedTime Time the job completed
	 */

	public void setCompletedTime(Date completedTime) {
		_completedTime = completedTime;
	}

	/**
	 * Returns the time the job completed
	 * 
	 * @return completedTime Time the job completed
	 */

	public Date getCompletedTime() {
		return _completedTime;
	}

	/**
	 * Sets the number of times the job has executed
	 * 
	 * @param completedExecutions Number of times the job has executed
	 */

	public void setCompletedExecutions(int completedExecutions) {
		_completedExecutions = completedExecutions;
	}

	/**
	 * Returns number of times the job has executed
	 * 
	 * @return completedExecution number of times the job has executed
	 */

	public int getCompletedExecutions() {
		return _completedExecutions;
	}

	/**
	 * Sets number of task the scheduler should keep as history for reoccurring jobs
	 * 
	 * @param numHistoryRecordsForScheduledTasks Number of task the scheduler should keep as history
	 *           for reoccurring jobs
	 */

	public void setNumHistoryRecordsForScheduledTasks(int numHistoryRecordsForScheduledTasks) {
		_numHistoryRecordsForScheduledTasks = numHistoryRecordsForScheduledTasks;
	}

	/**
	 * Returns number of task the scheduler should keep as history for reoccurring jobs
	 * 
	 * @return numHistoryRecordsForScheduledTasks
	 */
	public int getNumHistoryRecordsForScheduledTasks() {
		return _numHistoryRecordsForScheduledTasks;
	}

	/**
	 * Sets the list of tasks in the job
	 * 
	 * @param tasks List of tasks in the job
	 */
	public void setTasks(List<Task> tasks) {
		// The list is stored by reference and may be null; getTasks and addTask create a list when
		// it is.
		_tasks = tasks;
	}

	/**
	 * Returns the list of tasks in the job
	 * 
	 * @return tasks List of tasks in the job
	 */
	public List<Task> getTasks() {
		// A missing list is replaced by an empty one that is kept, so tasks added to the returned
		// list belong to the job.
		if (null == _tasks) {
			_tasks = new ArrayList<Task>(1);
		}
		return _tasks;
	}

	/**
	 * Adds a task to the list of task
	 * 
	 * @param task Task to add to the job's list of tasks
	 */
	public void addTask(Task task) {
		int numTasks;
		// Only the first add allocates; the capacity of 5 is just an initial size and the list
		// grows past it.
		if (null == _tasks) {
			numTasks = 5;
			_tasks = new ArrayList<Task>(numTasks);
		}
		_tasks.add(task);
	}

	/**
	 * Returns Task in the list of task for that matches the task name.
	 * 
	 * @param taskName of Task in the job
	 * @return task Task in the job or null if the task could not be found
	 */
	public Task getTaskForName(String taskName) {
		Task task = null;
		if (null != _tasks) {
			for (Iterator<Task> it = _tasks.iterator(); it.hasNext();) {
				Task aTask = it.next();
				// Throws NullPointerException if any task before the match has a null name; a null
				// taskName matches nothing. The first match wins when names repeat.
				if (aTask.getName().equals(taskName)) {
					task = aTask;
					break;
				}
			}
		}
		return task;
	}

	/**
	 * Returns Task id in the list of task for that matches the task name.
	 * 
	 * @param taskName of Task in the job
	 * @return taskId of task in the job or null if the task could not be found
	 */
	public String getTaskIdForName(String taskName) {
		String taskId = null;
		// Returns null both when no task has the name and when the matching task has no id.
		Task task = getTaskForName(taskName);
		if (null != task) {
			taskId = task.getId();
		}
		return taskId;
	}

	/**
	 * Returns Task in the list of task for that matches the task ID.
	 * 
	 * @param taskID of Task in the job
	 * @return task Task in the job or null if the task could not be found
	 */
	public Task getTaskForID(String taskID) {
		Task task = null;
		// A null id returns null at once, so tasks with a null id are never matched by a null
		// argument.
		if (null != taskID) {
			if (null != _tasks) {
				for (Iterator<Task> it = _tasks.iterator(); it.hasNext();) {
					Task aTask = it.next();
					// Calling equals on the argument keeps tasks whose id is null from causing a
					// NullPointerException.
					if (taskID.equals(aTask.getId())) {
						task = aTask;
						break;
					}
				}
			}
		}
		return task;
	}
}

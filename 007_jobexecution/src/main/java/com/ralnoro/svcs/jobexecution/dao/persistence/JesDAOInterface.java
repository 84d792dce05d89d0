package com.ralnoro.svcs.jobexecution.dao.persistence;

import com.ralnoro.svcs.jobexecution.client.JobException;
import com.ralnoro.svcs.jobexecution.client.JobQueryOptions;
import com.ralnoro.svcs.jobexecution.client.TaskStatus;
import com.ralnoro.svcs.jobexecution.persistence.Job;
import com.ralnoro.svcs.jobexecution.persistence.Task;
import com.ralnoro.svcs.jobexecution.persistence.TaskHistory;
import com.ralnoro.svcs.jobexecution.persistence.TaskHistoryResult;
import com.ralnoro.svcs.jobexecution.persistence.TaskInputName;
import com.ralnoro.svcs.jobexecution.persistence.TaskInputNameList;
import com.ralnoro.svcs.jobexecution.persistence.TaskInputValue;
import com.ralnoro.svcs.jobexecution.persistence.TaskInputValueList;
import com.ralnoro.svcs.jobexecution.persistence.TaskOutputName;
import com.ralnoro.svcs.jobexecution.persistence.TaskOutputNameList;
import com.ralnoro.svcs.jobexecution.persistence.TaskResource;
import com.ralnoro.svcs.jobexecution.persistence.TaskResourceList;
import com.ralnoro.svcs.jobexecution.persistence.TaskResult;
import com.ralnoro.svcs.jobexecution.persistence.TaskResultList;
import com.ralnoro.svcs.jobexecution.persistence.TaskSasCode;
import com.ralnoro.svcs.jobexecution.persistence.TaskSasCodeList;
import com.ralnoro.svcs.saslog.SASLogException;
import com.ralnoro.svcs.saslog.client.types.LineItemList;
import com.ralnoro.svcs.saslog.client.types.LogLineItemList;
import com.ralnoro.svcs.saslog.client.types.LogListSegment;
import com.ralnoro.svcs.saslog.client.types.LogListingDeleteRequest;
import com.ralnoro.svcs.saslog.client.types.SASLogSummary;
import com.ralnoro.svcs.saslog.client.types.TaskLineItem;
import com.ralnoro.svcs.saslog.client.types.TaskLineItemList;
import com.ralnoro.svcs.saslog.client.types.TaskLogLineItem;
import com.ralnoro.svcs.saslog.client.types.TaskLogLineItemList;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * Data access operations for jobs, tasks, task history and SAS log/listing data.
 */
public interface JesDAOInterface {

	/** Persist the job. */
	void insertJob(final Job job);
	/** Delete the job <code>keywords</code> */
	int deleteJobKeywords( final String jobID );
	/** Delete the job <code>keywords</code> in the given list */
	int deleteJobKeywordList( final KeywordList jobIDKeywordList );
	/** Get the job <code>keywords</code> */
	@Transactional( readOnly = true )
	List<String> getJobKeywords( final String jobID );
	/** Persist the job <code>keywords</code> */
	int insertJobKeywords( final KeywordList jobIDKeywordList );

	/** Update an existing Job */
	void updateJobStatus(final Job job);

	/** Delete an existing Job */
	void deleteJob( final String jobID );

	/** Persist the task. */
	void insertTask(final Task task);

	/** Delete the task <code>keywords</code> */
	int deleteTaskKeywords( final String jobID );
	/** Delete the task <code>keywords</code> in the given list */
	int deleteTaskKeywordList( final KeywordList taskIDKeywordList );
	/** Get the task <code>keywords</code> */
	@Transactional( readOnly = true )
	List<String> getTaskKeywords( final String jobID );
	/** Persist the task <code>keywords</code> */
	int insertTaskKeywords( final KeywordList taskIDKeywordList );

	/** Delete an existing Task */
	void deleteTask( final String taskID );

	/** Update an existing Task */
	void updateTaskStatus(final Task task);

	/** Persist the Tasks SAS code. */
	void insertTaskSasCode(final TaskSasCode taskSasCode);

	/** Persist a list of the Task SAS code */
	@Deprecated
	void insertTaskSasCodeList(final TaskSasCodeList taskSasCodeList);
	/**
	 * Returns a count, unlike the deprecated void list method above, so callers can check how many
	 * rows were written.
	 */
	int insertTaskSASCodeList( final TaskSasCodeList taskSasCodeList );

	/** Delete an existing Task SAS code */
	void deleteTaskSasCode( final String taskID );

	/** Persist the TaskInputName */
	void insertTaskInputName(final TaskInputName taskInputName);

	/** Persist a list of the TaskInputName */
	@Deprecated
	void insertTaskInputNameList(final TaskInputNameList taskInputNameList);
	/**
	 * Count-returning replacement for the deprecated insertTaskInputNameList.
	 */
	int insertTaskInputNames( final TaskInputNameList taskInputNameList );

	/** Delete an existing TaskInputName */
	void deleteTaskInputNames( final String taskID );

	/** Persist the TaskInputValue */
	void insertTaskInputValue(final TaskInputValue taskInputValue);

	/** Persist a list of the TaskInputValue */
	@Deprecated
	void insertTaskInputValueList(final TaskInputValueList taskInputValueList);
	/**
	 * Count-returning replacement for the deprecated insertTaskInputValueList.
	 */
	int insertTaskInputValues( final TaskInputValueList taskInputValueList );

	/** Delete an existing TaskInputValue */
	void deleteTaskInputValues( final String taskID );

	/** Persist the TaskOutputName */
	void insertTaskOutputName(final TaskOutputName taskOutputName);

	/** Persist a list of the TaskOutputName */
	@Deprecated
	void insertTaskOutputNameList(final TaskOutputNameList taskOutputNameList);
	/**
	 * Count-returning replacement for the deprecated insertTaskOutputNameList.
	 */
	int insertTaskOutputNames( final TaskOutputNameList taskOutputNameList );

	/** Delete an existing TaskOutputName */
	void deleteTaskOutputNames( final String taskID );

	/** Persist a TaskResource for a Task */
	void insertTaskResource(final TaskResource taskResource);

	/** Persist a list of the TaskResource for a Task */
	@Deprecated
	void insertTaskResourceList(final TaskResourceList taskResourceList);
	/**
	 * Count-returning replacement for the deprecated insertTaskResourceList.
	 */
	int insertTaskResources( final TaskResourceList taskResourceList );

	/** Delete an existing TaskResource */
	void deleteTaskResources( final String taskID );

	/** Persist a TaskResult */
	void insertTaskResult(final TaskResult taskResult);

	/** Persist a list of the TaskResult */
	@Deprecated
	void insertTaskResultList(final TaskResultList taskResultList);
	/**
	 * Count-returning replacement for the deprecated insertTaskResultList.
	 */
	int insertTaskResults( final TaskResultList taskResultList );

	/** Delete an existing TaskResult */
	void deleteTaskResults( final String taskID );

	/** Persist a TaskLogLineItem for a Task */
	void insertTaskLogEntry(final TaskLogLineItem taskLogLineItem) throws SASLogException;

	/** Persist a list of TaskLogLineItem for a task */
	int insertTaskLogEntries(final TaskLogLineItemList loglineItemList) throws SASLogException;

	/** Delete existing SAS log/listing data */
	void deleteSASLogListing( final LogListingDeleteRequest deleteRequest ) throws SASLogException;

	/** Persist a TaskLineItem for a Task */
	void insertTaskListEntry(final TaskLineItem taskLineItem) throws SASLogException;

	/** Persist a list of TaskLineItem for a task */
	int insertTaskListEntries(final TaskLineItemList lineItemList) throws SASLogException;

	/** Get all IDs for the Jobs (usually used for getJob ) */
	@Transactional( readOnly = true )
	List<String> getJobIDs();

	/**
	 * Get all IDs for the Jobs which match the given query
	 * 
	 * @param queryOptions
	 *            the criteria used for the Job query
	 * 
	 * @return A list of JobIDs.
	 */
	@Transactional( readOnly = true )
	List<String> getJobIDsForQueryOptions( final JobQueryOptions queryOptions );

	/**
	 * Get a Job for the given query and using the criteria in the given JobQueryOptions.
	 * 
	 * @param queryOptions
	 *            the criteria used for the Job query
	 * 
	 * @return one Job where the requirements were satisfied.
	 */
	@Transactional( readOnly = true )
	Job getJobForQueryOptions( final JobQueryOptions queryOptions );

	/**
	 * Get a Job for the given query and using the criteria in the given JobQueryOptions, by submitted date.
	 * 
	 * @param queryOptions
	 *            the criteria used for the Job query
	 * 
	 * @return one Job where the requirements were satisfied.
	 */
	@Transactional( readOnly = true )
	Job getJobForQueryOptionsBySubmitted( final JobQueryOptions queryOptions );

	/** Get a Job for the given id. */
	@Transactional( readOnly = true )
	Job getJob( final String jobID );

	/**
	 * Get all Jobs
	 * 
	 * @return List of all jobs
	 */
	@Transactional( readOnly = true )
	List<Job> getJobs();

	/** @return List of Task for the given taskID */
	@Transactional( readOnly = true )
	List<Task> getTask( final String taskID );

	/** @return List of all tasks in the job */
	@Transactional( readOnly = true )
	List<Task> getTasks( final String jobID );

	/** Get the TaskResults for a taskID */
	@Transactional( readOnly = true )
	List<TaskResult> getTaskResults( final String taskID );

	/** Get a batch of task list entries */
	@Transactional( readOnly = true )
	LineItemList getTaskListEntries( LogListSegment segment ) throws SASLogException;

	/** Get a batch of task log entries */
	@Transactional( readOnly = true )
	LogLineItemList getTaskLogEntries( LogListSegment segment ) throws SASLogException;

	/**
	 * Get the log summary entries for a given taskID.
	 * 
	 * @return LogLineItemList - the log summary entries
	 * @throws SASLogException
	 */
	@Transactional( readOnly = true )
	LogLineItemList getTaskLogSummaryEntries( final String taskID ) throws SASLogException;

	/**
	 * Get the SAS Code for a given taskID
	 * 
	 * @param taskID
	 * @return List of SAS Code for the given taskID
	 */
	@Transactional( readOnly = true )
	List<String> getTaskSasCode( final String taskID );

	/**
	 * Get the InputNames for a given taskID
	 * 
	 * @param taskID
	 * @return List of TaskInputName for the given taskID
	 */
	@Transactional( readOnly = true )
	List<TaskInputName> getTaskInputNames( final String taskID );

	/**
	 * Get the InputValues for a given taskIDInputName
	 * 
	 * @param taskIDInputName
	 * @return List of InputValues for the given taskIDInputName
	 */
	@Transactional( readOnly = true )
	List<String> getTaskInputValues( final TaskInputName taskIDInputName );

	/**
	 * Get the OutputNames for a given taskID
	 * 
	 * @param taskID
	 * @return List of Output Names for the given taskID
	 */
	@Transactional( readOnly = true )
	List<String> getTaskOutputNames( final String taskID );

	/**
	 * Get the Resources for a given taskID
	 * 
	 * @param taskID
	 * @return List of Resources for the given taskID
	 */
	@Transactional(
		readOnly = true )
	List<String> getTaskResources( final String taskID );

	/** Persist TaskHistory data */
	void insertTaskHistory( final TaskHistory taskHistory );

	/**
	 * Persists a single TaskHistoryResult; insertTaskHistoryResults below takes a whole list and
	 * returns a count.
	 */
	void insertTaskHistoryResult( final TaskHistoryResult item );

	/** Persist a list of TaskHistoryResult */
	int insertTaskHistoryResults( final List<TaskHistoryResult> itemList );

	/**
	 * Deletes the TaskHistory data for the given taskID.
	 */
	void deleteTaskHistory( final String taskID );

	/** Delete all TaskHistoryResult data for a taskID */
	void deleteTaskHistoryResults( final String taskID );

	/** Get the TaskHistory for a taskID */
	@Transactional( readOnly = true )
	List<TaskHistory> getTaskHistory( final String taskID );

	/** Get the TaskHistoryResults for a taskID */
	@Transactional( readOnly = true )
	List<TaskHistoryResult> getTaskHistoryResults( final String taskID );

	/**
	 * Persists one TaskHistory log line; the item carries the task it belongs to.
	 */
	void insertTaskHistoryLogEntry( final TaskLogLineItem taskIDLogLineItem );

	/** Delete all TaskHistoryLogLine data for a taskID */
	void deleteTaskHistoryLogEntries( final String taskID );

	/** Get the TaskHistory log lines for a taskID */
	@Transactional( readOnly = true )
	List<TaskLogLineItem> getTaskHistoryLogEntries( final String taskID );

	/** @return the number of SAS listing lines */
	@Transactional( readOnly = true )
	int getSASListingLineCount( final String taskID ) throws SASLogException;

	/** @return the number of SAS log lines */
	@Transactional( readOnly = true )
	int getSASLogLineCount( final String taskID ) throws SASLogException;

	/** @return the SAS log summary */
	@Transactional( readOnly = true )
	SASLogSummary getSASLogSummary( final String taskID ) throws SASLogException;

	/** Call when the reading of the list is completed */
	void readListingCompleted( final String taskID );

	/** Call when the reading of the log is completed */
	void readLogCompleted( final String taskID );

	/** @return the SAS Task status */
	@Transactional( readOnly = true )
	TaskStatus getTaskStatus( final String jobID, final String taskID ) throws JobException;
}

package com.ralnoro.svcs.jobexecution.persistence;

import com.ralnoro.svcs.jobexecution.SubmittedJobInterface;
import com.ralnoro.svcs.jobexecution.client.JobException;
import com.ralnoro.svcs.jobexecution.client.JobQueryOptions;
import com.ralnoro.svcs.jobexecution.client.TaskStatus;
import com.ralnoro.svcs.jobexecution.impl.JobManager;
import com.ralnoro.svcs.saslog.SASLogPersistenceInterface;

import java.util.List;

/**
 * Interface for methods accessing persisted jobs.
 */
public interface JobExecutionServicePersistenceInterface extends SASLogPersistenceInterface {

	/**
	 * Persists the job record to the database
	 * 
	 * @param job job object to insert in the database
	 */

	public void insertJob(Job job);

	/**
	 * Updates the job record in the database
	 * 
	 * @param job job object to update in the database
	 */

	public void updateJobStatus(Job job);

	/**
	 * Deletes the job record from the database. Removes all related tasks
	 * 
	 * @param jobId Job ID to delete
	 */
	public void deleteJob(String jobId);

	/**
	 * Updates the task record in the database
	 * 
	 * @param task task object to update in the database
	 */

	public void updateTaskStatus(Task task);

	/**
	 * Deletes the task record from the database. Removes SAS code, the input names and values and
	 * task resources.
	 * 
	 * @param taskId Task ID to delete
	 */
	@Override
	public void deleteTask(String taskId);

	/**
	 * Deletes the SAS code from the database
	 * 
	 * @param taskId Task ID to delete
	 */
	public void deleteTaskSasCode(String taskId);

	/**
	 * Deletes the input names from the database
	 * 
	 * @param taskId Task ID to delete
	 */
	public void deleteTaskInputNames(String taskId);

	/**
	 * Deletes the input values from the database
	 * 
	 * @param taskId Task ID to delete
	 */
	public void deleteTaskInputValues(String taskId);

	/**
	 * Deletes the output names from the database
	 * 
	 * @param taskId Task ID to delete
	 */
	public void deleteTaskOutputNames(String taskId);

	/**
	 * Deletes the resources from the database
	 * 
	 * @param taskId Task ID to delete
	 */
	public void deleteTaskResources(String taskId);

	/**
	 * Persists the task results for a task. Passed in task results are deleted before being
	 * persisted
	 * 
	 * @param jobId Job ID of the task results to persist
	 * @param taskId Task ID of the task results to persist
	 * @param taskResultList Task result list to persist
	 */
	public void insertTaskResultList(String jobId, String taskId, TaskResultList taskResultList);

	/**
	 * Deletes the results from the database
	 * 
	 * @param taskId Task ID to delete
	 */
	public void deleteTaskResults(String taskId);

	/**
	 * Gets all the persisted jobs
	 * 
	 * @param withTasks Whether to retrieve the tasks for the jobs.
	 * @return List of jobs
	 */
	public List<Job> getJobs(boolean withTasks) throws JobException;

	/**
	 * Persists the task history record to the database
	 * 
	 * @param taskHistory Task history object to persist
	 * @param taskId ID of the task to persist the history object for
	 */
	public void insertTaskHistory(TaskHistory taskHistory, String taskId);

	/**
	 * Deletes the task history record from the database
	 * 
	 * @param taskHistory Task history object to delete
	 * @param taskId ID of the task to delete history object from
	 */
	public void deleteTaskHistory(TaskHistory taskHistory, String taskId);

	/**
	 * Returns the job ids that match the query
	 * 
	 * @param jobQueryOptions Box containing query options
	 * @return List of job ids that match the query.
	 */
	public List<String> getJobIDsForQueryOptions(JobQueryOptions jobQueryOptions);

	/**
	 * Returns all the job ids
	 * 
	 * @return List of job ids that match the query.
	 */
	public List<String> getJobIDs();

	/**
	 * Returns the job whose id matches the passed in value
	 * 
	 * @param jobId Id of the job
	 * @return job Job object for the passed in job id
	 */

	public Job getJob(String jobId) throws JobException;

	/**
	 * Returns a submitted job that was been created from the persisted job whose id matches the
	 * passed in job id
	 * 
	 * @param jobId Id of the job
	 * @return SubmittedJobInterface object of the job
	 */

	public SubmittedJobInterface getSubmittedJob(String jobId) throws JobException;

	/**
	 * Sets the job manager to be used for retrieving static repositories by the persistent store
	 */
	public void setJobManager(JobManager jobManager);

	/**
	 * Returns the job manager to be used for retrieving static repositories
	 */
	public JobManager getJobManager();

	/**
	 * Converts a job that has been persisted in the database into a SubmittedJob
	 * 
	 * @param job Job to be converted
	 * @param setPersistedIndicator Whether to set the persistence indicator
	 * @return submittedJob object
	 */
	public SubmittedJobInterface convertPersistedJobToSubmittedJob(Job job, boolean setPersistedIndicator)
			throws JobException;

	/**
	 * Adds a job to the queue table
	 * 
	 * @param submittedJob Job that needs to be executed
	 */
	public boolean enqueue(SubmittedJobInterface submittedJob);

	/**
	 * Removes a job from the queue table
	 * 
	 * @param submittedJob Job that need to be removed
	 */
	public boolean dequeue(SubmittedJobInterface submittedJob);

	/**
	 * Returns a persistent job that matches the query criterion
	 * 
	 * @param jobQueryOptions Description of the job options to retrieve
	 * @return Job persistent job matching the query options
	 */
	public Job getJobForQueryOptions(JobQueryOptions jobQueryOptions);

	/**
	 * Returns a persistent job that matches the query criterion and is in a submitted state
	 * 
	 * @param jobQueryOptions Description of the job options to retrieve
	 * @return Job persistent job matching the query options
	 */
	public Job getJobForQueryOptionsBySubmitted(JobQueryOptions jobQueryOptions) throws JobException;

	/**
	 * Releases a submitted job from its current state if it is completed or failed.
	 * 
	 * @param submittedJob Job to release
	 */
	public void releaseJob(SubmittedJobInterface submittedJob) throws JobException;

	/**
	 * Gather the execution state, the completion code, and the exception message for a task of an
	 * specific job.
	 * 
	 * @param jobId The job ID of the related task record.
	 * @param taskId The task ID of the requested task status record.
	 * @return TaskStatus object containing the execution state, the completion code, and the
	 *         exception message.
	 * @throws JobException Thrown when there was an error retrieving the task status.
	 */
	public TaskStatus getTaskStatus(String jobId, String taskId) throws JobException;

}

package com.ralnoro.svcs.jobexecution.dao;

import com.ralnoro.svcs.jobexecution.impl.QueuingInitializationException;

import java.util.List;

/**
 * Job Queue configuration contract.
 */
public interface JobQueueConfigInterface {
	
	// configuration property keys and default values :: global settings

	/**
	 * property key for JES job queue min threads setting
	 * [minthreads]
	 */
	String CONFIG_PROPERTY_JOB_QUEUE_MINTHREADS = "minthreads";

	/**
	 * property key for JES job queue max threads setting
	 * [maxthreads]
	 */
	String CONFIG_PROPERTY_JOB_QUEUE_MAXTHREADS = "maxthreads";

	/**
	 * property key for enable role based security for the job queue
	 * [enableRoleBasedSecurity]
	 */
	String CONFIG_PROPERTY_ROLEBASED_SECURITY = "enableRoleBasedSecurity";


	/**
	 * property key for enable job persistence for the job queue
	 * [enableJobPersistence]
	 */
	String CONFIG_PROERTY_JOB_PERSISTENCE = "enableJobPersistence";


	/**
	 * property key for enable DIPTriggerHandler for the job queue
	 * [enableDIPTriggerHandler]
	 */
	String CONFIG_PROERTY_DIP_TRIGGER_HANDLER = "enableDIPTriggerHandler";

	/**
	 * property key for JES job exec queue algorithm setting
	 * [execQAlg]
	 */
	String CONFIG_PROPERTY_EXECQ_ALGORITHM = "execQAlg";

	/**
	 * original execution queue algorithm
	 * ["cost"]
	 */
	String EXECQ_ALGORITHM_COST = "cost";

	/**
	 * execution queue algorithm that uses round robin
	 * ["roundrobin"]
	 */
	String EXECQ_ALGORITHM_ROUNDROBIN = "roundrobin";

	/**
	 * property key for JES maximum neglect time for batch jobs
	 * [maxNeglectTimeForBatchJobs]
	 */
	String CONFIG_PROPERTY_MAX_NEGLECTTIME_FOR_BATCHJOBS = "maxNeglectTimeForBatchJobs";

	/**
	 * property key for JES maximum log lines
	 * [maxLogLines]
	 */
	String CONFIG_PROPERTY_MAX_LOG_LINES = "maxLogLines";

	/**
	 * property key for JES maximum history records for scheduled tasks
	 * [maxHistoryRecordsForScheduledTasks]
	 */
	String CONFIG_PROPERTY_MAX_HISTORY_RECORDS_FOR_SCHEDULEDTASKS =
			"maxHistoryRecordsForScheduledTasks";

	/**
	 * property key for JES default history records for scheduled tasks
	 * [defaultHistoryRecordsForScheduledTasks]
	 */
	String CONFIG_PROPERTY_DEFAULT_HISTORY_RECORDS_FOR_SCHEDULEDTASKS = 
			"defaultHistoryRecordsForScheduledTasks";

	/**
	 * Not documented; used internal to the execution queue configuration process
	 * [workspaceserver]
	 */
	String WORKSPACE_PREFIX = "workspaceserver";

	/**
	 * Not documented; used internal to the execution queue configuration process
	 * [storedprocessserver]
	 */
	String STOREDPROCESS_PREFIX = "storedprocessserver";

	/**
	 * Not documented; used internal to the execution queue configuration process
	 * [pooledworkspaceserver]
	 */
	String POOLED_WORKSPACE_PREFIX = "pooledworkspaceserver";

	/**
	 * JES Job Execution Queue minimum number of threads setting
	 * ["minthreads"]
	 */
	String EXEC_QUEUE_MINTHREADS_KEY = "minthreads";

	/**
	 * JES Job Execution Queue maximum number of threads setting
	 * ["maxthreads"]
	 */
	String EXEC_QUEUE_MAXTHREADS_KEY = "maxthreads";

	/**
	 * JES Job Execution Queue resource setting
	 * ["resource"]
	 */
	String EXEC_QUEUE_RESOURCE_KEY = "resource";

	/**
	 * JES Job Execution Queue isInteractive setting
	 * ["isInteractive"]
	 */
	String CONFIG_PROPERTY_EXEC_QUEUE_IS_INTERACTIVE = "isInteractive";

	// configuration property values :: Execution Queue settings

	/**
	 * JES Job Execution Queue minimum number of threads 
	 * for Workspace queue setting 
	 * ["workspaceserver.minthreads"]
	 */
	String CONFIG_PROPERTY_EXEC_QUEUE_WORKSPACE_SERVER_MINTHREADS = 
			WORKSPACE_PREFIX + "." + EXEC_QUEUE_MINTHREADS_KEY;

	/**
	 * JES Job Execution Queue maximum number of threads 
	 * for Workspace queue setting
	 * ["workspaceserver.maxthreads"]
	 */
	String CONFIG_PROPERTY_EXEC_QUEUE_WORKSPACE_SERVER_MAXTHREADS = 
			WORKSPACE_PREFIX + "." + EXEC_QUEUE_MAXTHREADS_KEY;

	/**
	 * JES Job Execution Queue resource setting
	 * for Workspace queue setting
	 * ["workspaceserver.resource"]
	 */
	String CONFIG_PROPERTY_EXEC_QUEUE_WORKSPACE_SERVER_RESOURCE = 
			WORKSPACE_PREFIX + "." + EXEC_QUEUE_RESOURCE_KEY;

	/**
	 * JES Job Execution Queue minimum number of threads 
	 * for StoredProcess queue setting
	 * ["storedprocessserver.minthreads"]
	 */
	String CONFIG_PROPERTY_EXEC_QUEUE_STOREDPROCESS_SERVER_MINTHREADS = 
			STOREDPROCESS_PREFIX + "." + EXEC_QUEUE_MINTHREADS_KEY;

	/**
	 * JES Job Execution Queue maximum number of threads 
	 * for StoredProcess queue setting
	 * ["storedprocessserver.maxthreads"]
	 */
	String CONFIG_PROPERTY_EXEC_QUEUE_STOREDPROCESS_SERVER_MAXTHREADS = 
			STOREDPROCESS_PREFIX + "." + EXEC_QUEUE_MAXTHREADS_KEY;

	/**
	 * JES Job Execution Queue resource setting
	 * for StoredProcess queue setting
	 * ["storedprocessserver.resource"]
	 */
	String CONFIG_PROPERTY_EXEC_QUEUE_STOREDPROCESS_SERVER_RESOURCE = 
			STOREDPROCESS_PREFIX + "." + EXEC_QUEUE_RESOURCE_KEY;

	/**
	 * JES Job Execution Queue minimum number of threads 
	 * for Pooled Workspace queue setting
	 * ["pooledworkspaceserver.minthreads"]
	 */
	String CONFIG_PROPERTY_EXEC_QUEUE_POOLED_WORKSPACE_SERVER_MINTHREADS = 
			POOLED_WORKSPACE_PREFIX + "." + EXEC_QUEUE_MINTHREADS_KEY;

	/**
	 * JES Job Execution Queue maximum number of threads 
	 * for Pooled Workspace queue setting
	 * ["pooledworkspaceserver.maxthreads"]
	 */
	String CONFIG_PROPERTY_EXEC_QUEUE_POOLED_WORKSPACE_SERVER_MAXTHREADS = 
			POOLED_WORKSPACE_PREFIX + "." + EXEC_QUEUE_MAXTHREADS_KEY;

	/**
	 * JES Job Execution Queue resource setting
	 * for Pooled Workspace queue setting
	 * ["pooledworkspaceserver.resource"]
	 */
	String CONFIG_PROPERTY_EXEC_QUEUE_POOLED_WORKSPACE_SERVER_RESOURCE = 
			POOLED_WORKSPACE_PREFIX + "." + EXEC_QUEUE_RESOURCE_KEY;
	/**
	 * Property accessor to indicate configuration using persisted configuration settings.
	 * @return <tt>true</tt> if configured with persisted settings,
	 * otherwise <tt>false</tt>.
	 */
	boolean isConfigured();
	/**
	 * Property setter to indicate configuration
	 * with persisted values (<tt>true</tt>)
	 * or default values (<tt>false</tt>).
	 * @param isConfigured <tt>true</tt> if configured
	 * other wise <tt>false</tt>.
	 */
	void setIsConfigured(final boolean isConfigured);
	/**
	 * Predicate for and Enterprise deployment.
	 * @return <tt>true</tt> if Enterprise,
	 * otherwise <tt>false</tt>.
	 */
	boolean isEnterpriseDeployment(); 
	/**
	 * Property setter for Enterprise.
	 * @param isEnterpriseDeployment <tt>true</tt> for Enterprise deployment,
	 * otherwise <tt>false</tt> 
	 */
	void setIsEnterpriseDeployment(
			final boolean isEnterpriseDeployment);
	/**
	 * Get the configured, minimum number of job management 
	 * queue worker threads. 
	 * @return the minimum number of job management queue worker threads
	 */
	int getJobQueueMinThreads();
	/**
	 * Set the configured, minimum number of job management 
	 * queue worker threads. 
	 * @param minThreads the minimum number of job management queue worker threads
	 */
	void setJobQueueMinThreads(final int minThreads);
	/**
	 * Get the configured, maximum number of job management 
	 * queue worker threads. 
	 * @return the maximum number of job management queue worker threads
	 */
	int getJobQueueMaxThreads();
	/**
	 * Set the JES job management queue maximum number of threads
	 * @param maxThreads the desired number of maximum of threads
	 */
	void setJobQueueMaxThreads(final int maxThreads);
	/**
	 * Is role-based security enabled.
	 * @return <tt>true</tt> if
	 * role-based security is enabled, 
	 * otherwise <tt>false</tt>.
	 */
	boolean isRoleBasedSecurityEnabled();
	/**
	 * Set the enable role-based security property.
	 * @param isEnabled <tt>true</tt> if
	 * role-based security should be enabled, 
	 * otherwise <tt>false</tt> to disable role-based security.
	 */
	void setIsRoleBasedSecurityEnabled(
			final boolean isEnabled);
	/**
	 * Get the enable Job Persistence property.
	 * @return <tt>boolean</tt> with
	 * the current setting. 
	 */
	boolean isJobPersistenceEnabled();
	/**
	 * Set the enable Job Persistence property.
	 * @param isEnabled the <tt>boolean</tt> value of the Job Persistence.
	 */
	void setIsJobPersistenceEnabled(
			final boolean isEnabled);
	/**
	 * Get the enable DIP Trigger Handler property.
	 * @return <tt>boolean</tt> with
	 * the current setting. 
	 */
	boolean isDIPTriggerHandlerEnabled();
	/**
	 * Set the enable DIP Trigger Handler property.
	 * @param isEnabled the <tt>boolean</tt> value of 
	 * the DIP Trigger Handler.
	 */
	void setIsDIPTriggerHandlerEnabled(
			final boolean isEnabled);
	/**
	 * Get the execution queue algorithm property.
	 * @return <tt>String</tt> representation of the
	 * algorithm value. 
	 */
	String getExecQAlg();
	/**
	 * Set the execution queue algorithm property.
	 * @param execQueueAlgorithm the <tt>String</tt> name of the queue algorithm.
	 */
	void setExecQAlg(
			final String execQueueAlgorithm);
	/**
	 * Get the maximum neglect time for batch jobs property.
	 * @return <tt>long</tt> maximum neglect time for batch jobs property. 
	 */
	long getMaxNeglectTimeForBatchJobs();
	/**
	 * Set the maximum neglect time for batch jobs.
	 * @param maxNeglectTimeMsec the maximum time a batched job should wait 
	 * before it is treated like an immediate job and put into the queue as
	 * "first-up".
	 */
	void setMaxNeglectTimeForBatchJobs(
			final long maxNeglectTimeMsec);
	/**
	 * Get the maximum number of log history lines allowed.
	 * @return <tt>int</tt> the maximum
	 * log history lines allowed. 
	 */
	int getMaxLogLines();
	/**
	 * Set the maximum log history lines allowed.
	 * @param numLogLines the new maximum
	 * log history lines allowed.
	 */
	void setMaxLogLines(
			final int numLogLines);
	/**
	 * Get the maximum history records for scheduled tasks.
	 * @return <tt>int</tt> maximum
	 * history records for scheduled tasks
	 */
	int getMaxHistoryRecordsForScheduledTasks();
	/**
	 * Set the maximum history records for scheduled tasks.
	 * @param numRecords the new maximum
	 * history records for scheduled tasks.
	 */
	void setMaxHistoryRecordsForScheduledTasks(
			final int numRecords);
	/**
	 * Get the default history records for a scheduled task.
	 * @return <tt>int</tt> default
	 * history records for a scheduled task.
	 */
	int getDefaultHistoryRecordsForScheduledTasks();
	/**
	 * Set the default history records for a scheduled task.
	 * @param numRecords the new default
	 * history records for scheduled task.
	 */
	void setDefaultHistoryRecordsForScheduledTasks(
			final int numRecords);
	/**
	 * Get the collection of job execution queue configuration entries.
	 * @return the non-<tt>null</tt>, possibly empty, 
	 * collection of job execution queue configuration entries.
	 */
	List<JobExecQueueConfigEntry> getJobExecQueueConfig();
	/**
	 * Set the job execution queue configuration entries.
	 * Note: The contents of the provided collection are copied.
	 * @param jobExecQueueConfigEntries the job execution queues configuration.
	 */
	void setJobExecQueueConfig(
			final List<JobExecQueueConfigEntry> jobExecQueueConfigEntries);
	/**
	 * Get the job execution queue configuration entry for a specific logical server name.
	 * @param logicalServerName the name of the logical server to find the queue configuration for.
	 * @return the <tt>JobExecQueueConfigEntry</tt> instance 
	 * for the specified logical server, 
	 * <tt>null</tt> if no matching queue configuration can be found
	 */
	JobExecQueueConfigEntry getJobExecQueueConfigEntry(
			final String logicalServerName);
	/**
	 * Reconfigure this configuration.
	 */
	void reconfigure();

	/**
	 * Reload/reapply this configuration.
	 * @throws QueuingInitializationException if unable to reload/reapply the queue configuration
	 */
	void reload()
			throws QueuingInitializationException;
	/**
	 * Add a job queue configuration listener.
	 * @param listener the job queue configuration listener to add
	 * @return 	<tt>true</tt> if the entry was added, <tt>false</tt> if not added.
	 */
	boolean addListener(
			final JobQueueConfigListenerInterface listener);
	/**
	 * Remove a job queue configuration listener.
	 * @param listener the job queue configuration listener to remove
	 * @return	<tt>true</tt> if the entry was removed, <tt>false</tt> if not removed.
	 */
	boolean removeListener(
			final JobQueueConfigListenerInterface listener);
}

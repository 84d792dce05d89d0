package com.ralnoro.svcs.jobexecution.mbeans;

import com.ralnoro.nls.collator.SASCollatorFactory;
import com.ralnoro.nls.collator.SASStringComparator;
import com.ralnoro.svcs.jobexecution.dao.JobExecQueueConfigEntry;
import com.ralnoro.svcs.jobexecution.dao.JobQueueConfigInterface;
import com.ralnoro.svcs.jobexecution.mbeans.i18n.RB;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.management.openmbean.ArrayType;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedOperationParameter;
import org.springframework.jmx.export.annotation.ManagedOperationParameters;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * Contains operations that see and set attributes of a job queue configuration.
 */
@ManagedResource(description="Manages the configuration for Job Execution Service job queues.")
public class JobQueueConfigMBean {

	// names of JMX composite type items defined below for a job queue entry
	private static final String ITEM_LOGICAL_SERVER_NAME = "logicalServerName"; 
	/**
	 * These names are the keys of the composite type and of each entry's item map, so both must
	 * use the same constants.
	 */
	private static final String ITEM_SERVER_NAME = "serverName";
	private static final String ITEM_SERVER_TYPE = "serverType";
	private static final String ITEM_SERVER_TYPE_NAME = "serverTypeName";
	private static final String ITEM_QUEUE_THREADS_MAX = "queueThreadsMax";
	private static final String ITEM_QUEUE_THREADS_MIN = "queueThreadsMin";
	private static final String ITEM_QUEUE_RESOURCES = "queueResources";
	
	/**
	 * Must be set before any operation is called; every method delegates to it.
	 */
	private JobQueueConfigInterface _jobQueueConfig;
	
	/**
	 * Sets the job queue config.
	 * @param jobQueueConfigInstance an object that contains the job queue configuration information.
	 */
	public void setJobQueueConfig(JobQueueConfigInterface jobQueueConfigInstance) {
		_jobQueueConfig = jobQueueConfigInstance;
	}

	/**
	 * Returns the collection of job queues.
	 * @return a {@link CompositeData} array of job queues.
	 * @throws OpenDataException a MXBean construction error occurred.
	 */
	@ManagedOperation(description="Gets the job execution queue configurations.")
	public CompositeData[] getJobQueueConfigurations() throws OpenDataException {
		// The composite type's name and descriptions come from the server default locale, not the
		// caller's.
		Locale locale = Locale.getDefault();
		CompositeType compositeType = newCompositeTypeJobQueueEntry(locale);
		// Sizes each item map to the number of items in the type, seven here.
		int numItems = compositeType.keySet().size();
		List<JobExecQueueConfigEntry> entryList = getJobExecQueueConfig();
		CompositeData[] jobQueueEntryCompositeData = new CompositeData[entryList.size()];
		int i = 0;
		for(JobExecQueueConfigEntry entry : entryList) {
			Map<String, Serializable> items = new HashMap<String, Serializable>(numItems);
			Integer serverType = entry.getServerType();
			// Copied before sorting so the entry's own resource collection is left in its original
			// order.
			List<String> resources = new ArrayList<String>(entry.getResources());
			SASStringComparator collator = SASCollatorFactory.createCollator();
			// Sorted with a locale-aware collator so the resource list is shown in a stable,
			// readable order.
			Collections.sort(resources, collator);
			// Typed String array sized to the list, because the composite item is declared as a
			// String array.
			String[] arrayTypeResources = new String[resources.size()];
			items.put(ITEM_LOGICAL_SERVER_NAME, entry.getLogicalServerName());
			items.put(ITEM_SERVER_NAME, entry.getServerContextName());
			items.put(ITEM_SERVER_TYPE, serverType);
			// Both the numeric type and its name are exported so a JMX console can show a readable
			// type.
			items.put(ITEM_SERVER_TYPE_NAME, JobExecQueueConfigEntry.getServerTypeName(serverType));
			items.put(ITEM_QUEUE_THREADS_MIN, entry.getMinThreads());
			items.put(ITEM_QUEUE_THREADS_MAX, entry.getMaxThreads());
			items.put(ITEM_QUEUE_RESOURCES, resources.toArray(arrayTypeResources));
			// Throws OpenDataException if any value does not match its declared item type or an
			// item is missing.
			CompositeData compositeData = new CompositeDataSupport(compositeType, items);
			jobQueueEntryCompositeData[i++] = compositeData;
		}
		// An empty configuration gives an empty array, not null.
		return jobQueueEntryCompositeData;
	}
	
	/**
	 * Sets the job execution queue configuration for the specified logical server.
	 * @param logicalServerName configured logical server name corresponding to a job execution queue to update.
	 * @param minThreads the minimum number of threads.  This value must be greater than 0.
	 * @param maxThreads the maximum number of threads.  This value must be greater than or equal to the minimum thread count.
	 * @throws IllegalArgumentException a job queue configuration with the specified logical server name does not exist.
	 */
	@ManagedOperation(description="Sets the configuration for the specified job execution queue.")
	@ManagedOperationParameters({
	    // The logical server name is the lookup key for the queue to change.
	    @ManagedOperationParameter(name="logicalServerName", description="Logical server name"),
	    @ManagedOperationParameter(name="minThreads", description="Minimum number of threads. Must be greater than 0."),
	    @ManagedOperationParameter(name="maxThreads", description="Maximum number of threads. Must be greater than or equal to the minimum thread count.")
	  })
	public void setJobQueueConfiguration(String logicalServerName, int minThreads, int maxThreads) {
		// Only an existing entry can be changed; this operation never creates a new queue.
		JobExecQueueConfigEntry entry = _jobQueueConfig.getJobExecQueueConfigEntry(logicalServerName);
		if (null == entry) {
			throw new IllegalArgumentException("A job execution queue is not defined for logical server '" + logicalServerName + "'.");
		}
		// Both limits are passed together so the entry can check them as a pair.
		entry.setMinMaxThreads(minThreads, maxThreads);
	}
	
	/**
	 * Built again on every call, so locale and resource text changes show up without a restart.
	 */
	private CompositeType newCompositeTypeJobQueueEntry(Locale locale) throws OpenDataException {
		String compositeTypeName = RB.getStringResource("jqe.name.txt", locale);
		String compositeTypeDescr = RB.getStringResource("jqe.desc.txt", locale);
		// Item names, descriptions and types are matched by position, so all three arrays must
		// keep the same order and length.
		String[] itemNames = { 
				ITEM_LOGICAL_SERVER_NAME, 
				ITEM_SERVER_NAME, 
				ITEM_SERVER_TYPE, 
				ITEM_SERVER_TYPE_NAME,
				ITEM_QUEUE_THREADS_MIN, 
				ITEM_QUEUE_THREADS_MAX, 
				ITEM_QUEUE_RESOURCES
		};
		String[] itemDescrs = { 
				RB.getStringResource("jqe.item.logical.server.txt", locale),
				RB.getStringResource("jqe.item.server.name.txt", locale),
				RB.getStringResource("jqe.item.server.type.txt", locale),
				RB.getStringResource("jqe.item.server.type.name.txt", locale),
				RB.getStringResource("jqe.item.queue.threads.min.txt", locale),
				RB.getStringResource("jqe.item.queue.threads.max.txt", locale),
				RB.getStringResource("jqe.item.queue.resources.txt", locale) 
		};
		// INTEGER items must receive Integer values and STRING items String values, or building
		// the composite data fails.
		OpenType<?>[] itemTypes = { 
				SimpleType.STRING, 
				SimpleType.STRING, 
				SimpleType.INTEGER, 
				SimpleType.STRING,
				SimpleType.INTEGER, 
				SimpleType.INTEGER, 
				ArrayType.getArrayType(SimpleType.STRING),
		};
		// CompositeType rejects duplicate or empty item names and arrays of different lengths.
		CompositeType compositeType = new CompositeType(compositeTypeName, compositeTypeDescr, itemNames, itemDescrs, itemTypes);
		return compositeType;
	}
	
	/**
	 * Reloads the system using the current configuration.
	 */
	@ManagedOperation(description="Reloads the system using the current configuration.")
	public void reload() {
		// Does the same as reconfigure, but is exposed as a JMX operation.
		_jobQueueConfig.reconfigure();
	}
	
	/**
	 * Indicates to the job execution service that it needs to reconfigure itself.
	 */
	public void reconfigure() {
		// Not exposed through JMX; for callers inside the application.
		_jobQueueConfig.reconfigure();
	}

	/**
	 * Returns the minimum number of threads for the job queues.
	 * 
	 * @return the minimum number of job queue threads.
	 */
	@ManagedAttribute(description="Gets the minimum number of job queue threads that have been configured.")
	public int getJobQueueMinThreads() {
		return _jobQueueConfig.getJobQueueMinThreads();
	}

	/**
	 * Sets the minimum number of threads for the job queues.
	 * 
	 * @param minThreads the minimum number of job queue threads.
	 */
	@ManagedAttribute(description="Sets the minimum number of job queue threads that have been configured.")
	public void setJobQueueMinThreads(int minThreads) {
		_jobQueueConfig.setJobQueueMinThreads(minThreads);
	}

	/**
	 * Returns the maximum number of job execution queue threads. A value of 0 means there is no limit.
	 * 
	 * @return the maximum number of job queue threads. A value of 0 means there is no limit.
	 */
	@ManagedAttribute(description="Gets the maximum number of job execution queue threads where 0 means there is no limit.")
	public int getJobQueueMaxThreads() {
		return _jobQueueConfig.getJobQueueMaxThreads();
	}

	/**
	 * Sets the maximum number of threads for the job queues. A value of 0 means there is no limit.
	 * 
	 * @param maxThreads the maximum number of job queue threads. A value of 0 means there is no limit.
	 */
	@ManagedAttribute(description="Sets the maximum number of threads. A value of 0 means there is no limit.")
	public void setJobQueueMaxThreads(int maxThreads) {
		// Zero means there is no limit, not zero threads.
		_jobQueueConfig.setJobQueueMaxThreads(maxThreads);
	}

	/**
	 * Determines whether role-based security is enabled.
	 * 
	 * @return <code>true</code> if role-based security is enabled.
	 */
	@ManagedAttribute(description="Determines whether role-based security is enabled.")
	public boolean isRoleBasedSecurityEnabled() {
		return _jobQueueConfig.isRoleBasedSecurityEnabled();
	}

	/**
	 * Specifies whether role-based security is enabled.
	 * 
	 * @param isEnabled <code>true</code> if role-based security should be enabled.
	 */
	@ManagedAttribute(description="Specifies whether role-based security is enabled.")
	public void setIsRoleBasedSecurityEnabled(boolean isEnabled) {
		_jobQueueConfig.setIsRoleBasedSecurityEnabled(isEnabled);
	}

	/**
	 * Determines whether job persistence is enabled.
	 * 
	 * @return <code>true</code> if job persistence is enabled.
	 */
	@ManagedAttribute(description="Determines whether job persistence is enabled.")
	public boolean isJobPersistenceEnabled() {
		return _jobQueueConfig.isJobPersistenceEnabled();
	}

	/**
	 * Specifies whether job persistence is enabled.
	 * 
	 * @param isEnabled <code>true</code> if job persistence should be enabled.
	 */
	@ManagedAttribute(description="Specifies whether job persistence is enabled.")
	public void setIsJobPersistenceEnabled(boolean isEnabled) {
		_jobQueueConfig.setIsJobPersistenceEnabled(isEnabled);
	}


	/**
	 * Determines whether the Distributed-IP Scheduler trigger handler is enabled.
	 * 
	 * @return <code>true</code> if the Distributed-IP Scheduler trigger handler is enabled.
	 */
	@ManagedAttribute(description="Determines whether the Distributed-IP Scheduler trigger handler is enabled.")
	public boolean isDIPTriggerHandlerEnabled() {
		return _jobQueueConfig.isDIPTriggerHandlerEnabled();
	}

	/**
	 * Specifies whether the Distributed-IP Scheduler trigger handler is enabled.
	 * 
	 * @param isEnabled <code>true</code> if the Distributed-IP Scheduler trigger handler should be enabled.
	 */
	@ManagedAttribute(description="Specifies whether the Distributed-IP Scheduler trigger handler is enabled.")
	public void setIsDIPTriggerHandlerEnabled(boolean isEnabled) {
		_jobQueueConfig.setIsDIPTriggerHandlerEnabled(isEnabled);
	}


	/**
	 * Returns the algorithm that determines the best execution queue (a.k.a. server)
	 * to execute a job on. The supported options are "cost" and "roundrobin".
	 * 
	 * @return the algorithm to use.
	 */
	@ManagedAttribute(description="Gets the algorithm to determine the best execution queue (a.k.a. server) to execute on.")
	public String getExecQAlg() {
		return _jobQueueConfig.getExecQAlg();
	}

	/**
	 * Specifies the algorithm that determines the best execution queue (a.k.a. server)
	 * to execute a job on. The supported options are "cost" and "roundrobin".
	 * 
	 * @param execQueueAlgorithm the algorithm to set.
	 */
	@ManagedAttribute(description="Sets the algorithm to determine the best execution queue (a.k.a. server) to execute on. Supported algorithms: cost and roundrobin")
	public void setExecQAlg(String execQueueAlgorithm) {
		// The value is passed on unchecked; "cost" and "roundrobin" are the documented options.
		_jobQueueConfig.setExecQAlg(execQueueAlgorithm);
	}
	
	/**
	 * Returns the maximum neglect time for batch jobs. Batch jobs have a lower priority than interactive jobs;
	 * once this time has elapsed, batch jobs are treated on equal ground with interactive jobs.
	 * 
	 * @return the maximum neglect time for batch jobs, in milliseconds.
	 */
	@ManagedAttribute(description="Gets the maximum neglect time in which batch jobs have lower priority than interactive jobs. If the system is very busy with interactive jobs, batch jobs may never get a chance to run. By configuring a maximum neglect time, batch jobs should be on equal ground with interactive jobs when this specified time has elapsed.")
	public long getMaxNeglectTimeForBatchJobs() {
		return _jobQueueConfig.getMaxNeglectTimeForBatchJobs();
	}

	/**
	 * Specifies the maximum neglect time for batch jobs. Batch jobs have a lower priority than interactive jobs;
	 * once this time has elapsed, batch jobs are treated on equal ground with interactive jobs.
	 * 
	 * @param maxNeglectTimeMsec the maximum neglect time for batch jobs, in milliseconds.
	 */
	@ManagedAttribute(description="Sets the maximum neglect time in which batch jobs have lower priority than interactive jobs. If the system is very busy with interactive jobs, batch jobs may never get a chance to run. By configuring a maximum neglect time, batch jobs should be on equal ground with interactive jobs when this specified time has elapsed.")
	public void setMaxNeglectTimeForBatchJobs(long maxNeglectTimeMsec) {
		// The value is in milliseconds.
		_jobQueueConfig.setMaxNeglectTimeForBatchJobs(maxNeglectTimeMsec);
	}
	
	/**
	 * Returns the maximum number of log lines to return to clients. To limit the amount of memory utilization
	 * in the mid-tier, a system wide limit can restrict the number of log lines returned regardless of what
	 * the client requested.
	 * 
	 * @return the maximum number of log lines that can be returned in a request for job or task log lines.
	 */
	@ManagedAttribute(description="Gets the maximum number of logs lines to return to clients. To limit memory utilization in the mid-tier, a system limit can restrict the number of log lines that are returned regardless of what the client requested.")
	public int getMaxLogLines() {
		return _jobQueueConfig.getMaxLogLines();
	}
	
	/**
	 * Sets the maximum number of log lines that can be returned to clients. To limit the amount of memory
	 * utilization in the mid-tier, a system wide limit can restrict the number of log lines returned
	 * regardless of what the client requested.
	 * 
	 * @param numLogLines the maximum number of log lines that can be returned in a request for job or task log lines.
	 */
	@ManagedAttribute(description="Sets the maximum number of logs lines to return to clients. To limit memory utilization in the mid-tier, a system limit can restrict the number of log lines that are returned regardless of what the client requested.")
	public void setMaxLogLines(int numLogLines) {
		// This is a system-wide cap that applies whatever a client asks for.
		_jobQueueConfig.setMaxLogLines(numLogLines);
	}

	/**
	 * Returns the maximum number of history instances that should be saved per scheduled task.
	 */
	@ManagedAttribute(description="Gets the maximum number of history instances that should be saved per scheduled task.")
	public int getMaxHistoryRecordsForScheduledTasks() {
		return _jobQueueConfig.getMaxHistoryRecordsForScheduledTasks();
	}
	
	/**
	 * Sets the maximum number of history instances that should be saved per scheduled task.
	 * 
	 * @param numRecords the maximum number of history instances that should be saved per scheduled task.
	 */
	@ManagedAttribute(description="Sets the maximum number of history instances that should be saved per scheduled task.")
	public void setMaxHistoryRecordsForScheduledTasks(int numRecords) {
		_jobQueueConfig.setMaxHistoryRecordsForScheduledTasks(numRecords);
	}
	
	/**
	 * Returns the default number of history instances that should be saved per scheduled task.
	 */
	@ManagedAttribute(description="Gets the default number of history instances that should be saved per scheduled task.")
	public int getDefaultHistoryRecordsForScheduledTasks() {
		return _jobQueueConfig.getDefaultHistoryRecordsForScheduledTasks();
	}
	
	/**
	 * Sets the default number of history instances that should be saved per scheduled task.
	 * 
	 * @param numRecords the default number of history instances that should be saved per task.
	 */
	@ManagedAttribute(description="Specifies the default number of history instances that should be saved per scheduled task.")
	public void setDefaultHistoryRecordsForScheduledTasks(int numRecords) {
		_jobQueueConfig.setDefaultHistoryRecordsForScheduledTasks(numRecords);
	}

	/**
	 * Determines whether this is an enterprise deployment of the job execution service.
	 * 
	 * @return <code>true</code> if this is an enterprise deployment of the job execution service.
	 */
	@ManagedAttribute(description="Determines whether this is an enterprise deployment.")
	public boolean isEnterpriseDeployment() {
		return _jobQueueConfig.isEnterpriseDeployment();
	}

	/**
	 * Specifies whether this is an enterprise deployment of the job execution service.
	 * 
	 * @param isEnterpriseDeployment <code>true</code> if this is an enterprise deployment of the job execution service.
	 */
	public void setIsEnterpriseDeployment(boolean isEnterpriseDeployment) {
		// No JMX annotation, so this can be changed only from inside the application, while the
		// getter is visible.
		_jobQueueConfig.setIsEnterpriseDeployment(isEnterpriseDeployment);
	}

	/**
	 * Determines whether the job execution service's queue configuration is valid.
	 * 
	 * @return <code>true</code> if the job execution service is configured.
	 */
	@ManagedAttribute(description="Determines whether the job execution service's queue configuration is valid.")
	public boolean isConfigured() {
		return _jobQueueConfig.isConfigured();
	}

	/**
	 * Specifies whether the job execution service is configured.
	 * 
	 * @param isConfigured <code>true</code> if the job execution service is configured.
	 */
	public void setIsConfigured(boolean isConfigured) {
		// Not exposed through JMX, so the configured flag can be read but not set remotely.
		_jobQueueConfig.setIsConfigured(isConfigured);
	}

	/**
	 * Returns the collection of job queues.
	 * @return a list of job queues.
	 */
	public List<JobExecQueueConfigEntry> getJobExecQueueConfig() {
		// Returns the list from the configuration object directly; getJobQueueConfigurations reads
		// from it.
		return _jobQueueConfig.getJobExecQueueConfig();
	}
	
	/**
	 * Sets the collection of job queue configuration.
	 * @param jobExecQueueConfigEntries a list of job queue configuration.
	 */
	public void setJobExecQueueConfig(List<JobExecQueueConfigEntry> jobExecQueueConfigEntries ) {
		// Replaces the configured queue entries.
		_jobQueueConfig.setJobExecQueueConfig(jobExecQueueConfigEntries);
	}
	
}

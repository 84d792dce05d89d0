package com.ralnoro.svcs.jobexecution.dao;

import com.ralnoro.svcs.jobexecution.impl.QueuingInitializationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Job Queue configuration implementation.
 */
public class JobQueueConfig implements JobQueueConfigInterface {
	
	/**
	 * Logger for this class.
	 */
	private static final Logger LOGGER = 
			Logger.getLogger(JobQueueConfig.class);

	// defaults....

	/**
	 * maximum number of history records for scheduled tasks
	 * [5]
	 */
	private static final int DEFAULT_MAX_HISTORY_RECORDS_FOR_SCHEDULED_TASKS = 5;

	// default configuration property values....

	private boolean _enableRoleBasedSecurity = 
			Boolean.parseBoolean(
					EnterpriseConfigurationDefaults
					.CONFIG_PROPERTY_ROLEBASED_SECURITY_DEFAULT);

	/**
	 * These flags take their starting values from the textual defaults through
	 * Boolean.parseBoolean, so any text other than a case-insensitive "true" yields false.
	 */
	private boolean _enableJobPersistence = 
			Boolean.parseBoolean(
					EnterpriseConfigurationDefaults
					.CONFIG_PROPERTY_JOB_PERSISTENCE_DEFAULT);

	private boolean _enableDIPTriggerHandler = 
			Boolean.parseBoolean(
					EnterpriseConfigurationDefaults
					.CONFIG_PROPERTY_DIP_TRIGGER_HANDLER_DEFAULT);

	/**
	 * Thread defaults come from the static helpers, 5 for the minimum and 30 for the maximum. The
	 * setters do not check that minimum is at most maximum or that either is positive.
	 */
	private int _jobQMinThreads = getDefaultMinThreadCount();

	private int _jobQMaxThreads = getDefaultMaxThreadCount();

	/**
	 * No initializer, so the maximum log lines start at 0 until set.
	 */
	private int _maxLogLines;

	private int _maxHistoryRecordsForScheduledTasks = 
			DEFAULT_MAX_HISTORY_RECORDS_FOR_SCHEDULED_TASKS;

	/**
	 * The default history count starts at 1 and the maximum at 5, but nothing here keeps the
	 * default at or below the maximum.
	 */
	private int _defaultHistoryRecordsForScheduledTasks = 1; // "one"

	/**
	 * Any string is accepted by setExecQAlg, including null; only the cost and round-robin names
	 * are defined as constants.
	 */
	private String _execQAlg = EXECQ_ALGORITHM_COST; // default

	/**
	 * No initializer, so the neglect time starts at 0 milliseconds until set.
	 */
	private long _maxNeglectTimeForBatchJobs;

	// empty by default
	private final List<JobExecQueueConfigEntry> _jobExecQConfig = 
			new ArrayList<JobExecQueueConfigEntry>(5);

	// non-Enterprise, by default
	private boolean _isEnterpriseDeployment;

	// not configured, by default
	private boolean _isConfigured;

	private final List<JobQueueConfigListenerInterface> _listeners = 
			new ArrayList<JobQueueConfigListenerInterface> (1);

	/**
	 * Default constructor; the default is not an enterprise configuration.
	 * If you want this to be an enterprise configuration
	 * use the constructor that takes an argument
	 * or use the setter.
	 */
	public JobQueueConfig() {
	}
	/**
	 * Constructor.
	 * @param isEnterpriseDeployment <tt>true</tt>
	 * for an Enterprise deployment.
	 */
	public JobQueueConfig(final boolean isEnterpriseDeployment) {
		// Goes through the private setter shared with setIsEnterpriseDeployment, so both paths set
		// the flag the same way.
		setIsEnterprise(isEnterpriseDeployment);
	}
	/**
	 * Get the default max number of threads for this configuration.
	 * @return the default maximum number of threads.
	 */
	static int getDefaultMaxThreadCount() {
		return Integer.parseInt("30");
	}

	/**
	 * Get the default minimum number of threads for this configuration.
	 * @return the default minimum number of threads.
	 */
	static int getDefaultMinThreadCount() {
		return Integer.parseInt("5");
	}
	@Override
	public boolean addListener(final JobQueueConfigListenerInterface listener) {
		boolean wasAdded = false;
		if (null != listener) {
			// A null listener is ignored and reported as not added. Duplicates are not filtered,
			// so the same listener added twice is notified twice per reconfigure.
			wasAdded = _listeners.add(listener);
		}
		return wasAdded;
	}
	@Override
	public boolean removeListener(
			final JobQueueConfigListenerInterface listener) {
		boolean wasRemoved = false;
		if (null != listener) {
			// Removes only the first matching occurrence; a listener added twice needs two
			// removals.
			wasRemoved = _listeners.remove(listener); 
		}
		return wasRemoved;
	}
	@Override
	public void reconfigure() {
		// Listeners are notified in the order they were added. The loop runs over a snapshot, so a
		// listener that adds or removes listeners from inside reconfigure does not cause a
		// ConcurrentModificationException; such changes take effect on the next call.
		if (!_listeners.isEmpty()) {
			// make a copy so any calls on listeners 
			// which result in modification of this list will not reflect here
			final List<JobQueueConfigListenerInterface> listeners = 
					new ArrayList<JobQueueConfigListenerInterface>(_listeners);
			// An exception thrown by one listener stops the loop, and the listeners after it are
			// not told to reconfigure.
			for (JobQueueConfigListenerInterface listener : listeners) {
				listener.reconfigure();
			}
		}
	}
	/**
	 * This base implementation only logs a warning and never throws, so a caller sees success even
	 * though nothing was reloaded. Subclasses that really reload should override it.
	 */
	@Override
	public void reload() throws QueuingInitializationException {
		// Log a warning; no impl
		LOGGER.warn(
				"Can't reload the Job Execution Service " +
				"job execution queue configuration, " +
				"no default reload impl.");
	}
	/**
	 * Predicate for fully configured with values
	 * from a configuration store.
	 * @return <tt>true</tt> if fully configured
	 * from a configuration store,
	 * otherwise <tt>false</tt> if
	 * using defaults values.
	 */
	@Override
	public boolean isConfigured() {
		return _isConfigured;
	}
	/**
	 * Property setter to indicate configuration
	 * with persisted values (<tt>true</tt>)
	 * or default values (<tt>false</tt>).
	 * @param isConfigured <tt>true</tt> if configured
	 * other wise <tt>false</tt>.
	 */
	@Override
	public void setIsConfigured(final boolean isConfigured) {
		// Only a flag; setting it does not load or check any values.
		this._isConfigured = isConfigured;
	}
	/**
	 * Predicate for and Enterprise deployment.
	 * @return <tt>true</tt> if Enterprise,
	 * otherwise <tt>false</tt>.
	 */
	@Override
	public boolean isEnterpriseDeployment() { 
		return _isEnterpriseDeployment;
	}
	/**
	 * Property setter for Enterprise.
	 * @param isEnterpriseDeployment <tt>true</tt> for Enterprise deployment,
	 * otherwise <tt>false</tt> 
	 */
	@Override
	public void setIsEnterpriseDeployment(
			final boolean isEnterpriseDeployment) {
		setIsEnterprise(isEnterpriseDeployment);
	}
	/**
	 * Get the configured, minimum number of job management 
	 * queue worker threads. 
	 * @return the minimum number of job management queue worker threads
	 */
	@Override
	public int getJobQueueMinThreads() {
		return _jobQMinThreads;
	}
	/**
	 * Set the JES job management queue minimum number of threads
	 * @param minThreads the desired number of minimum of threads
	 */
	@Override
	public void setJobQueueMinThreads(
			final int minThreads) {
		_jobQMinThreads = minThreads;
	}
	/**
	 * Get the configured, maximum number of job management 
	 * queue worker threads. 
	 * @return the maximum number of job management queue worker threads
	 */
	@Override
	public int getJobQueueMaxThreads() {
		return _jobQMaxThreads;
	}
	/**
	 * Set the JES job management queue maximum number of threads
	 * @param maxThreads the desired number of maximum of threads
	 */
	@Override
	public void setJobQueueMaxThreads(
			final int maxThreads) {
		_jobQMaxThreads = maxThreads;
	}
	/**
	 * Is role-based security enabled.
	 * @return <tt>true</tt> if
	 * role-based security is enabled, 
	 * otherwise <tt>false</tt>.
	 */
	@Override
	public boolean isRoleBasedSecurityEnabled() {
		return _enableRoleBasedSecurity;
	}
	/**
	 * Set the enable role-based security property.
	 * @param isEnabled <tt>true</tt> if
	 * role-based security should be enabled, 
	 * otherwise <tt>false</tt> to disable role-based security.
	 */
	@Override
	public void setIsRoleBasedSecurityEnabled(
			final boolean isEnabled) {
		_enableRoleBasedSecurity = isEnabled;
	}
	/**
	 * Get the enable Job Persistence property.
	 * @return <tt>boolean</tt> with
	 * the current setting. 
	 */
	@Override
	public boolean isJobPersistenceEnabled() {
		return _enableJobPersistence;
	}
	/**
	 * Set the enable Job Persistence property.
	 * @param isEnabled the <tt>boolean</tt> value of the Job Persistence.
	 */
	@Override
	public void setIsJobPersistenceEnabled(
			final boolean isEnabled) {
		_enableJobPersistence = isEnabled;
	}
	/**
	 * Get the enable DIP Trigger Handler property.
	 * @return <tt>boolean</tt> with
	 * the current setting. 
	 */
	@Override
	public boolean isDIPTriggerHandlerEnabled() {
		return _enableDIPTriggerHandler;
	}
	/**
	 * Set the enable DIP Trigger Handler property.
	 * @param isEnabled the <tt>boolean</tt> value of 
	 * the DIP Trigger Handler.
	 */
	@Override
	public void setIsDIPTriggerHandlerEnabled(
			final boolean isEnabled) {
		_enableDIPTriggerHandler = isEnabled;
	}
	/**
	 * Get the execution queue algorithm property.
	 * @return <tt>String</tt> representation of the
	 * algorithm value. 
	 */
	@Override
	public String getExecQAlg() {
		return _execQAlg;
	}
	/**
	 * Set the execution queue algorithm property.
	 * @param execQueueAlgorithm the <tt>String</tt> name of the queue algorithm.
	 */
	@Override
	public void setExecQAlg(
			final String execQueueAlgorithm) {
		_execQAlg = execQueueAlgorithm;
	}
	/**
	 * Get the maximum neglect time for batch jobs property.
	 * @return <tt>long</tt> maximum neglect time for batch jobs property. 
	 */
	@Override
	public long getMaxNeglectTimeForBatchJobs() {
		return _maxNeglectTimeForBatchJobs;
	}
	/**
	 * Set the maximum neglect time for batch jobs.
	 * @param maxNeglectTimeMsec the maximum time a batched job should wait 
	 * before it is treated like an immediate job and put into the queue as
	 * "first-up".
	 */
	@Override
	public void setMaxNeglectTimeForBatchJobs(
			final long maxNeglectTimeMsec) {
		_maxNeglectTimeForBatchJobs = maxNeglectTimeMsec;
	}
	/**
	 * Get the maximum number of log history lines allowed.
	 * @return <tt>int</tt> the maximum
	 * log history lines allowed. 
	 */
	@Override
	public int getMaxLogLines() {
		return _maxLogLines;
	}
	/**
	 * Set the maximum log history lines allowed.
	 * @param numLogLines the new maximum
	 * log history lines allowed.
	 */
	@Override
	public void setMaxLogLines(
			final int numLogLines) {
		_maxLogLines = numLogLines;
	}
	/**
	 * Get the maximum history records for scheduled tasks.
	 * @return <tt>int</tt> maximum
	 * history records for scheduled tasks
	 */
	@Override
	public int getMaxHistoryRecordsForScheduledTasks() {
		return _maxHistoryRecordsForScheduledTasks;
	}
	/**
	 * Set the maximum history records for scheduled tasks.
	 * @param numRecords the new maximum
	 * history records for scheduled tasks.
	 */
	@Override
	public void setMaxHistoryRecordsForScheduledTasks(
			final int numRecords) {
		_maxHistoryRecordsForScheduledTasks = numRecords;
	}
	/**
	 * Get the default history records for a scheduled task.
	 * @return <tt>int</tt> default
	 * history records for a scheduled task.
	 */
	@Override
	public int getDefaultHistoryRecordsForScheduledTasks() {
		return _defaultHistoryRecordsForScheduledTasks;
	}
	/**
	 * Set the default history records for a scheduled task.
	 * @param numRecords the new default
	 * history records for scheduled task.
	 */
	@Override
	public void setDefaultHistoryRecordsForScheduledTasks(
			final int numRecords) {
		_defaultHistoryRecordsForScheduledTasks = numRecords;
	}
	/**
	 * Get the collection of job execution queue configuration entries.
	 * @return the non-<tt>null</tt>, possibly empty, 
	 * collection of job execution queue configuration entries.
	 */
	@Override
	public List<JobExecQueueConfigEntry> getJobExecQueueConfig() {
		return _jobExecQConfig;
	}
	/**
	 * Set the job execution queue configuration entries.
	 * Note: The contents of the provided collection are copied.
	 * @param jobExecQueueConfigEntries the job execution queues configuration.
	 */
	@Override
	public void setJobExecQueueConfig(
			final List<JobExecQueueConfigEntry> jobExecQueueConfigEntries) {
		// Clearing before copying makes this a full replacement: a null argument leaves the list
		// empty, not unchanged. Because entries are copied in, later changes to the caller's list
		// do not show up here, but the returned list from getJobExecQueueConfig is this same live
		// list.
		_jobExecQConfig.clear();
		if (null != jobExecQueueConfigEntries) {
			_jobExecQConfig.addAll(jobExecQueueConfigEntries);
		}
		// An empty result, from null or from an empty list, always logs the no-queues warning and
		// resets the configured flag to false. A non-empty list never sets it back to true;
		// callers must call setIsConfigured(true) themselves after a successful load.
		if (_jobExecQConfig.isEmpty()) {
			logWarningNoQueues();
			// no execution queues, so mark as not configured
			setIsConfigured(false);
		}
	}
	/**
	 * Get the job execution queue configuration entry for a specific logical server name.
	 * @param logicalServerName the name of the logical server to find the queue configuration for.
	 * @return the <tt>JobExecQueueConfigEntry</tt> instance 
	 * for the specified logical server, 
	 * <tt>null</tt> if no matching queue configuration can be found
	 */
	@Override
	public JobExecQueueConfigEntry getJobExecQueueConfigEntry(
			final String logicalServerName) {
		JobExecQueueConfigEntry entry = null;
		// A null name returns null without scanning. Matching is exact and case-sensitive, and the
		// first entry in list order wins when several share a logical server name.
		if (null != logicalServerName) {
			// _jobExecQConfig is shared, so make a copy to iterate
			final List<JobExecQueueConfigEntry> list = 
					new ArrayList<JobExecQueueConfigEntry>(_jobExecQConfig);
			for (final JobExecQueueConfigEntry item : list) {
				// Calling equals on the argument rather than on the entry means an entry with a
				// null logical server name is skipped instead of throwing.
				if (logicalServerName.equals(item.getLogicalServerName())) {
					entry = item;
					break;
				}
			}
		}
		return entry;
	}
	/**
	 * Get a multiple-line configuration message for logging.
	 * Not optimized for frequent retrieval.
	 * @return a multi-line String message with 
	 * the JES configuration details.
	 */
	public String getConfigurationMessage() {
		final String lineSeparator = System.getProperty("line.separator");
		// 512 is only an initial capacity; the builder grows if the message is longer.
		final int stringLength = 512;
		final StringBuilder stringBuilder = new StringBuilder(stringLength)
		.append(lineSeparator+">>>>>>>>>>> JES System configuration >>>>>>>>>>>")
		.append(lineSeparator+"jobQ min threads: ").append(this.getJobQueueMinThreads())
		.append(lineSeparator+"jobQ max threads: ").append(this.getJobQueueMaxThreads())
		.append(lineSeparator+"enable role-based security: ").append(this.isRoleBasedSecurityEnabled())
		.append(lineSeparator+"enable job persistence: ").append(this.isJobPersistenceEnabled())
		.append(lineSeparator+"execQ algorithm: ").append(this.getExecQAlg())
		.append(lineSeparator+"max neglectTime for batch jobs: ").append(this.getMaxNeglectTimeForBatchJobs())
		.append(lineSeparator+"max Log lines: ").append(this.getMaxLogLines())
		.append(lineSeparator+"max history instances for scheduled tasks: ").append(this.getMaxHistoryRecordsForScheduledTasks())
		.append(lineSeparator+"default history instances for scheduled tasks: ").append(this.getDefaultHistoryRecordsForScheduledTasks())
		.append(lineSeparator+">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		return stringBuilder.toString();
	}
	/**
	 * Log this queue configuration at the specific level using a multiple-line, message.
	 * @param logLevel the level of logging
	 */
	public void logConfiguration(final Level logLevel) {
		// Checking the level first skips building the multi-line message when it would not be
		// logged.
		if (LOGGER.isEnabledFor(logLevel)) {
			LOGGER.log(logLevel, this.getConfigurationMessage());
		}
	}
	/**
	 * Property setter for Enterprise.
	 * @param isEnterpriseDeployment <tt>true</tt> for Enterprise deployment,
	 * otherwise <tt>false</tt> 
	 */
	private void setIsEnterprise(
			final boolean isEnterpriseDeployment) { 
		_isEnterpriseDeployment = isEnterpriseDeployment;
	}

	/**
	 * Get a multiple-line configuration message for logging.
	 * Not optimized for frequent retrieval.
	 * @return a multi-line String message with 
	 * the JES execution queue configuration details.
	 */
	public static String getConfigurationMessage(
			final String serverContextName,
			final String logicalServerName,
			final boolean isInteractive,
			final int minThreads,
			final int maxThreads,
			final Set<String> resources) {
		final String lineSeparator = System.getProperty("line.separator");
		// Unlike the instance message, this one has no leading line separator, so it starts on the
		// logging line itself.
		final int stringLength = 256;
		final StringBuilder stringBuilder = new StringBuilder(stringLength)
		.append(">>>>>>>>>>> JES ExecQ configuration >>>>>>>>>>>")
		.append(lineSeparator+"execQ server context: ").append(serverContextName)
		.append(lineSeparator+"execQ logical server: ").append(logicalServerName)
		.append(lineSeparator+"execQ isInteractive : ").append(isInteractive)
		.append(lineSeparator+"execQ min threads   : ").append(minThreads)
		.append(lineSeparator+"execQ max threads   : ").append(maxThreads)
		.append(lineSeparator+"execQ resources     : ");
		// A null resource set still prints the resources heading with nothing under it. Each
		// resource goes on its own line, in the set's iteration order.
		if (null != resources) {
			for (String resource : resources) {
				stringBuilder.append(lineSeparator).append(resource);
			}
		}
		stringBuilder.append(lineSeparator+">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		return stringBuilder.toString();
	}

	/**
	 * Log a No Queue Configured message.
	 */
	private static void logWarningNoQueues() {
		final String lineSeparator = System.getProperty("line.separator");
		final int stringLength = 256;
		final StringBuilder stringBuilder = new StringBuilder(stringLength)
		.append(lineSeparator+">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
		.append(lineSeparator+"JES can not process client requests.")
		.append(lineSeparator+"No Execution Queues are defined.")
		.append(lineSeparator+">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		// Logged at warn level every time the queue list ends up empty, including each repeated
		// empty set.
		LOGGER.warn(stringBuilder.toString());
	}
}

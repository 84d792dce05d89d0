package com.ralnoro.svcs.jobexecution.dao;

/**
 * Listener contract for clients of the JobQueueConfig.
 */
public interface JobQueueConfigListenerInterface {
	/**
	 * Note:  Implementors can decide to ignore this.
	 */
	void reconfigure();
}

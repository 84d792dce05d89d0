package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.svcs.jobexecution.client.CancelInterface;
import com.ralnoro.svcs.jobexecution.client.TaskExecutionException;

/**
 * Defines an interface for executable tasks.  Used by the executor service.
 */
public interface TaskRunnable extends CancelInterface {
	/**
	 * Implementation of task execution. This method executes the source code associated with a task instance.
	 * @throws TaskExecutionException a task execution failure has occurred.
	 * @throws InterruptedException a request to interrupt the task's execution has occurred.
	 */
	void run() throws TaskExecutionException, InterruptedException;
}

/*
 * Checked exception for failures while a single task runs. Being a JobException, it is caught by
 * handlers written for that base type.
 */
package com.ralnoro.svcs.jobexecution.client;

/**
 * Thrown by the job execution service (task execution).
 */
public class TaskExecutionException extends JobException {

    private static final long serialVersionUID = 1L;

    public TaskExecutionException(String message) {
        super(message);
    }

    /**
     * With only a cause, the message is the cause's toString, or null when the cause is null.
     */
    public TaskExecutionException(Throwable cause) {
        super(cause);
    }

    public TaskExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}

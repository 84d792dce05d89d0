package com.ralnoro.svcs.jobexecution.client;

/**
 * Thrown by the job execution service (job execution).
 */
public class JobExecutionException extends JobException {

    private static final long serialVersionUID = 1L;

    public JobExecutionException(String message) {
        super(message);
    }

    /**
     * With only a cause, the message is the cause's toString.
     */
    public JobExecutionException(Throwable cause) {
        super(cause);
    }
}

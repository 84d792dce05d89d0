/*
 * Checked base exception that every job-service exception in this package extends, so callers can
 * catch all of them at once.
 */
package com.ralnoro.svcs.jobexecution.client;

/**
 * Thrown by the job execution service.
 */
public class JobException extends Exception {

    private static final long serialVersionUID = 1L;

    public JobException(String message) {
        super(message);
    }

    /**
     * Throwable(Throwable) takes the detail message from cause.toString(), or null when the cause
     * is null.
     */
    public JobException(Throwable cause) {
        super(cause);
    }

    public JobException(String message, Throwable cause) {
        super(message, cause);
    }
}

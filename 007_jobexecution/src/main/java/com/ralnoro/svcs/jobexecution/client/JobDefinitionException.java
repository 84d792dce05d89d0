package com.ralnoro.svcs.jobexecution.client;

/**
 * Thrown by the job execution service (job definition).
 */
public class JobDefinitionException extends JobException {

    private static final long serialVersionUID = 1L;

    public JobDefinitionException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying cause so the caller can see why a definition change failed.
     */
    public JobDefinitionException(String message, Throwable cause) {
        super(message, cause);
    }
}

package com.ralnoro.svcs.jobexecution.client;

/**
 * Thrown by the job execution service (job retrieval).
 */
public class JobRetrievalException extends JobException {

    private static final long serialVersionUID = 1L;

    public JobRetrievalException(String message) {
        super(message);
    }

    /**
     * Carries the underlying failure so a failed lookup can be traced.
     */
    public JobRetrievalException(String message, Throwable cause) {
        super(message, cause);
    }
}

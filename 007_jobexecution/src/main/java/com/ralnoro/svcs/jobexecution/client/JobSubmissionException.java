package com.ralnoro.svcs.jobexecution.client;

/**
 * Thrown by the job execution service (job submission).
 */
public class JobSubmissionException extends JobException {

    private static final long serialVersionUID = 1L;

    public JobSubmissionException(String message) {
        super(message);
    }

    /**
     * With only a cause, the message is the cause's toString.
     */
    public JobSubmissionException(Throwable cause) {
        super(cause);
    }
}

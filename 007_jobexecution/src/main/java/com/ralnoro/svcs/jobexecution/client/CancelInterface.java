package com.ralnoro.svcs.jobexecution.client;

/**
 * Something running that can be cancelled.
 */
public interface CancelInterface {

    /**
     * Cancelling can fail; the failure is reported as a JobException.
     */
    void cancel() throws JobException;
}

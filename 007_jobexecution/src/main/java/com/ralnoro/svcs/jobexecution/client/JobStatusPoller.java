package com.ralnoro.svcs.jobexecution.client;

/**
 * Waits for a job to complete by asking the job execution service for its status at an interval.
 */
public class JobStatusPoller {

    /* Milliseconds between two status requests. */
    private static final long POLL_INTERVAL = 1000L;

    private final JobExecutionServiceInterface _jobExecutionService;
    private final String _jobID;

    public JobStatusPoller(JobExecutionServiceInterface jobExecutionService, String jobID) {
        _jobExecutionService = jobExecutionService;
        _jobID = jobID;
    }

    /**
     * Blocks until the job is completed and returns its final status.
     *
     * @throws JobException when the status cannot be read or the wait is interrupted.
     */
    public JobStatus waitForJobToComplete() throws JobException {
        // The status is read before any sleep, so a job already completed returns at once. There
        // is no overall limit: a job that never completes keeps this loop running.
        while (true) {
            // A failure to read the status ends the wait with that exception.
            JobStatus jobStatus = _jobExecutionService.getJobStatus(_jobID);
            if (jobStatus.isCompleted()) {
                return jobStatus;
            }
            try {
                Thread.sleep(POLL_INTERVAL);
            } catch (InterruptedException e) {
                // The interrupt flag is restored before throwing, so callers further up still see
                // the interrupt.
                Thread.currentThread().interrupt();
                throw new JobException(e);
            }
        }
    }
}

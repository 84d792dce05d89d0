/*
 * Picks up persisted jobs and submits them for execution: getObject asks the job manager's
 * persistent store for one immediate job in the SUBMITTED state, using a cutoff of the current
 * time minus the time offset. run calls getObject, installs a Spring security context built from
 * the job's client principal, submits the job through the job manager, and then blocks until a
 * poller reports that the job has finished. One run call handles at most one job. Both methods
 * depend on the job manager having been set, and run also needs the job execution service for
 * polling.
 */
package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.svcs.authentication.helper.SpringSecurityContextFactory;
import com.ralnoro.svcs.jobexecution.client.ExecutionState;
import com.ralnoro.svcs.jobexecution.client.JobException;
import com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface;
import com.ralnoro.svcs.jobexecution.client.JobExecutionType;
import com.ralnoro.svcs.jobexecution.client.JobQueryOptions;
import com.ralnoro.svcs.jobexecution.client.JobStatusPoller;
import com.ralnoro.svcs.jobexecution.client.JobSubmissionException;
import com.ralnoro.svcs.jobexecution.persistence.Job;
import com.ralnoro.svcs.jobexecution.persistence.JobExecutionServicePersistenceInterface;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The <code>JobSupplierFactoryBean</code> is a Spring factory bean that supplies the next job to be
 * submitted to a job manager for execution; the next job being the job that has waited the longest to be
 * executed.
 */
public class JobSupplierFactoryBean implements FactoryBean<Job>, Runnable {

    private static final Logger LOGGER = Logger.getLogger(JobSupplierFactoryBean.class);

    /**
     * With the default, the offset starts at 600,000 milliseconds.
     */
    private static final long TIME_OFFSET_DEFAULT_MINUTES = 10;

    private JobExecutionServiceInterface _jobExecutionService;
    private JobManager _jobManager;
    /**
     * Kept as a Long only so that getTimeOffset can map null to 0; the shown setter always stores
     * a value.
     */
    private Long _timeOffsetMsec;
    /**
     * Shared by every getObject call, which overwrites its submitted date before each query. A
     * replacement supplied through setJobQueryOptions keeps its own state and type filters.
     */
    private JobQueryOptions _jobQueryOptions;

    /**
     * Constructs a new <code>JobSupplierFactoryBean</code> instance.
     */
    public JobSupplierFactoryBean() {
        this._timeOffsetMsec = TimeUnit.MINUTES.toMillis(TIME_OFFSET_DEFAULT_MINUTES);
        // These defaults limit the poll to immediate jobs that are still in the SUBMITTED state.
        this._jobQueryOptions = new JobQueryOptions();
        this._jobQueryOptions.setExecutionState(ExecutionState.SUBMITTED);
        this._jobQueryOptions.setExecutionType(JobExecutionType.IMMEDIATE);
    }

    /**
     * Gets the next job that should be submitted for execution. If there is no job that needs to be
     * submitted, <code>null</code> is returned.
     * 
     * @see org.springframework.beans.factory.FactoryBean#getObject()
     */
    @Override
    public Job getObject() throws Exception {
        Job persistedJob = null;
        // Don't execute this method if the job manager has not yet been set.
        if(null != this._jobManager) {
            // The persistent store is read again from the job manager on every call, so a store
            // attached later is picked up by the next poll.
            JobExecutionServicePersistenceInterface persistentStore = this._jobManager.getPersistentStore();
            // Don't return anything if there is no persistent store.
            if(null != persistentStore) {
                if(LOGGER.isTraceEnabled()) {
                    LOGGER.trace("Polling persistent storage for a job that needs to be executed.");
                }
                // Build the query options
                this._jobQueryOptions.setSubmittedDate(new Date(System.currentTimeMillis()
                    - this.getTimeOffset()));
                // The cutoff passed here is the current time minus the offset. With the default
                // offset, a poll at time T queries with T minus 600,000 ms, so a job submitted
                // within the last ten minutes should not be selected yet.
                persistedJob = persistentStore.getJobForQueryOptionsBySubmitted(_jobQueryOptions);
            }
        }
        return persistedJob;
    }

    /*
     * Will always return Job.class.
     */
    public Class<Job> getObjectType() {
        return Job.class;
    }

    public boolean isSingleton() {
        // Because this is not a singleton, Spring calls getObject on each lookup, and each lookup
        // is a fresh poll of the store.
        return false;
    }

    /*
     * Submits the next persisted job, if any, and waits for it to complete.
     */
    @Override
    public void run() {
        Job persistedJob = null;
        try {
            // A failed query is only logged; persistedJob stays null and the method returns
            // without submitting anything.
            persistedJob = this.getObject();
        } catch(Exception exception) {
            LOGGER.error("Unable to query a persisted job.", exception);
        }

        if(null != persistedJob) {
            try {
                // Create a security context.
                SecurityContext securityContext = this.newSecurityContext(persistedJob);
                try {
                    // The context is bound to the current thread so that submitPersistedJob runs
                    // as the job's client principal. The finally block clears it, so the thread
                    // does not keep that identity after this run.
                    SecurityContextHolder.setContext(securityContext);
                    if(LOGGER.isInfoEnabled()) {
                        LOGGER.info("Submitting job[name=" + persistedJob.getName() + ']');
                    }
                    String jobID = this._jobManager.submitPersistedJob(persistedJob);
                    JobStatusPoller jobStatusPoller = new JobStatusPoller(this._jobExecutionService, jobID);
                    try {
                        if(LOGGER.isInfoEnabled()) {
                            LOGGER.info("Job[name=" + persistedJob.getName() + "][ID=" + jobID
                                + "] has been submitted. Waiting for job to complete.");
                        }
                        // Blocks this thread until the job completes, so another job is taken only
                        // on the next run call.
                        jobStatusPoller.waitForJobToComplete();
                        if(LOGGER.isInfoEnabled()) {
                            LOGGER.info("Job[name=" + persistedJob.getName() + "][ID=" + jobID
                                + "] has completed.");
                        }
                    } catch(JobException pollException) {
                        // A polling failure is only logged; the job has already been submitted and
                        // keeps running.
                        LOGGER.error(
                            "Exception encountered waiting for job[name=" + persistedJob.getName()
                                + "][ID=" + jobID + "] to complete.", pollException);
                    }
                } catch(JobSubmissionException jobSubmissionEx) {
                    LOGGER.error("An exception was encountered attempting to resubmt job.", jobSubmissionEx);
                } finally {
                    SecurityContextHolder.clearContext();
                }
            } catch(AuthenticationException authenticationEx) {
                LOGGER.error("Error generating security context for " + persistedJob.getClientPrincipal()
                    + " for use in submitting persisted " + persistedJob.getName(), authenticationEx);
            }
        }

    }

    public JobQueryOptions getJobQueryOptions() {
        return this._jobQueryOptions;
    }

    public void setJobQueryOptions(JobQueryOptions jobQueryOptions) {
        this._jobQueryOptions = jobQueryOptions;
    }

    public void setJobExecutionService(JobExecutionServiceInterface jobExecutionService) {
        this._jobExecutionService = jobExecutionService;
    }

    public JobManager getJobManager() {
        return this._jobManager;
    }

    public void setJobManager(JobManager jobManager) {
        this._jobManager = jobManager;
    }

    public void setTimeOffset(long timeOffsetMsec) {
        this._timeOffsetMsec = timeOffsetMsec;
    }

    /**
     * Returns the time offset in milliseconds. The time offset is what defines how long the persisted job
     * must have been queued before being selected for submission.
     * 
     * @return The time offset in milliseconds.
     */
    public long getTimeOffset() {
        // A null offset counts as zero, which makes the cutoff the current time.
        return (null == this._timeOffsetMsec) ? 0 : this._timeOffsetMsec.longValue();
    }

    private SecurityContext newSecurityContext(Job persistedJob) {
        String jobNameID = getJobNameID(persistedJob);
        String clientIdentity = persistedJob.getClientIdentity();
        String clientPrincipal = persistedJob.getClientPrincipal();
        String clientDomain = persistedJob.getClientDomain();
        if(LOGGER.isInfoEnabled()) {
            LOGGER.info("Submitting persisted " + jobNameID + "[clientIdentity=" + clientIdentity
                + "][clientDomain=" + clientDomain + "][clientPrinicipal=" + clientPrincipal + ']');

        }
        SpringSecurityContextFactory springSecurityContextFactory = this._jobManager
            .getSpringSecurityContextFactory();
        // Only the client principal is used to build the context; the identity and domain are read
        // here just for the log message.
        SecurityContext securityContext = springSecurityContextFactory.newSecurityContextWithLoginId(
            clientPrincipal, false);
        return securityContext;
    }

    private static String getJobNameID(Job job) {
        // Accepts null, which gives the plain label "job".
        return (null == job) ? "job" : "job[ID=" + job.getId() + "][name=" + job.getName() + ']';
    }

}

package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.framework.annotation.services.Publishable;
import com.ralnoro.svcs.authentication.helper.SpringSecurityContextFactory;
import com.ralnoro.svcs.jobexecution.client.JobException;
import com.ralnoro.svcs.jobexecution.client.JobExecutionException;
import com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface;
import com.ralnoro.svcs.jobexecution.client.JobInterface;
import com.ralnoro.svcs.jobexecution.client.JobQueryOptions;
import com.ralnoro.svcs.jobexecution.client.JobResults;
import com.ralnoro.svcs.jobexecution.client.JobRetrievalException;
import com.ralnoro.svcs.jobexecution.client.JobRetrievalServiceInterface;
import com.ralnoro.svcs.jobexecution.client.JobStatus;
import com.ralnoro.svcs.jobexecution.client.JobSubmissionException;
import com.ralnoro.svcs.jobexecution.client.TaskResults;
import com.ralnoro.svcs.jobexecution.client.TaskStatus;
import com.ralnoro.svcs.jobexecution.dao.JobExecQueueConfigEntry;
import com.ralnoro.svcs.saslog.client.types.LineItem;
import com.ralnoro.svcs.saslog.client.types.LineItemList;
import com.ralnoro.svcs.saslog.client.types.LogLineItem;
import com.ralnoro.svcs.saslog.client.types.LogLineItemList;
import com.ralnoro.svcs.scheduling.client.ServiceEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The Job Execution Service is responsible for providing public access to various functions provided by the service.
 * 
 */
@Publishable (interfaces = JobExecutionServiceInterface.class)
public class JobExecutionService implements JobExecutionServiceInterface
{
    private static final Logger LOGGER = Logger.getLogger(JobExecutionService.class);
    private JobManager _jobManager;
    /* Used to create jobs from their named definitions before submitting them. */
    private JobRetrievalServiceInterface _jobRetrievalService;
    /* Factory used to switch Spring Security context to run job as specified user. */
    private SpringSecurityContextFactory _springSecurityContextFactory;

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface#submitJob(com.ralnoro.svcs.jobexecution.client.JobInterface)
     */
    public String submitJob(JobInterface job) throws JobSubmissionException {
        // Submits without waiting and returns the identifier from the job manager.
        return _jobManager.submitJob(job);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface#submitJobAndWait(com.ralnoro.svcs.jobexecution.client.JobInterface)
     */
    public String submitJobAndWait(JobInterface job) throws JobSubmissionException {
        // Blocks until the job manager's submit-and-wait returns.
        return _jobManager.submitJobAndWait(job);
    }

    //user won't need to know how to create a job from new
public String submitNamedJob(String jobName) throws JobRetrievalException, JobSubmissionException
    {
    	// retrieve the job
    	JobInterface job = _jobRetrievalService.newJobFromDefinition( jobName );
    	
    	// and submit the job
    	return _jobManager.submitJob( job );
    }
    
// The job is built from its named definition first, so a retrieval failure means nothing is
// submitted.
public String submitNamedJobAndWait(String jobName) throws JobRetrievalException, JobSubmissionException
    {
    	// retrieve the job
    	JobInterface job = _jobRetrievalService.newJobFromDefinition( jobName );
    	
    	//And then, submit and wait
    	return _jobManager.submitJobAndWait( job );
    }

/* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface#triggerScheduledJob(java.lang.String)
     */
    public void triggerScheduledJob(String jobID) throws JobException {
        _jobManager.triggerScheduledJob(jobID);
    }
    
    /**
     * Triggers a scheduled job (given a service event that describes it). The jobid and runAs user of the service event is important. 
     * 
     * @param serviceEvent The service event that describes the job that needs to run, and is being triggered.
     */
    public void triggerScheduledJob(ServiceEvent serviceEvent) 
    {
        // retrieve the job id and user from the service event.
        Map<String, String> inMap = serviceEvent.getAttributesMap();
        // The attribute keys are case-sensitive: "runAs" (as EventMessageDelegate reads it) and
        // "jobid". A missing key yields null, which is passed on as is.
        String runAs = inMap.get("runAs");
        String jobId = inMap.get("jobid"); 
        
        // store the old security context
        SecurityContext oldSecurityContext = SecurityContextHolder.getContext();
        // Any failure inside this block is logged and swallowed, so the caller that fires the
        // service event never sees an exception.
        try {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug( "A service event has triggered scheduled job[ID=" + jobId + 
                                                                 " for user " + runAs );
            }
           
            // set up the new security context with the run as login id
            SecurityContext dynamicSecurityContext = 
                _springSecurityContextFactory.newSecurityContextWithLoginId( runAs, false );
            
            // Fall back to the old security context if none could be created.
            SecurityContext securityContext = 
                ( null == dynamicSecurityContext ? oldSecurityContext : dynamicSecurityContext );
            
            // this will default back to the old context at the end of this scope.
            SecurityContextHolder.setContext( securityContext );
            
            // Runs under the run-as user's security context set just above; the finally block
            // restores the caller's context even if this call throws.
            this.triggerScheduledJob(jobId);
        } catch ( Exception e ) {
            
            // Logs rather than rethrows, because this overload declares no checked exceptions.
            LOGGER.error( "Unable to trigger scheduled job[ID=" + jobId + "] for user " + runAs, e );
        } finally { 
            // revert back to the old security context no matter what happened.
            SecurityContextHolder.setContext( oldSecurityContext );
        }
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface#getJobResults(java.lang.String)
     */
    public JobResults getJobResults(String jobID) throws JobExecutionException {
        return _jobManager.getJobResults(jobID);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface#getJobStatus(java.lang.String)
     */
    public JobStatus getJobStatus(String jobID) throws JobExecutionException {
        return _jobManager.getJobStatus(jobID);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface#getStatusForJobs(java.util.List)
     */
    public List<JobStatus> getStatusForJobs(List<String> jobIDs) throws JobExecutionException {
        return _jobManager.getStatusForJobs(jobIDs);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface#releaseJob(java.lang.String)
     */
    public void releaseJob(String jobID) throws com.ralnoro.svcs.jobexecution.client.JobException {
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("The Job Execution Service has received a request to release job " + jobID);
        }
        _jobManager.releaseJob(jobID);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface#cancelJob(java.lang.String)
     */
    public void cancelJob(String jobID) throws com.ralnoro.svcs.jobexecution.client.JobException {
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("The Job Execution Service has received a request to cancel job " + jobID);
        }
        _jobManager.cancelJob(jobID);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface#getJobsInSystem()
     */
    public List<String> getJobsInSystem() throws com.ralnoro.svcs.jobexecution.client.JobException {
        return _jobManager.getJobIDs();
    }
    
    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface#getJobsInSystem(com.ralnoro.svcs.jobexecution.client.JobQueryOptions)
     */
    public List<String> getJobsInSystem(JobQueryOptions queryOptions) throws com.ralnoro.svcs.jobexecution.client.JobException {
        return _jobManager.getJobIDs(queryOptions);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface#getSASListingLines(java.lang.String, java.lang.String, int, int)
     */
    public List<String> getSASListingLines(String jobID, String taskName, 
                                           int startLine, int lineCount) throws JobExecutionException {
        // Rejects a negative count, or a start line below 1 with a positive count, before the job
        // manager is asked for lines.
        validateLogListSegment(startLine, lineCount);
        LineItemList lineItemList = _jobManager.getSASListingLines(jobID, taskName, startLine, lineCount);
        // Sized from the item count, since each line item yields exactly one string.
        List<String> lines = new ArrayList<String>(lineItemList.getItems().size());
        for(LineItem lineItem : lineItemList.getItems()) {
            lines.add(lineItem.getLine());
        }
        return lines;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface#getSASLogLines(java.lang.String, java.lang.String, int, int)
     */
    public List<String> getSASLogLines(String jobID, String taskName,
                                       int startLine, int lineCount) throws JobExecutionException {
        // Same validation as the listing methods, so log and listing requests accept the same
        // ranges.
        validateLogListSegment(startLine, lineCount);
        LogLineItemList logLineItemList = _jobManager.getSASLogLines(jobID, taskName, startLine, lineCount);
        List<String> lines = new ArrayList<String>(logLineItemList.getItems().size());
        for(LogLineItem lineItem : logLineItemList.getItems()) {
            lines.add(lineItem.getLine());
        }
        return lines;
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface#getSASListingSegment(java.lang.String, java.lang.String, int, int)
     */
    public LineItemList getSASListingSegment(String jobID, String taskName,
                                             int startLine, int lineCount) throws JobExecutionException {
        validateLogListSegment(startLine, lineCount);
        return _jobManager.getSASListingLines(jobID, taskName, startLine, lineCount);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface#getSASLogSegment(java.lang.String, java.lang.String, int, int)
     */
    public LogLineItemList getSASLogSegment(String jobID, String taskName,
                                            int startLine, int lineCount) throws JobExecutionException {
        // A line count of zero passes validation with any start line, including zero or a negative
        // one.
        validateLogListSegment(startLine, lineCount);
        return _jobManager.getSASLogLines(jobID, taskName, startLine, lineCount);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface#getTaskStatusHistory(java.lang.String, java.lang.String, int, int)
     */
    public List<TaskStatus> getTaskStatusHistory(String jobID, String taskName,
            int start, int count) throws JobExecutionException {
        return _jobManager.getTaskStatusHistory(jobID, taskName, start, count);
    }

    /* (non-Javadoc)
     * @see com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface#getTaskResultsHistory(java.lang.String, java.lang.String, int, int)
     */
    public List<TaskResults> getTaskResultsHistory(String jobID,
            String taskName, int start, int count) throws JobExecutionException {
        return _jobManager.getTaskResultsHistory(jobID, taskName, start, count);
    }

/**
     * Returns the distinct server context names of the configured job execution queues. It may return an empty
     * list but never null.
     * 
     * @return a list of server names (strings) that will show up for a particular job's SAS server list of values.
     */
    public List<String> getServerNames() throws JobException
    {
        // Returns one name per distinct server context name, in the order first seen in the queue
        // configuration.
        List<JobExecQueueConfigEntry> entries = _jobManager.getJobQueueConfig().getJobExecQueueConfig();
        List<String> serverNames = new ArrayList<String>( entries.size() );
        
        for( JobExecQueueConfigEntry jobExecQueueConfigEntry : entries )
        {
            String serverContextName = jobExecQueueConfigEntry.getServerContextName();
            // A linear contains check keeps first-seen order; the cost is quadratic in the number
            // of queue entries.
            if( ! serverNames.contains( serverContextName ) )
            {
            	serverNames.add(serverContextName);
}
        }
        
        return serverNames;
    }
    
    /**
     * Reconfigures the JobExecutionService to reflect changed job execution queue configuration.
     * 
     */
public void reconfigure()
    {
    	_jobManager.reconfigure();
    }

    /**
     * Reloads the job manager.
     */
public void reload() {
        _jobManager.reload();
    }

    /**
     * Reloads the JES queues.
     */
    public void reloadQueues() throws com.ralnoro.svcs.jobexecution.client.JobException {
        _jobManager.reloadQueues();
    }
        
    /*******************************************
     ******* SETTERS AND RELATED HELPERS *******
     *******************************************/

public void setJobManager(JobManager jobManager) {
        _jobManager = jobManager;
    }

    public void setJobRetrievalService(JobRetrievalServiceInterface jobRetrievalService)
    {
     	_jobRetrievalService = jobRetrievalService;
    }
    
    public void setSpringSecurityContextFactory(SpringSecurityContextFactory springSecurityContextFactory)
    {
     	_springSecurityContextFactory = springSecurityContextFactory;
    }

    public SpringSecurityContextFactory getSpringSecurityContextFactory()
    {
     	return _springSecurityContextFactory;
    }

    /*******************************************
     ******** END SETTERS AND HELPERS **********
     *******************************************/
    
    /*******************************************
     ******** STATIC HELPER METHODS ************
     *******************************************/
    
    /**
     * This method validates a log list segment. An exception is thrown if the starting index (1-based index)
     * is less than 1 when the number of lines desired is greater than zero, or if the line count is less
     * than zero.
     * 
     * @param startLine - The 1 based index of line from which log lines will be returned. If lineCount is
     * greater than 0 then startLine should be > 0.
     * @param lineCount - The number of log lines desired.
     */
    private static void validateLogListSegment( int startLine, int lineCount )
    {
        // Example: startLine 0 with lineCount 5 throws, while startLine 0 with lineCount 0 is
        // allowed.
        if( 0 < lineCount && 1 > startLine )
        {
            throw new IllegalArgumentException( "The one-based start line index must be " +
                    "greater than zero if requesting a line count which is " +
                    "greater than zero." );
        }
            
        // Checked second, so a negative count with a start line of 0 passes the first test and
        // fails here.
        if( 0 > lineCount )
        {
            throw new IllegalArgumentException( "The line count must be " +
                    "greater than or equal to zero." );
        }
    }

    /*******************************************
     ***** END STATIC HELPER METHODS ***********
     *******************************************/
    
}

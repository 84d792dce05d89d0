package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.svcs.jobexecution.SubmittedJobInterface;
import com.ralnoro.svcs.jobexecution.client.JobStatus;

import java.util.Comparator;

import org.apache.log4j.Logger;

/**
 * The comparator that routes the job comparison logic of the job queue.
 * 
 */
final class JobQueueComparator implements Comparator<SubmittedJobInterface> {
	
    private static final Logger LOGGER = Logger.getLogger(JobQueueComparator.class);
	private static final JobPriorityComparator JOB_PRIORITY_COMPARATOR = new JobPriorityComparator();
	private static final JobTimeComparator JOB_TIME_COMPARATOR = new JobTimeComparator();
	private final JobManager _jobManager;
	
	JobQueueComparator(JobManager jobManager) {
		_jobManager = jobManager;
	}

	/**
	 * Precedence order: batch jobs past their neglect time beat all others, then interactive beats
	 * non-interactive, then priority, then time. A positive result means the first job has higher
	 * precedence.
	 */
	public int compare(
			SubmittedJobInterface submittedJob1,
			SubmittedJobInterface submittedJob2)
	{
		if(null == submittedJob1 || null == submittedJob2)
		{
			throw new IllegalArgumentException( "Only non null jobs can be compared." );
		}
		
		int result = 0;
		// Identity equality short-circuits to 0 so a job is never compared against itself by time.
		if (submittedJob1 == submittedJob2)
		{
			if (LOGGER.isDebugEnabled()) {
			    LOGGER.debug(getPriorityMessage(submittedJob1, submittedJob2, result));
			}
		}
		
        else
		{
            boolean isBatch1 = submittedJob1.isBatch();
            boolean isBatch2 = submittedJob2.isBatch();
            boolean isInteractive1 = submittedJob1.isInteractive();
            boolean isInteractive2 = submittedJob2.isInteractive();
            JobStatus jobStatus1 = submittedJob1.getStatus();
            JobStatus jobStatus2 = submittedJob2.getStatus();
    
            // The queue arrival time is used to decide whether a batch job's neglect time has been exceeded.
            boolean isBatchNeglectTimeExceeded1 = 
                isBatch1 && _jobManager.isBatchNeglectTimeExceeded(jobStatus1.getQueuedTime().getTime());
            boolean isBatchNeglectTimeExceeded2 = 
                isBatch2 && _jobManager.isBatchNeglectTimeExceeded(jobStatus2.getQueuedTime().getTime());
            
            // When both jobs are past their neglect time, they are ordered by priority, then by
            // time.
            if (isBatchNeglectTimeExceeded1)
            {
                if (isBatchNeglectTimeExceeded2)
                {
                    // both are batch jobs that have exceeded their neglect time
                    result = JOB_PRIORITY_COMPARATOR.compare(submittedJob1, submittedJob2);
            
                    // compare times if necessary
                    if (0 == result)
                    {
                        result = JOB_TIME_COMPARATOR.compare(submittedJob1, submittedJob2);
                    }
                }
                else
                {
                    // The former is a batch job that's neglect time has been exceeded and the latter is
                    // not or is not a batch job.
                    result = 1;
                    if(LOGGER.isDebugEnabled())
                    {
                        int stringLength = 256;
                        StringBuilder stringBuilder = 
                            new StringBuilder(stringLength).append(submittedJob1.toString()).
                            append("][neglectTimeExceeded=").append(isBatchNeglectTimeExceeded1).append(']');
                        appendComparisonMessage(stringBuilder, result).append(submittedJob2.toString()).
                                            append(" since the batch job's neglect time has been exceeded.");
        
                        LOGGER.debug(stringBuilder.toString());
                    }
                }
            }
            else if (isBatchNeglectTimeExceeded2)
            {
                    // The latter is a batch job that has exceeded its neglect time but the former is not
                    result = -1;
                    if(LOGGER.isDebugEnabled())
                    {
                        int stringLength = 256;
                        StringBuilder stringBuilder = 
                            new StringBuilder(stringLength).append(submittedJob1.toString());
                        appendComparisonMessage(stringBuilder, result).append(submittedJob2.toString()).append("][neglectTimeExceeded=")
                            .append(isBatchNeglectTimeExceeded2).append(']').
                            append(" since the batch job's neglect time has been exceeded.");
        
                        LOGGER.debug(stringBuilder.toString());
                    }
            }
		    else if (isInteractive1 && !isInteractive2)
		    {
    			// The former is an interactive job and the latter is not an interactive job
	    		result = 1;
		    	if(LOGGER.isDebugEnabled())
	    		{
		    		int stringLength = 256;
			    	StringBuilder stringBuilder = new StringBuilder(stringLength).append(submittedJob1.toString());
				    appendComparisonMessage(stringBuilder, result).append(submittedJob2.toString()).
    					append(" since the former job is interactive and the latter job is not interactive.");
	
		    		LOGGER.debug(stringBuilder.toString());
				}
    		}
	    	else if (!isInteractive1 && isInteractive2)
		    {
    			// The former is not an interactive job and the latter is an interactive job
	    		result = -1;
		    	if(LOGGER.isDebugEnabled())
			    {
				    int stringLength = 256;
    				StringBuilder stringBuilder = new StringBuilder(stringLength).append(submittedJob1.toString());
	    			appendComparisonMessage(stringBuilder, result).append(submittedJob2.toString()).
		    			append(" since the former job is not interactive and the latter job is interactive.");
	
		    		LOGGER.debug(stringBuilder.toString());
    			}
	    	}
		    else
		    {
	    		/* No special arbitration policies apply so compare by priority. */
		    	result = JOB_PRIORITY_COMPARATOR.compare(submittedJob1, submittedJob2);
	
			    /* If priorities are the same, then compare based on job submission time. */
    			if (0 == result)
	    		{
		    		result = JOB_TIME_COMPARATOR.compare(submittedJob1, submittedJob2);
    			}
	    	}
		}

	    return result;
	}

	private static String getPriorityMessage(
			SubmittedJobInterface submittedJob1,
			SubmittedJobInterface submittedJob2, int result)
	{
		int stringLength = 256;
	    StringBuilder stringBuilder = new StringBuilder(stringLength).append(submittedJob1.toString());
		appendComparisonMessage(stringBuilder, result).append(submittedJob2.toString());

	    return stringBuilder.toString();
	}

	/**
	 * Turns the sign of a comparison result into a readable precedence phrase for the debug log.
	 */
	private static StringBuilder appendComparisonMessage(
			StringBuilder stringBuilder, int result)
	{
		stringBuilder.append(" has ");

	    if (0 > result)
	    {
	    	stringBuilder.append("a lower precedence than ");
	    }
	    else if (0 < result)
	    {
	    	stringBuilder.append("a higher precedence than ");
	    }
	    else
	    {
	    	stringBuilder.append("the same precedence as ");
	    }
		return stringBuilder;
	}
}

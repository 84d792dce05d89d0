package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.svcs.jobexecution.SubmittedJobInterface;
import com.ralnoro.svcs.jobexecution.client.JobPriorityType;

import java.util.Comparator;

/**
 * A comparator that compares only the job priorities of two SubmittedJobs.  If job
 * priorities are the same, 0 is returned.
 * 
 */
final class JobPriorityComparator implements Comparator<SubmittedJobInterface> 
{
	public int compare(
			SubmittedJobInterface submittedJob1,
			SubmittedJobInterface submittedJob2) 
	{
		// Null jobs are rejected rather than ordered.
		if(null == submittedJob1 || null == submittedJob2) {
			throw new IllegalArgumentException("Only non null jobs can be compared.");
		}
		
		int result = 0;

		JobPriorityType priority1 = submittedJob1.getJobPriority();
		JobPriorityType priority2 = submittedJob2.getJobPriority();

		// The result is normalized to -1, 0 or 1 whatever magnitude the priority comparison
		// returns.
		int priorityCompare = priority1.compareTo(priority2);

		if (0 > priorityCompare) {
			result = -1;
		} else if (0 < priorityCompare) {
			result = 1;
		}

		return result;
	}
}

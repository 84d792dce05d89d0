package com.ralnoro.svcs.jobexecution.impl;

import com.ralnoro.svcs.jobexecution.SubmittedJobInterface;
import com.ralnoro.svcs.jobexecution.client.JobStatus;

import java.util.Comparator;
import java.util.Date;

/**
 * The <code>JobTimeComparator</code> is used to sort/rank a submitted job based on its queued time
 * for scheduled jobs, or its submitted time otherwise.
 */
final class JobTimeComparator implements Comparator<SubmittedJobInterface> {

    /**
     * Compares two submitted jobs by their queued time (scheduled jobs) or submitted time (other jobs).
     * 
     * @param submittedJob1
     *            The first job.
     * @param submittedJob2
     *            The second job.
     * @return 0 if the times for both jobs are equal; a positive number if the time for the first job is
     *         earlier than the second job's; otherwise a negative number.
     */
    @Override
    public int compare(SubmittedJobInterface submittedJob1, SubmittedJobInterface submittedJob2) {
        // Either argument being null throws rather than ordering nulls.
        if(null != submittedJob1 && null != submittedJob2) {
            int result = 0;
            JobStatus jobStatus1 = submittedJob1.getStatus();
            JobStatus jobStatus2 = submittedJob2.getStatus();
            // Scheduled jobs are ranked by queued time and others by submitted time; a null date
            // throws NullPointerException.
            Date date1 = submittedJob1.isScheduled() ? jobStatus1.getQueuedTime() : jobStatus1
                .getSubmittedTime();
            Date date2 = submittedJob2.isScheduled() ? jobStatus2.getQueuedTime() : jobStatus2
                .getSubmittedTime();
            long time1 = date1.getTime();
            long time2 = date2.getTime();

            // The order is reversed on purpose: the earlier time compares as greater, so for
            // example 1000 against 2000 returns 1.
            if(time1 < time2) {
                result = 1;
            } else if(time1 > time2) {
                result = -1;
            }
            return result;
        }
        throw new IllegalArgumentException("Only non null jobs can be compared.");
    }
}

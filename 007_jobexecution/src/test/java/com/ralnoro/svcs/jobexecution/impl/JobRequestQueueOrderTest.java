/*
 * Checks the order in which jobs leave the request queue and which exec queue the round-robin
 * policy picks. Each job is a dynamic proxy built by job(), which answers only the handful of
 * methods the ordering reads. The first test reaches into the private _requestQueue of a
 * JobRequestQueue by reflection, adds five jobs in a mixed order and takes them back one by one.
 * The second test builds two exec queues, marks the second as round-robin next, and asks the
 * policy for one that matches the resource "r".
 */
package com.ralnoro.svcs.jobexecution.impl;

import static org.junit.Assert.assertSame;

import com.ralnoro.svcs.jobexecution.SubmittedJobInterface;
import com.ralnoro.svcs.jobexecution.client.JobPriorityType;
import com.ralnoro.svcs.jobexecution.client.JobStatus;
import com.ralnoro.svcs.jobexecution.dao.JobExecQueueConfigEntry;
import com.ralnoro.svcs.jobexecution.dao.JobQueueConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.BlockingQueue;

import org.junit.Test;

/**
 * The request queue hands out jobs of higher precedence first: interactive before batch, higher
 * priority first, then the earlier submitted.
 */
public class JobRequestQueueOrderTest
{
    /**
     * Builds a proxy job that is batch or interactive, has the given priority, and was submitted
     * and queued at the given millisecond. Any method not listed in the switch, including equals
     * and hashCode, throws UnsupportedOperationException with the method name. So if the queue
     * ordering starts calling a new method, the test fails and names that method.
     */
    private static SubmittedJobInterface job(final boolean batch, final JobPriorityType priority, long submitted)
    {
        // The ID is built from the time alone, so two jobs with the same time share an ID;
        // lowEarly and normalEarly are both "id1000". The assertions therefore check identity, not
        // IDs.
        final JobStatus status = new JobStatus("id" + submitted, "job", null);
        // Submitted and queued times get the same instant, so a tie-break on either time gives the
        // same order.
        status.setSubmittedTime(new Date(submitted));
        status.setQueuedTime(new Date(submitted));
        return (SubmittedJobInterface) Proxy.newProxyInstance(JobRequestQueueOrderTest.class.getClassLoader(),
            new Class<?>[] {SubmittedJobInterface.class}, (proxy, method, args) -> {
                switch (method.getName())
                {
                    case "isBatch":
                        return batch;
                    case "isInteractive":
                        return !batch;
                    case "isScheduled":
                        return false;
                    case "getJobPriority":
                        return priority;
                    case "getStatus":
                        return status;
                    case "toString":
                        // Returning the ID makes assertion failures name the job instead of
                        // printing a proxy.
                        return status.getID();
                    default:
                        throw new UnsupportedOperationException(method.getName());
                }
            });
    }

    /**
     * The cast of the reflected field value to a typed BlockingQueue is unchecked.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void takesHighestPrecedenceFirst() throws Exception
    {
        JobManager jobManager = new JobManager();
        jobManager.setJobQueueConfig(new JobQueueConfig());
        JobRequestQueue jobRequestQueue = new JobRequestQueue(jobManager);
        // Reads the private field by name, so renaming it breaks this test with
        // NoSuchFieldException. Items are added to and taken from the underlying queue directly,
        // which leaves only that queue's own ordering under test.
        Field field = JobRequestQueue.class.getDeclaredField("_requestQueue");
        field.setAccessible(true);
        BlockingQueue<SubmittedJobInterface> queue = (BlockingQueue<SubmittedJobInterface>) field.get(jobRequestQueue);

        SubmittedJobInterface lowEarly = job(false, JobPriorityType.LOW, 1000L);
        SubmittedJobInterface highLate = job(false, JobPriorityType.HIGH, 3000L);
        SubmittedJobInterface normalEarly = job(false, JobPriorityType.NORMAL, 1000L);
        SubmittedJobInterface normalLate = job(false, JobPriorityType.NORMAL, 2000L);
        SubmittedJobInterface batchHigh = job(true, JobPriorityType.HIGH, 500L);
        // Insertion order differs from the expected output, so a plain first-in-first-out queue
        // would fail.
        for (SubmittedJobInterface job : new SubmittedJobInterface[] {lowEarly, batchHigh, normalLate, highLate, normalEarly})
        {
            queue.add(job);
        }
        // Five adds and five takes, so take never blocks; a sixth take would wait forever.
        // highLate comes first despite the latest time (3000) because HIGH beats NORMAL and LOW.
        // normalEarly (1000) then beats normalLate (2000) on time at equal priority. lowEarly
        // follows. batchHigh comes last although it is HIGH and earliest (500), because batch
        // ranks after interactive.
        assertSame(highLate, queue.take());
        assertSame(normalEarly, queue.take());
        assertSame(normalLate, queue.take());
        assertSame(lowEarly, queue.take());
        assertSame(batchHigh, queue.take());
    }

    @Test
    public void roundRobinFindsAMatchingQueueBeforeTheMark()
    {
        JobManager jobManager = new JobManager();
        // Only this entry is given the resource set containing "r"; the entry for "b" gets null.
        ExecQueue withResource = new ExecQueue(jobManager, new JobExecQueueConfigEntry("SASApp", "a", null,
            JobExecQueueConfigEntry.WORKSPACE_SERVER_TYPE, false, 1, 2, Collections.singleton("r")));
        ExecQueue without = new ExecQueue(jobManager, new JobExecQueueConfigEntry("SASApp", "b", null,
            JobExecQueueConfigEntry.WORKSPACE_SERVER_TYPE, false, 1, 2, null));
        // The mark is set on the later queue in the list, so a policy that only searches forward
        // from the mark would miss withResource.
        without.setIsRoundRobinNext(true);
        assertSame(withResource, JobPolicies.ChooseExecQUsingRoundRobin.choose(Arrays.asList(withResource, without),
            Collections.singletonList("r")));
    }
}

package com.ralnoro.svcs.jobexecution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.svcs.authentication.helper.SpringSecurityContextFactory;
import com.ralnoro.svcs.jobexecution.client.CompletionCode;
import com.ralnoro.svcs.jobexecution.client.ExecutionState;
import com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface;
import com.ralnoro.svcs.jobexecution.client.JobResults;
import com.ralnoro.svcs.jobexecution.client.JobStatus;
import com.ralnoro.svcs.jobexecution.client.TaskResults;
import com.ralnoro.svcs.jobexecution.client.impl.Job;
import com.ralnoro.svcs.jobexecution.client.impl.SASTask;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The job execution service's jobs through the part's context on MariaDB, the metadata, sign-in and
 * compute stand-ins, signed in as the seed's user sasdemo.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:jobexecution-test-context.xml")
public class JobExecutionTest
{
    @Autowired
    private SpringSecurityContextFactory contexts;
    @Autowired
    private JobExecutionServiceInterface jobs;

    @Before
    public void signIn()
    {
        SecurityContextHolder.setContext(contexts.newSecurityContextWithLoginId("sasdemo", false));
    }

    @After
    public void signOut()
    {
        SecurityContextHolder.clearContext();
    }

    private static Job job(String name, String... code)
    {
        Job job = new Job(name, "test job");
        SASTask task = new SASTask("t1", "test task");
        task.setSASCode(Arrays.asList(code));
        task.getOutputParameters().add("x");
        job.addTask(task);
        return job;
    }

    /** J1, J4, J5: a code task runs; its status, output macro variables and log come back. */
    @Test
    public void runJobAndWait() throws Exception
    {
        String id = jobs.submitJobAndWait(job("j1", "%let x=5;", "%put value is &x;"));
        JobStatus status = jobs.getJobStatus(id);
        assertEquals(ExecutionState.COMPLETED, status.getExecutionState());
        assertEquals(CompletionCode.NORMAL, status.getStatusForTask("t1").getCompletionCode());
        JobResults results = jobs.getJobResults(id);
        TaskResults taskResults = results.getTaskResults().get(0);
        assertEquals("5", taskResults.getOutputParameters().get("x"));
        List<String> log = jobs.getSASLogLines(id, "t1", 1, 100);
        assertTrue(log.toString(), log.contains("value is 5"));
        assertTrue(jobs.getJobsInSystem().contains(id));
    }
}

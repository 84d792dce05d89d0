/*
 * Integration tests that drive the job execution service end to end through a Spring test context.
 * Each test submits jobs built from code or stored process tasks and checks their state,
 * completion codes, output parameters, logs and history. A user is signed in before each test and
 * the security context is cleared after it; supplierResubmitsOldJob signs in again after the
 * supplier runs. Most tests build their job with the job helper, and several poll with short
 * sleeps because some calls return before the work is done.
 */
package com.ralnoro.svcs.jobexecution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoro.svcs.authentication.helper.SpringSecurityContextFactory;
import com.ralnoro.svcs.jobexecution.client.CompletionCode;
import com.ralnoro.svcs.jobexecution.client.ExecutionState;
import com.ralnoro.svcs.jobexecution.client.JobExecutionServiceInterface;
import com.ralnoro.svcs.jobexecution.client.JobResults;
import com.ralnoro.svcs.jobexecution.client.JobStatus;
import com.ralnoro.svcs.jobexecution.client.TaskResults;
import com.ralnoro.svcs.jobexecution.client.impl.Job;
import com.ralnoro.svcs.jobexecution.client.impl.SASTask;

import com.ralnoro.stubs.Settings;
import com.ralnoro.svcs.jobexecution.client.JobDefinitionServiceInterface;
import com.ralnoro.svcs.jobexecution.client.JobException;
import com.ralnoro.svcs.jobexecution.client.JobInterface;
import com.ralnoro.svcs.jobexecution.client.JobRetrievalServiceInterface;
import com.ralnoro.svcs.jobexecution.client.SASTaskInterface;
import com.ralnoro.svcs.jobexecution.client.StoredProcessTaskInterface;
import com.ralnoro.svcs.jobexecution.client.JobExecutionType;
import com.ralnoro.svcs.jobexecution.client.JobQueryOptions;
import com.ralnoro.svcs.jobexecution.client.JobStatusPoller;
import com.ralnoro.svcs.jobexecution.client.TaskStatus;
import com.ralnoro.svcs.jobexecution.persistence.Task;
import com.ralnoro.svcs.jobexecution.impl.JobSupplierFactoryBean;
import com.ralnoro.svcs.jobexecution.persistence.JDBCImpl;
import com.ralnoro.svcs.saslog.client.types.LogLineItemList;
import com.ralnoro.svcs.scheduling.client.ServiceEvent;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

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
    @Autowired
    private JDBCImpl store;
    @Autowired
    private JobDefinitionServiceInterface definitions;
    @Autowired
    private JobRetrievalServiceInterface retrieval;
    @Autowired
    private JobSupplierFactoryBean jobSupplier;

    @Before
    public void signIn()
    {
        // Runs before every test, so each test starts with the same signed-in user whatever an
        // earlier test left behind.
        SecurityContextHolder.setContext(contexts.newSecurityContextWithLoginId("sasdemo", false));
    }

    @After
    public void signOut()
    {
        // Clearing keeps one test's context from leaking into the next test on the same thread.
        SecurityContextHolder.clearContext();
    }

    /**
     * Builds a one-task job whose code is the given lines and which declares x as an output
     * parameter, so tests can read x from the task results. The task is always named t1, the name
     * the log and status lookups use.
     */
    private static Job job(String name, String... code)
    {
        Job job = new Job(name, "test job");
        SASTask task = new SASTask("t1", "test task");
        task.setSASCode(Arrays.asList(code));
        // Adds straight to the live set returned by getOutputParameters.
        task.getOutputParameters().add("x");
        job.addTask(task);
        return job;
    }

    /** A code task runs; its status, output macro variables and log come back. */
    @Test
    public void runJobAndWait() throws Exception
    {
        // submitJobAndWait returns after the job has finished, so status and results are read at
        // once without polling.
        String id = jobs.submitJobAndWait(job("jrun", "%let x=5;", "%put value is &x;"));
        JobStatus status = jobs.getJobStatus(id);
        assertEquals(ExecutionState.COMPLETED, status.getExecutionState());
        assertEquals(CompletionCode.NORMAL, status.getStatusForTask("t1").getCompletionCode());
        JobResults results = jobs.getJobResults(id);
        TaskResults taskResults = results.getTaskResults().get(0);
        // The %let in the first line sets x to 5, and output parameter x carries that value back
        // as the string "5".
        assertEquals("5", taskResults.getOutputParameters().get("x"));
        List<String> log = jobs.getSASLogLines(id, "t1", 1, 100);
        assertTrue(log.toString(), log.contains("value is 5"));
        assertTrue(jobs.getJobsInSystem().contains(id));
    }

    /** A batch job found by its state, type and keywords (all of them, or any when ORed). */
    @Test
    public void queryJobsByOptions() throws Exception
    {
        Job job = job("jquery", "%let x=1;");
        job.setExecutionType(JobExecutionType.BATCH);
        job.addKeyword("k1");
        job.addKeyword("k2");
        String id = jobs.submitJob(job);
        // submitJob returns at once, so the poller waits for completion before the COMPLETED state
        // filter is used.
        new JobStatusPoller(jobs, id).waitForJobToComplete();

        JobQueryOptions options = new JobQueryOptions();
        options.setExecutionType(JobExecutionType.BATCH);
        options.setExecutionState(ExecutionState.COMPLETED);
        // The job matches while both k1 and k2 are required. Adding k3, which the job lacks,
        // excludes it until keywords are ORed; then any one match is enough.
        options.getKeywords().addAll(Arrays.asList("k1", "k2"));
        assertTrue(jobs.getJobsInSystem(options).contains(id));
        options.getKeywords().add("k3");
        assertFalse(jobs.getJobsInSystem(options).contains(id));
        options.setKeywordsORed(true);
        assertTrue(jobs.getJobsInSystem(options).contains(id));
        // Execution type still filters after ORing: the job was BATCH, so asking for IMMEDIATE
        // excludes it.
        options.setExecutionType(JobExecutionType.IMMEDIATE);
        assertFalse(jobs.getJobsInSystem(options).contains(id));

        assertEquals(1, jobs.getStatusForJobs(Collections.singletonList(id)).size());
        LogLineItemList segment = jobs.getSASLogSegment(id, "t1", 1, 1);
        assertEquals(1, segment.getItems().size());
        assertEquals(1, segment.getItems().get(0).getLineNumber());
        assertTrue(jobs.getServerNames().contains("SASApp"));
    }

    /** A scheduled job runs when triggered, by ID, by event and through the scheduler's job runner. */
    @Test
    public void triggerScheduledJob() throws Exception
    {
        Job job = job("jscheduled", "%let x=7;", "%put WARNING: seven;");
        job.setExecutionType(JobExecutionType.SCHEDULED);
        job.setNumHistoryRecordsForScheduledTasks(2);
        String id = jobs.submitJob(job);

        // Results are read right after this trigger, with no polling in between.
        jobs.triggerScheduledJob(id);
        assertEquals("7", jobs.getJobResults(id).getTaskResults().get(0).getOutputParameters().get("x"));

        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("jobid", id);
        attributes.put("runAs", "sasdemo");
        // The event carries the job ID and the user to run as in its attribute map, under the keys
        // jobid and runAs.
        jobs.triggerScheduledJob(new ServiceEvent(attributes));
        List<TaskStatus> history = jobs.getTaskStatusHistory(id, "t1", 0, 10);
        assertEquals(1, history.size());
        assertEquals(CompletionCode.NORMAL, history.get(0).getCompletionCode());
        List<TaskResults> resultsHistory = jobs.getTaskResultsHistory(id, "t1", 0, 10);
        assertEquals(1, resultsHistory.size());
        assertEquals("7", resultsHistory.get(0).getOutputParameters().get("x"));
        // The "%put WARNING:" line in the job's code is counted as one warning in the log summary.
        assertEquals(1, resultsHistory.get(0).getSASLogSummary().getSASWarnings().getItems().size());

        // The scheduler's job runner is driven through files. Writing name.job containing "--jobid
        // <id>" into the spool directory runs the job, and the runner answers with name.rc holding
        // the return code and name.out holding a report.
        File spool = new File(Settings.get("scheduler.spool.dir"));
        // The nanoTime suffix keeps the file names unique from one run to the next.
        String name = "test-" + System.nanoTime();
        Files.write(new File(spool, name + ".job").toPath(), ("--jobid " + id).getBytes(StandardCharsets.UTF_8));
        File rc = new File(spool, name + ".rc");
        // Polls every 100 ms for up to 300 tries, about 30 seconds, for the return code file; if
        // it never appears, the read below throws.
        for (int i = 0; i < 300 && !rc.exists(); i++)
        {
            Thread.sleep(100);
        }
        // The rc file must hold exactly "0", with no trailing newline.
        assertEquals("0", new String(Files.readAllBytes(rc.toPath()), StandardCharsets.UTF_8));
        String report = new String(Files.readAllBytes(new File(spool, name + ".out").toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("[name=jscheduled]"));
    }

    /** A task whose code fails: its return code comes back, the job still completes. */
    @Test
    public void failingCodeSetsReturnCode() throws Exception
    {
        // %abort abend 12 ends the code with return code 12, which comes back as output parameter
        // SYSRC even though only x was declared.
        String id = jobs.submitJobAndWait(job("jfail", "%abort abend 12;"));
        TaskResults results = jobs.getJobResults(id).getTaskResults().get(0);
        assertEquals("12", results.getOutputParameters().get("SYSRC"));
        assertTrue(jobs.getJobStatus(id).isCompleted());
    }

    /** A finished job cannot be cancelled; a released job is gone; unknown IDs fail. */
    @Test
    public void cancelAndReleaseJob() throws Exception
    {
        String id = jobs.submitJobAndWait(job("jrelease", "%let x=1;"));
        try
        {
            // Cancelling a job that has already finished must throw JobException.
            jobs.cancelJob(id);
            fail("cancelled a finished job");
        }
        catch (JobException expected)
        {
            // the job has completed
        }
        // Releasing removes the job, after which it is missing from the job list and a status call
        // throws JobException.
        jobs.releaseJob(id);
        assertFalse(jobs.getJobsInSystem().contains(id));
        try
        {
            jobs.getJobStatus(id);
            fail("status of a released job");
        }
        catch (JobException expected)
        {
            // no such job
        }
    }

    /** The queues are reconfigured and reloaded from the configuration, and administered over JMX. */
    @Test
    public void reloadQueues() throws Exception
    {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        // Looks up the queue configuration MBean by its name key in any domain; iterator().next()
        // throws if it is not registered.
        ObjectName name = server.queryNames(new ObjectName("*:name=jobQueueConfigMBean,*"), null).iterator().next();
        assertEquals(1000, server.getAttribute(name, "MaxLogLines"));
        CompositeData[] queues = (CompositeData[]) server.invoke(name, "getJobQueueConfigurations", new Object[0], new String[0]);
        assertEquals(3, queues.length);
        // Reloads first through JMX and then through the service, then reconfigures. A job run
        // afterwards must still return x.
        server.invoke(name, "reload", new Object[0], new String[0]);
        jobs.reloadQueues();
        jobs.reconfigure();
        assertEquals("5", jobs.getJobResults(jobs.submitJobAndWait(job("jreload", "%let x=5;")))
            .getTaskResults().get(0).getOutputParameters().get("x"));
    }

    /** The job supplier resubmits an immediate job left submitted for more than ten minutes. */
    @Test
    public void supplierResubmitsOldJob() throws Exception
    {
        // The job is written straight to the store without being submitted. It is an IMMEDIATE job
        // in SUBMITTED state, and its submitted time is 3600 * 1000 ms, one hour, in the past,
        // well beyond the ten-minute limit.
        com.ralnoro.svcs.jobexecution.persistence.Job old = new com.ralnoro.svcs.jobexecution.persistence.Job();
        // The nanoTime suffix makes the IDs unique, and the task's ID is the job ID plus "-t1".
        old.setId("old-" + System.nanoTime());
        old.setName("jold");
        old.setPriority("NORMAL");
        old.setExecutionState(ExecutionState.SUBMITTED.getState());
        old.setExecutionType(JobExecutionType.IMMEDIATE.getType());
        old.setClientPrincipal("sasdemo");
        old.setSubmittedTime(new Date(System.currentTimeMillis() - 3600 * 1000L));
        Task task = new Task();
        task.setJobId(old.getId());
        task.setId(old.getId() + "-t1");
        task.setName("t1");
        task.setType("SAS_CODE");
        task.setExecutionState(ExecutionState.SUBMITTED.getState());
        // UNAVAILABLE is the code the cancel test waits to leave, the code of a task with no
        // outcome yet.
        task.setCompletionCode(CompletionCode.UNAVAILABLE.getCompletionCodeValue());
        task.setSASCode(new String[] {"%let x=9;"});
        task.setResources(new String[0]);
        task.setOutputParameters(Collections.singletonList("x"));
        store.insertJob(old);
        store.insertTask(task);

        // Runs one pass of the supplier on this thread. The asserts below expect the job completed
        // with no polling, after signing in again.
        jobSupplier.run();
        signIn();
        assertTrue(jobs.getJobStatus(old.getId()).isCompleted());
        assertEquals("9", jobs.getJobResults(old.getId()).getTaskResults().get(0).getOutputParameters().get("x"));
    }

    /** Job and task definitions in metadata folders; a stored job runs by its path. */
    @Test
    public void jobDefinitionsInMetadata() throws Exception
    {
        // The nanoTime suffix gives each run a fresh folder, so the path checks and the final
        // emptiness check are not affected by earlier runs.
        String folder = "Shared Data/JES" + System.nanoTime();
        SASTask shared = new SASTask("shared", "a public task");
        shared.setSASCode(Arrays.asList("%let y=3;"));
        // The returned path is the folder followed by the task name.
        String taskPath = definitions.addTask(shared, folder);
        assertEquals(folder + "/shared", taskPath);
        SASTaskInterface publicTask = (SASTaskInterface) retrieval.newTaskFromDefinition(taskPath);
        assertEquals(Arrays.asList("%let y=3;"), publicTask.getSASCode());

        Job job = job("stored", "%let x=4;");
        job.addKeyword("nightly");
        // The job now holds two tasks, its own t1 and the public one, which the count of 2 below
        // checks after the round trip through metadata.
        job.addTask(publicTask);
        String jobPath = definitions.addJob(job, folder);
        assertEquals(Collections.singleton(jobPath), retrieval.getJobPathsForFolder(null, null, folder, false));
        assertTrue(retrieval.getJobPaths("stored", Collections.singleton("nightly")).contains(jobPath));
        // The public task is found in exactly one job, the one stored above.
        assertEquals(Collections.singleton(jobPath), definitions.getJobsContainingTask(taskPath));

        JobInterface stored = retrieval.newJobFromDefinition(jobPath);
        assertEquals(2, stored.getTasks().size());
        String id = jobs.submitNamedJobAndWait(jobPath);
        // The first task's results belong to t1, whose %let sets x to 4.
        assertEquals("4", jobs.getJobResults(id).getTaskResults().get(0).getOutputParameters().get("x"));

        // The job is removed before the task it references. Afterwards no task paths remain in the
        // folder.
        definitions.removeJob(jobPath);
        definitions.removeTask(taskPath);
        assertTrue(retrieval.getTaskPathsForFolder(null, null, folder, false).isEmpty());
    }

    /** A stored process task: the seed's stored process runs with a parameter. */
    @Test
    public void runStoredProcessTask() throws Exception
    {
        Job job = new Job("stp", "stored process job");
        // Builds the task from the stored process at that metadata path. With the parameter
        // name=World, its output parameter greeting must read "Hello World".
        StoredProcessTaskInterface task = retrieval.newTaskFromStoredProcessDefinition("/Shared Data/Hello");
        task.setParameter("name", "World");
        job.addTask(task);
        String id = jobs.submitJobAndWait(job);
        TaskStatus status = jobs.getJobStatus(id).getTaskStatus().get(0);
        // The task's exception, turned into text, is the failure message, so a failed run shows
        // its cause.
        assertEquals(String.valueOf(status.getException()), CompletionCode.NORMAL, status.getCompletionCode());
        assertEquals("Hello World", jobs.getJobResults(id).getTaskResults().get(0).getOutputParameters().get("greeting"));
        // The log is looked up under the task name Hello, not t1.
        assertTrue(jobs.getSASLogLines(id, "Hello", 1, 100).contains("Hello World"));
    }

    /** A running job is cancelled; its task ends CANCELED. */
    @Test
    public void cancelRunningJob() throws Exception
    {
        // The SQL step with sleep(2) keeps the task busy long enough to cancel it mid-run; x is
        // set only after that step.
        String id = jobs.submitJob(job("jcancel", "proc sql;", "select sleep(2) as s;", "quit;", "%let x=1;"));
        // Waits up to 50 × 100 ms, about 5 seconds, for the job to start running, then half a
        // second more so the code is under way.
        for (int i = 0; i < 50 && !jobs.getJobStatus(id).isRunning(); i++)
        {
            Thread.sleep(100);
        }
        Thread.sleep(500);
        jobs.cancelJob(id);
        // The job counts as completed at once, but the task's code may still be UNAVAILABLE, so it
        // is polled for up to about 5 seconds until it turns CANCELED.
        assertTrue(jobs.getJobStatus(id).isCompleted());
        TaskStatus task = jobs.getJobStatus(id).getStatusForTask("t1");
        for (int i = 0; i < 50 && CompletionCode.UNAVAILABLE == task.getCompletionCode(); i++)
        {
            Thread.sleep(100);
            task = jobs.getJobStatus(id).getStatusForTask("t1");
        }
        assertEquals(CompletionCode.CANCELED, task.getCompletionCode());
    }
}

/*
 * Stand-in for the client library of the distributed in-process scheduling server (scheduler.*).
 * The real client takes jobs from the scheduler's message broker; this one takes them from a spool
 * directory (setting scheduler.spool.dir, default <data.dir>/scheduler-spool): a file NAME.job holds
 * the job's command line; the runner's report goes to NAME.out and NAME.err, its exit code to
 * NAME.rc, and the job file is renamed NAME.done.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import com.ralnoro.scheduler.api.servers.ip.engine.ClientLogger;
import com.ralnoro.scheduler.api.servers.ip.engine.Job;
import com.ralnoro.stubs.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Hands the jobs found in the spool directory to a job runner, one at a time.
 */
public class JMSClientSupport implements Runnable {

    /* Milliseconds between two looks into the spool directory. */
    private static final long POLL_INTERVAL = 1000L;

    private final ClientLogger _logger;
    private final AbstractJobRunner _runner;
    private final DefaultLoadBalancer _loadBalancer;
    private final File _spool;

    public JMSClientSupport(Properties properties, ClientLogger logger, AbstractJobRunner runner,
                            DefaultLoadBalancer loadBalancer) {
        _logger = logger;
        _runner = runner;
        _loadBalancer = loadBalancer;
        _spool = new File(Settings.get("scheduler.spool.dir"));
        _spool.mkdirs();
        Thread thread = new Thread(this, "JMSClientSupport-" + runner.getName());
        thread.setDaemon(true);
        thread.start();
    }

    public void run() {
        int jobsInARow = 0;
        while (!Thread.currentThread().isInterrupted()) {
            File[] jobs = _spool.listFiles((dir, name) -> name.endsWith(".job"));
            if (null == jobs || 0 == jobs.length) {
                jobsInARow = 0;
                sleep(POLL_INTERVAL);
                continue;
            }
            Arrays.sort(jobs);
            for (File jobFile : jobs) {
                runJob(jobFile);
                sleep(_loadBalancer.getWait(++jobsInARow));
            }
        }
    }

    private void runJob(File jobFile) {
        String name = jobFile.getName().substring(0, jobFile.getName().length() - ".job".length());
        try {
            String command = new String(Files.readAllBytes(jobFile.toPath()), StandardCharsets.UTF_8).trim();
            if (!jobFile.renameTo(new File(_spool, name + ".done"))) {
                return;
            }
            int returnCode;
            try (PrintStream out = new PrintStream(new FileOutputStream(new File(_spool, name + ".out")), true, "UTF-8");
                 PrintStream err = new PrintStream(new FileOutputStream(new File(_spool, name + ".err")), true, "UTF-8")) {
                try {
                    returnCode = _runner.runJob(new Job(command), name, out, err);
                } catch (InterruptedException e) {
                    err.println(e.getMessage());
                    returnCode = -1;
                }
            }
            Files.write(new File(_spool, name + ".rc").toPath(), String.valueOf(returnCode).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            _logger.logMessage(Level.SEVERE, e);
        }
    }

    private static void sleep(long millis) {
        if (0 < millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}

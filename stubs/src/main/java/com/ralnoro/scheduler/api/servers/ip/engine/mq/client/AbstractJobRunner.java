/*
 * Stand-in for the client library of the distributed in-process scheduling server (scheduler.*):
 * the plug-in that runs the jobs the scheduler hands out.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

import com.ralnoro.scheduler.api.servers.ip.engine.Job;

import java.io.PrintStream;
import java.util.List;

/**
 * Runs the scheduler's jobs of some applications.
 */
public abstract class AbstractJobRunner {

    public abstract String getName();

    /** The applications whose jobs this runner runs. */
    public abstract List<String> getApplicationIDs();

    /**
     * Runs a job, writing its report to the output and error streams; returns the exit code.
     */
    public abstract int runJob(Job job, String rendezvousID, PrintStream outputStream, PrintStream errorStream)
        throws InterruptedException;

    /** Stops the job of the rendezvous ID. */
    public abstract void killJob(String rendezvousID, boolean force);
}

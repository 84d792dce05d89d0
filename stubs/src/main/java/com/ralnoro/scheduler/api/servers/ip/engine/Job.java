/*
 * Stand-in for the client library of the distributed in-process scheduling server (scheduler.*):
 * a job the scheduler hands to a job runner.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

/**
 * A scheduled job: the command line the runner is given.
 */
public class Job {

    private final String _command;

    public Job(String command) {
        _command = command;
    }

    public String getCommand() {
        return _command;
    }
}

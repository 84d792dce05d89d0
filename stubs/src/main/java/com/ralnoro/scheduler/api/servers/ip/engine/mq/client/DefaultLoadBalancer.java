/*
 * Stand-in for the client library of the distributed in-process scheduling server (scheduler.*):
 * how many jobs a client takes and how long it waits between them.
 */
package com.ralnoro.scheduler.api.servers.ip.engine.mq.client;

/**
 * Paces the jobs a client runs (one at a time here, so maxJobs is not read): after jobCountBeforeWait
 * jobs in a row it waits, from baseWait doubling up to maxWait milliseconds.
 */
public class DefaultLoadBalancer {

    private final long _baseWait;
    private final long _maxWait;
    private final int _jobCountBeforeWait;

    public DefaultLoadBalancer(int maxJobs, long baseWait, long maxWait, int jobCountBeforeWait) {
        _baseWait = baseWait;
        _maxWait = maxWait;
        _jobCountBeforeWait = jobCountBeforeWait;
    }

    /**
     * Returns how long to wait after the given number of jobs taken in a row.
     */
    public long getWait(int jobsInARow) {
        if (jobsInARow < _jobCountBeforeWait) {
            return 0L;
        }
        long wait = _baseWait;
        for (int i = _jobCountBeforeWait; i < jobsInARow && wait < _maxWait; i++) {
            wait *= 2;
        }
        return Math.min(wait, _maxWait);
    }
}

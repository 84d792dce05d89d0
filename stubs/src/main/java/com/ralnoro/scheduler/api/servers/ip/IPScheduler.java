/*
 * Stand-in for the client library of the distributed in-process scheduling server (scheduler.*).
 */
package com.ralnoro.scheduler.api.servers.ip;

/**
 * Names of the scheduler's applications.
 */
public final class IPScheduler {

    private IPScheduler() {
    }

    /**
     * Returns the identifier of an application of a product, "IP-<product>-<application>".
     */
    public static String getApplicationID(int product, int application) {
        return "IP-" + product + '-' + application;
    }
}

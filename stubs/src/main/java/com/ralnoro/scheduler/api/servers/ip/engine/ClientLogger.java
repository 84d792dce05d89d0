/*
 * Stand-in for the client library of the distributed in-process scheduling server (scheduler.*):
 * where the client library logs.
 */
package com.ralnoro.scheduler.api.servers.ip.engine;

import java.util.logging.Level;

/**
 * Logs messages of the scheduler's client library.
 */
public interface ClientLogger {

    void logMessage(Level level, Throwable exception);

    void logMessage(Level level, String message);
}

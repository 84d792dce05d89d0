/*
 * Stand-in for the platform's handler of uncaught exceptions: logs the exception and, when asked,
 * ends the process with a non-zero exit code.
 */
package com.ralnoro.services.util;

import org.apache.log4j.Logger;

public class UncaughtRuntimeExceptionHandler implements Thread.UncaughtExceptionHandler
{
    private static final Logger LOG = Logger.getLogger(UncaughtRuntimeExceptionHandler.class);

    private final boolean exit;

    public UncaughtRuntimeExceptionHandler(boolean exit)
    {
        this.exit = exit;
    }

    public void uncaughtException(Thread thread, Throwable e)
    {
        LOG.fatal("Uncaught exception in thread " + thread.getName(), e);
        if (exit)
            Runtime.getRuntime().halt(1);
    }
}

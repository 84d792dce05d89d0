/*
 * Stand-in for the log service (svcs.saslog): its exception.
 */
package com.ralnoro.svcs.saslog;

/**
 * Thrown when a log or listing cannot be read or stored.
 */
public class SASLogException extends Exception {

    private static final long serialVersionUID = 1L;

    public SASLogException(String message) {
        super(message);
    }

    public SASLogException(Throwable cause) {
        super(cause);
    }

    public SASLogException(String message, Throwable cause) {
        super(message, cause);
    }
}

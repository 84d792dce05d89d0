/*
 * Stand-in for the stored process service (services.storedprocess): an error of a run.
 */
package com.ralnoro.services.storedprocess;

/**
 * An error reported by a stored process run.
 */
public class ExecutionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExecutionException(String message) {
        super(message);
    }

    public ExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Stand-in for the compute server client fault IllegalArgumentExceptionHolder: a call with an argument the compute server refuses.
 */
package com.ralnoro.svcs.workspace.client;

public class IllegalArgumentExceptionHolder extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public IllegalArgumentExceptionHolder(String message) {
        super(message);
    }

    public IllegalArgumentExceptionHolder(String message, Throwable cause) {
        super(message, cause);
    }
}

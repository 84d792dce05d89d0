/*
 * Stand-in for the compute server client fault GeneralServiceExceptionHolder: a call the compute server could not carry out.
 */
package com.ralnoro.svcs.workspace.client;

public class GeneralServiceExceptionHolder extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public GeneralServiceExceptionHolder(String message) {
        super(message);
    }

    public GeneralServiceExceptionHolder(String message, Throwable cause) {
        super(message, cause);
    }
}

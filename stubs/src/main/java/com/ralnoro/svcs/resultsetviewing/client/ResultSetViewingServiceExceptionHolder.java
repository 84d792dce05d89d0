/*
 * Stand-in for the compute server client fault ResultSetViewingServiceExceptionHolder: a result set that cannot be read.
 */
package com.ralnoro.svcs.resultsetviewing.client;

public class ResultSetViewingServiceExceptionHolder extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ResultSetViewingServiceExceptionHolder(String message) {
        super(message);
    }

    public ResultSetViewingServiceExceptionHolder(String message, Throwable cause) {
        super(message, cause);
    }
}

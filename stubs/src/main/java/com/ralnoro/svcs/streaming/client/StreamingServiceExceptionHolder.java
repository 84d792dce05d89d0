/*
 * Stand-in for the compute server client fault StreamingServiceExceptionHolder: a stream that cannot be read or written.
 */
package com.ralnoro.svcs.streaming.client;

public class StreamingServiceExceptionHolder extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public StreamingServiceExceptionHolder(String message) {
        super(message);
    }

    public StreamingServiceExceptionHolder(String message, Throwable cause) {
        super(message, cause);
    }
}

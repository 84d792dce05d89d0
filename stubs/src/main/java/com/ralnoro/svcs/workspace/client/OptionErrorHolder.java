/*
 * Stand-in for the compute server client fault OptionErrorHolder: an option the compute server does not know.
 */
package com.ralnoro.svcs.workspace.client;

public class OptionErrorHolder extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public OptionErrorHolder(String message) {
        super(message);
    }

    public OptionErrorHolder(String message, Throwable cause) {
        super(message, cause);
    }
}

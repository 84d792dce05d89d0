package com.ralnoro.svcs.identity.client;

/**
 * The operation is not allowed on this object.
 */
public class IllegalOperationException extends IdentityRuntimeException {

    private static final long serialVersionUID = 1L;

    public IllegalOperationException(String message, int code) {
        // Carries a code but never a cause.
        super(message, code, null);
    }
}

package com.ralnoro.svcs.identity.client;

/**
 * The request breaks a rule of its values.
 */
public class InvalidRequestException extends IdentityRuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidRequestException(String message, int code) {
        // Takes the code as given and never a cause.
        super(message, code, null);
    }
}

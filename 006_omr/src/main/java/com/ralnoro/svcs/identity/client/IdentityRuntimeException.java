package com.ralnoro.svcs.identity.client;

/**
 * Failure of an identity operation, with a numeric code (0 when there is none).
 */
public class IdentityRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * 0 means no code. The subclasses that carry an identity kind and id always pass 0.
     */
    private final int code;

    public IdentityRuntimeException(String message, int code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

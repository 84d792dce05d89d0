/*
 * Pairs a checked clone failure with a reason that callers can branch on; the second constructor
 * also keeps the underlying cause.
 */
package com.ralnoro.svcs.authentication.client;

/**
 * A session could not be cloned; the reason tells why.
 */
public class CloneFailureException extends Exception
{
    private static final long serialVersionUID = 1L;

    /** Why a clone failed. */
    public enum CloneFailureReason
    {
        Unknown, InvalidCredentials, LogonManagerNotFound, LogonServerError
    }

    /**
     * Fixed at construction; nothing here rejects a null reason.
     */
    private final CloneFailureReason reason;

    public CloneFailureException(String message, CloneFailureReason reason)
    {
        super(message);
        this.reason = reason;
    }

    public CloneFailureException(String message, Throwable cause, CloneFailureReason reason)
    {
        super(message, cause);
        this.reason = reason;
    }

    public CloneFailureReason getReason()
    {
        return reason;
    }
}

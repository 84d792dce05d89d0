/*
 * Stand-in for the sign-in client's logon failure; the status tells what the sign-in server answered.
 */
package com.ralnoro.svcs.security.authentication.client;

public class LogonFailureException extends Exception
{
    private static final long serialVersionUID = 1L;

    /** What the sign-in server answered. */
    public enum Status
    {
        BAD_REQUEST, NOT_FOUND, SERVER_ERROR, UNKNOWN
    }

    private final Status status;

    public LogonFailureException(String message, Status status)
    {
        super(message);
        this.status = status;
    }

    public LogonFailureException(String message, Throwable cause)
    {
        super(message, cause);
        this.status = Status.UNKNOWN;
    }

    public Status getStatus()
    {
        return status;
    }
}

package com.ralnoro.svcs.metadata.mgmt.client;

/**
 * Stand-in for the repository-management service's operation outcome.
 */
public class Operation
{
    /** Outcome of an operation. */
    public enum Status
    {
        SUCCESS, ERROR
    }
}

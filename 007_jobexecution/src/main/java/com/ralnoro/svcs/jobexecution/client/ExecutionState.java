package com.ralnoro.svcs.jobexecution.client;

/**
 * execution state of the job execution service; its name is the form persisted in the database.
 */
public enum ExecutionState {
    /**
     * JobStatus starts every job at SUBMITTED.
     */
    SUBMITTED,
    QUEUED,
    RUNNING,
    COMPLETED;

    public String getState() {
        return name();
    }

    /**
     * Returns the constant for a persisted value, or null if there is none.
     */
    public static ExecutionState fromValue(String value) {
        // The match is exact and case sensitive. A null or unknown value gives null, unlike
        // valueOf, which throws.
        for (ExecutionState item : values()) {
            if (item.name().equals(value)) {
                return item;
            }
        }
        return null;
    }
}

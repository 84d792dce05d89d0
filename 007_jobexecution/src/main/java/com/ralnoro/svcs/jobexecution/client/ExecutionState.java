package com.ralnoro.svcs.jobexecution.client;

/**
 * execution state of the job execution service; the value is the form persisted in the database.
 */
public enum ExecutionState {
    SUBMITTED("SUBMITTED"),
    QUEUED("QUEUED"),
    RUNNING("RUNNING"),
    COMPLETED("COMPLETED");

    private final String _value;

    private ExecutionState(String value) {
        _value = value;
    }

    public String getState() {
        return _value;
    }

    /**
     * Returns the constant for a persisted value, or null if there is none.
     */
    public static ExecutionState fromValue(String value) {
        for (ExecutionState item : values()) {
            if (item._value.equals(value)) {
                return item;
            }
        }
        return null;
    }
}

package com.ralnoro.svcs.jobexecution.client;

/**
 * job priority type of the job execution service; the value is the form persisted in the database.
 */
public enum JobPriorityType {
    LOW("LOW"),
    NORMAL("NORMAL"),
    HIGH("HIGH");

    private final String _value;

    private JobPriorityType(String value) {
        _value = value;
    }

    public String getPriority() {
        return _value;
    }

    /**
     * Returns the constant for a persisted value, or null if there is none.
     */
    public static JobPriorityType fromValue(String value) {
        for (JobPriorityType item : values()) {
            if (item._value.equals(value)) {
                return item;
            }
        }
        return null;
    }
}

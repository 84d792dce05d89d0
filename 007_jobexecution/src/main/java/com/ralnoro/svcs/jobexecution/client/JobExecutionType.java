package com.ralnoro.svcs.jobexecution.client;

/**
 * job execution type of the job execution service; the value is the form persisted in the database.
 */
public enum JobExecutionType {
    IMMEDIATE("IMMEDIATE"),
    BATCH("BATCH"),
    SCHEDULED("SCHEDULED");

    private final String _value;

    private JobExecutionType(String value) {
        _value = value;
    }

    public String getType() {
        return _value;
    }

    /**
     * Returns the constant for a persisted value, or null if there is none.
     */
    public static JobExecutionType fromValue(String value) {
        for (JobExecutionType item : values()) {
            if (item._value.equals(value)) {
                return item;
            }
        }
        return null;
    }
}

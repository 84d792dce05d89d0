package com.ralnoro.svcs.jobexecution.client;

/**
 * task type of the job execution service; the value is the form persisted in the database.
 */
public enum TaskType {
    SAS_CODE("SAS_CODE"),
    STORED_PROCESS("STORED_PROCESS");

    private final String _value;

    private TaskType(String value) {
        _value = value;
    }

    public String getType() {
        return _value;
    }

    /**
     * Returns the constant for a persisted value, or null if there is none.
     */
    public static TaskType fromValue(String value) {
        for (TaskType item : values()) {
            if (item._value.equals(value)) {
                return item;
            }
        }
        return null;
    }
}

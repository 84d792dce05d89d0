package com.ralnoro.svcs.jobexecution.client;

/**
 * task type of the job execution service; its name is the form persisted in the database.
 */
public enum TaskType {
    SAS_CODE,
    STORED_PROCESS;

    /**
     * This is the constant's own name, the form persisted in the database, for example "SAS_CODE".
     */
    public String getType() {
        return name();
    }

    /**
     * Returns the constant for a persisted value, or null if there is none.
     */
    public static TaskType fromValue(String value) {
        // The match is exact and case-sensitive. A null or unknown value gives null, where valueOf
        // would throw.
        for (TaskType item : values()) {
            if (item.name().equals(value)) {
                return item;
            }
        }
        return null;
    }
}

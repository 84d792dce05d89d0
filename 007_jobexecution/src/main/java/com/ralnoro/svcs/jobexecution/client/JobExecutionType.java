package com.ralnoro.svcs.jobexecution.client;

/**
 * job execution type of the job execution service; its name is the form persisted in the database.
 */
public enum JobExecutionType {
    IMMEDIATE,
    BATCH,
    SCHEDULED;

    public String getType() {
        return name();
    }

    /**
     * Returns the constant for a persisted value, or null if there is none.
     */
    public static JobExecutionType fromValue(String value) {
        // The match is exact and case sensitive. A null or unknown value gives null instead of the
        // exception valueOf would throw.
        for (JobExecutionType item : values()) {
            if (item.name().equals(value)) {
                return item;
            }
        }
        return null;
    }
}

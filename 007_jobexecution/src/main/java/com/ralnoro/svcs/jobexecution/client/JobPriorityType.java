package com.ralnoro.svcs.jobexecution.client;

/**
 * job priority type of the job execution service; its name is the form persisted in the database.
 */
public enum JobPriorityType {
    LOW,
    NORMAL,
    HIGH;

    public String getPriority() {
        return name();
    }

    /**
     * Returns the constant for a persisted value, or null if there is none.
     */
    public static JobPriorityType fromValue(String value) {
        // The match is exact and case sensitive. A null or unknown value gives null, so callers
        // must check it.
        for (JobPriorityType item : values()) {
            if (item.name().equals(value)) {
                return item;
            }
        }
        return null;
    }
}

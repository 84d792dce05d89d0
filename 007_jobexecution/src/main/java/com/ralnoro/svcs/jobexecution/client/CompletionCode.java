package com.ralnoro.svcs.jobexecution.client;

/**
 * completion code of the job execution service; its name is the form persisted in the database.
 */
public enum CompletionCode {
    NORMAL,
    UNAVAILABLE,
    EXCEPTION,
    CANCELED,
    TIMEOUT;

    public String getCompletionCodeValue() {
        return name();
    }

    /**
     * Returns the constant for a persisted value, or null if there is none.
     */
    public static CompletionCode fromValue(String value) {
        // The match is exact and case sensitive. A null or unknown value gives null rather than an
        // exception, so callers must check the result.
        for (CompletionCode item : values()) {
            if (item.name().equals(value)) {
                return item;
            }
        }
        return null;
    }
}

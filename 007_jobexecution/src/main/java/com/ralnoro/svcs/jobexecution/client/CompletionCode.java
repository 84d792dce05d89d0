package com.ralnoro.svcs.jobexecution.client;

/**
 * completion code of the job execution service; the value is the form persisted in the database.
 */
public enum CompletionCode {
    NORMAL("NORMAL"),
    UNAVAILABLE("UNAVAILABLE"),
    EXCEPTION("EXCEPTION"),
    CANCELED("CANCELED"),
    TIMEOUT("TIMEOUT");

    private final String _value;

    private CompletionCode(String value) {
        _value = value;
    }

    public String getCompletionCodeValue() {
        return _value;
    }

    /**
     * Returns the constant for a persisted value, or null if there is none.
     */
    public static CompletionCode fromValue(String value) {
        for (CompletionCode item : values()) {
            if (item._value.equals(value)) {
                return item;
            }
        }
        return null;
    }
}

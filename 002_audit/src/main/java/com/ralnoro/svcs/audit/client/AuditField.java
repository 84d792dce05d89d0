package com.ralnoro.svcs.audit.client;

/**
 * Audit fields a search can be sorted on, with their columns.
 */
public enum AuditField {
    /**
     * The string, not the constant name, is the column: User sorts by USER_ID.
     */
    Timestamp("AUDIT_TIMESTAMP"),
    User("USER_ID"),
    ObjectId("OBJECT_ID");

    private final String column;

    private AuditField(String column) {
        this.column = column;
    }

    /**
     * @return the column of the field in the audit table.
     */
    public String getColumn() {
        return column;
    }
}

package com.ralnoro.svcs.audit.client;

/**
 * Actions the audit service reports on; the ordinal of each is its action type identifier
 * (SAS_TYPE_ACTION.ID) and its name the action type name.
 */
public enum AuditableAction {
    /**
     * Inserting or reordering constants shifts the ordinals, and they must keep matching the
     * stored IDs.
     */
    LOGIN,
    LOGOUT,
    SEND_EMAIL
}

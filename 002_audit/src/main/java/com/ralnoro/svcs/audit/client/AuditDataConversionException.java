package com.ralnoro.svcs.audit.client;

/**
 * Thrown when an audit's action or object type name has no identifier.
 */
public class AuditDataConversionException extends RuntimeException {

    /**
     * Unchecked, so callers of the audit methods need not declare it.
     */
    private static final long serialVersionUID = 1L;

    public AuditDataConversionException(String message) {
        super(message);
    }
}

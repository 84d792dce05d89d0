package com.ralnoro.svcs.audit.impl;

import com.ralnoro.svcs.audit.client.Audit;

/**
 * Represents the service for logging audit records.
 */
public interface AuditLoggerInterface {

    /**
     * Log an individual audit record.
     * 
     * @param audit the audit to log
     */
    void log( final Audit audit );
    
}

package com.ralnoro.svcs.audit.impl;

import com.ralnoro.svcs.audit.client.Audit;
import com.ralnoro.svcs.audit.client.AuditRecorderInterface;

import java.util.List;
import java.util.Set;

/**
 * Simple implementation.
 */
public class SimpleAuditService implements AuditRecorderInterface {

    /**
     * Defaults to log4j-based logging unless a custom logger is wired in.
     */
    private AuditLoggerInterface auditLogger = new DefaultAuditLogger();

    /**
     * To be used in the case of wiring of a custom implementation.
     * @param auditLogger the audit logger to set.
     */
    public void setAuditLogger( final AuditLoggerInterface auditLogger ) {
        this.auditLogger = auditLogger;
    }

    /**
     * @see AuditRecorderInterface
     */
    @Override
    public long log( final Audit audit) {
        auditLogger.log(audit);
        // Always returns 0, whether or not anything was logged.
        return 0;
    }

    /**
     * Logs each audit in the list.
     */
    @Deprecated
    public int log( final List<Audit> audits) {
        // A null element reaches the logger, and DefaultAuditLogger rejects it with
        // IllegalArgumentException, leaving earlier elements already logged.
        for (  final Audit audit: audits ) {
            auditLogger.log(audit);
        }
        return 0;
    }

    /**
     * @see AuditRecorderInterface
     */
    @Override
    public int log( final Set<Audit> audits) {
        for ( final Audit audit: audits) {
            auditLogger.log(audit);
        }
        return 0;
    }

    @Override
    public void archive() {
        // Always throws; AuditArchivalJob must not be wired to this recorder.
        throw new UnsupportedOperationException("Archival of audits is not supported for the simple implementation...");
    }
}

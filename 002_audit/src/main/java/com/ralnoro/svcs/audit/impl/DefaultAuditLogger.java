/*
 * Writes each audit record as one info-level message on the shared audit log category. log rejects
 * a null record, then convertRecord flattens the record's fields, its action executor and its
 * audit entries into comma-separated name=value text.
 */
package com.ralnoro.svcs.audit.impl;

import com.ralnoro.svcs.audit.client.ActionExecutor;
import com.ralnoro.svcs.audit.client.Audit;
import com.ralnoro.svcs.audit.client.AuditEntry;

import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Default implementation of the audit logger.
 */
public class DefaultAuditLogger implements AuditLoggerInterface {

    /**
     * Uses the named category "com.ralnoro.svcs.audit" rather than this class, so audit output can be
     * routed separately from the service's own logging.
     */
    private static final Logger LOGGER = Logger.getLogger("com.ralnoro.svcs.audit");

    @Override
    public void log(final Audit audit) {
        // Null is rejected before formatting, because convertRecord calls getters on the record
        // and would otherwise fail with a NullPointerException.
        if (null == audit) {
            throw new IllegalArgumentException("Audit object must not be null.");
        }
        LOGGER.info("Audit record: " + convertRecord(audit));
    }

    /**
     * Record the state of the <code>Audit</code> object as a string.
     */
    private String convertRecord(final Audit audit) {
        // The 512 is only the initial capacity, and the builder grows past it when the fields are
        // longer.
        final int stringLength = 512;
        final StringBuilder builder = new StringBuilder(stringLength).append("objectId=").append(audit.getObjectId()).append(',').append("objectType=").append(audit.getObjectType())
                .append(',').append("action=").append(audit.getActionType()).append(',').append("user=").append(audit.getUserId()).append(',').append("session=").append(audit.getSessionId())
                .append(',').append("time=").append(audit.getTimestamp()).append(',').append("transaction=").append(audit.getTransactionId()).append(',').append("correlationId=")
                .append(audit.getCorrelationId()).append(',').append("auditInfo=").append(audit.getAuditInfo()).append(',').append("executors=[");
        final ActionExecutor actionExecutor = audit.getActionExecutor();
        // The single executor is written inside the brackets, and a null executor appears as the
        // text null.
        builder.append(actionExecutor).append("],").append("entries=[");

        final Iterator<AuditEntry> it = audit.getAuditEntries().iterator();
        while (it.hasNext()) {
            final AuditEntry ae = it.next();
            builder.append(ae);
            // A comma goes only between entries, so two entries give "entries=[a,b]" and an empty
            // set gives "entries=[]".
            if (it.hasNext()) {
                builder.append(',');
            }
        }
        builder.append(']');
        return builder.toString();
    }

}

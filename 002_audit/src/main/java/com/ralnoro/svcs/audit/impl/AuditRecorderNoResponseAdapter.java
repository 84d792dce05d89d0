package com.ralnoro.svcs.audit.impl;

import com.ralnoro.svcs.audit.client.Audit;
import com.ralnoro.svcs.audit.client.AuditRecorderInterface;

import java.util.Set;

/**
 * This class wraps an <code>AuditRecorderInterface</code> instance and ignores
 * any return value.
 */
public class AuditRecorderNoResponseAdapter {

    /**
     * Stays null after the no-argument constructor until setAuditRecorder is called; every
     * delegating method throws NullPointerException before then.
     */
    private AuditRecorderInterface _auditRecorder;

    /**
     * Default constructor requiring the <code>setAuditRecorder()</code> to be
     * invoked in order to initialize any instances of this adapter.
     */
    public AuditRecorderNoResponseAdapter() {
    }

    /**
     * Calls the final setter, so a subclass cannot override what the constructor invokes.
     */
    public AuditRecorderNoResponseAdapter(final AuditRecorderInterface auditRecorder ) {
        setAuditRecorder(auditRecorder);
    }

    /**
     * Set the audit recorder to be adapted.
     * @param auditRecorder an implementation of an audit recorder
     */
    public final void setAuditRecorder(AuditRecorderInterface auditRecorder)
    {
        this._auditRecorder = auditRecorder;
    }

    public AuditRecorderInterface getAuditRecorder() {
        return _auditRecorder;
    }

    /**
     * @see AuditRecorderInterface#log(Audit)
     */
    public void log(final Audit audit) {
        // The recorder's return value is dropped, so callers can treat log and archive as void.
        _auditRecorder.log(audit);
    }

    /**
     * @see AuditRecorderInterface#log(Set)
     */
    public void log(final Set<Audit> audits) {
        _auditRecorder.log(audits);
    }

    /**
     * @see AuditRecorderInterface#archive()
     */
    public void archive() {
        _auditRecorder.archive();
    }

}

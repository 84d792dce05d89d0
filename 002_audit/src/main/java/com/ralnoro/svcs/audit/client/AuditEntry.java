/*
 * A serializable name and value pair belonging to one audit, linked to it by auditId.
 */
package com.ralnoro.svcs.audit.client;

import java.io.Serializable;

/**
 * One property of an audited action and its new value.
 */
public class AuditEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Zero after construction; Audit.setId fills it for the entries its audit holds at that
     * moment.
     */
    private long auditId;
    private String propertyName;
    private String newValue;

    /**
     * Leaves name and value null, for code that fills the entry through setters.
     */
    public AuditEntry() {
    }

    public AuditEntry(String propertyName, String newValue) {
        this.propertyName = propertyName;
        this.newValue = newValue;
    }

    public long getAuditId() {
        return auditId;
    }

    public void setAuditId(long auditId) {
        this.auditId = auditId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }
}

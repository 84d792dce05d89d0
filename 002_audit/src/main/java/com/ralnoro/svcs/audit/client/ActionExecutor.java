/*
 * A serializable bean naming the program behind an audit, linked to that audit through auditId.
 */
package com.ralnoro.svcs.audit.client;

import java.io.Serializable;

/**
 * The program (name, type and version) that performed an audited action.
 */
public class ActionExecutor implements Serializable {

    /**
     * Changing it stops previously serialized executors from deserializing.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Kept apart from the audit's own id: Audit.setId copies the id into the entries only, so this
     * field is set on its own.
     */
    private long auditId;
    private String executorName;
    private String executorType;
    private String executorVersion;

    public long getAuditId() {
        return auditId;
    }

    public void setAuditId(long auditId) {
        this.auditId = auditId;
    }

    public String getExecutorName() {
        return executorName;
    }

    public void setExecutorName(String executorName) {
        this.executorName = executorName;
    }

    public String getExecutorType() {
        return executorType;
    }

    public void setExecutorType(String executorType) {
        this.executorType = executorType;
    }

    public String getExecutorVersion() {
        return executorVersion;
    }

    public void setExecutorVersion(String executorVersion) {
        this.executorVersion = executorVersion;
    }
}

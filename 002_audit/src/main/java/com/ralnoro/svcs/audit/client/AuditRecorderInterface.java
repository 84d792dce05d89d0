package com.ralnoro.svcs.audit.client;

import java.util.Set;

/**
 * Records audits and archives old ones.
 */
public interface AuditRecorderInterface {

    /**
     * @param audit the audit to record.
     * @return the identifier of the recorded audit.
     */
    long log(Audit audit);

    /**
     * @param audits the audits to record.
     * @return the number of audits recorded.
     */
    int log(Set<Audit> audits);

    /**
     * Moves the audits that the archive rules select to the archive.
     */
    void archive();
}

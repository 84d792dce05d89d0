package com.ralnoro.svcs.audit.impl;

import com.ralnoro.svcs.audit.client.AuditRecorderInterface;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * An implementation that uses Spring to schedule audit archival activities.
 */
public class AuditArchivalJob {

    /**
     * Archival is delegated entirely to the injected recorder; the job holds no state of its own.
     */
    private AuditRecorderInterface recorder;

    @Autowired
    public void setRecorder(AuditRecorderInterface recorder) {
        this.recorder = recorder;
    }

    /**
     * Performs an archive of audit records based on the expression used for the
     * <code>@Scheduled</code> annotation. This method also is invoked at
     * startup.
     */
    @PostConstruct
    @Scheduled( cron = "@{sas.audit.archive.cron:0 0 0 ? * SUN}" )
    public void archiveAuditRecords() {
        // With @PostConstruct this also runs once during bean initialization, so a recorder whose
        // archive throws, like SimpleAuditService, fails startup.
        recorder.archive();
    }

}

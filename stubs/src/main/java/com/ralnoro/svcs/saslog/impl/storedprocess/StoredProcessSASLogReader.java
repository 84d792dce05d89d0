/*
 * Stand-in for the log service's reader of a stored process execution (svcs.saslog).
 */
package com.ralnoro.svcs.saslog.impl.storedprocess;

import com.ralnoro.services.storedprocess.Execution2Interface;
import com.ralnoro.svcs.saslog.client.types.SASLogSummary;
import com.ralnoro.svcs.saslog.impl.AbstractSASLogReader;

/**
 * Reads the log and listing of a stored process execution.
 */
public class StoredProcessSASLogReader extends AbstractSASLogReader {

    private final Execution2Interface _execution;

    public StoredProcessSASLogReader(SASLogSummary summary, Execution2Interface execution, String name) {
        super(summary, name);
        _execution = execution;
    }

    protected String[] nextLogLines(int numLines, int[] lineTypes) throws Exception {
        return _execution.flushLogLines(numLines, lineTypes);
    }

    protected String[] nextListingLines(int numLines) throws Exception {
        return _execution.flushListLines(numLines);
    }
}

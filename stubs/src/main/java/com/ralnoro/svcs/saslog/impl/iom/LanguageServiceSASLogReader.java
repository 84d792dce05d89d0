/*
 * Stand-in for the log service's reader of a workspace language service (svcs.saslog).
 */
package com.ralnoro.svcs.saslog.impl.iom;

import com.ralnoro.iom.SAS.ILanguageService;
import com.ralnoro.svcs.saslog.client.types.SASLogSummary;
import com.ralnoro.svcs.saslog.impl.AbstractSASLogReader;

/**
 * Reads the log and listing of code run on a workspace language service.
 */
public class LanguageServiceSASLogReader extends AbstractSASLogReader {

    private final ILanguageService _languageService;

    public LanguageServiceSASLogReader(SASLogSummary summary, ILanguageService languageService, String name) {
        super(summary, name);
        _languageService = languageService;
    }

    protected String[] nextLogLines(int numLines, int[] lineTypes) throws Exception {
        return _languageService.FlushLogLines(numLines, lineTypes);
    }

    protected String[] nextListingLines(int numLines) throws Exception {
        return _languageService.FlushListLines(numLines);
    }
}

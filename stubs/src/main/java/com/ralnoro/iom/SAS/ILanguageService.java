/*
 * Stand-in for the IOM language service of the compute server: submits code lines and hands out
 * the log and listing lines they wrote.
 */
package com.ralnoro.iom.SAS;

import com.ralnoro.iom.SASIOMDefs.GenericError;

/**
 * Runs code on a workspace.
 */
public interface ILanguageService {

    /** Log line types returned by FlushLogLines. */
    int LINE_TYPE_NORMAL = 0;
    int LINE_TYPE_SOURCE = 1;
    int LINE_TYPE_NOTE = 2;
    int LINE_TYPE_WARNING = 3;
    int LINE_TYPE_ERROR = 4;

    /** Runs the lines as one submission; returns when they have run. */
    void SubmitLines(String[] lines) throws GenericError;

    /** Stops the running submission. */
    void Cancel() throws GenericError;

    /**
     * Returns at most numLines log lines not read yet (fewer, or none, when there are no more);
     * lineTypes, when not null and long enough, receives the type of each line.
     */
    String[] FlushLogLines(int numLines, int[] lineTypes) throws GenericError;

    /** Returns at most numLines listing lines not read yet. */
    String[] FlushListLines(int numLines) throws GenericError;
}

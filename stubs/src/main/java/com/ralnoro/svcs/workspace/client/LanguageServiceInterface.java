/*
 * Stand-in for the compute server client interface LanguageServiceInterface: runs code and summarises its log (implemented by
 * com.ralnoro.stubs.compute.LocalWorkspaceFactory over the local compute engine).
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.saslog.client.types.SASLogSummary;
import com.ralnoro.svcs.workspace.client.types.SubmitLinesType;

public interface LanguageServiceInterface {
    void submitLines(SubmitLinesType submitLines) throws GeneralServiceExceptionHolder;

    SASLogSummary getSASLogSummary() throws GeneralServiceExceptionHolder;

    void destroy() throws GeneralServiceExceptionHolder;
}

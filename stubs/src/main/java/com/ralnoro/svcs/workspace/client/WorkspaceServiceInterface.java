/*
 * Stand-in for the compute server client interface WorkspaceServiceInterface: one workspace session and its services (implemented by
 * com.ralnoro.stubs.compute.LocalWorkspaceFactory over the local compute engine).
 */
package com.ralnoro.svcs.workspace.client;

public interface WorkspaceServiceInterface {
    DataServiceInterface getDataService(String options) throws GeneralServiceExceptionHolder;

    FileServiceInterface getFileService() throws GeneralServiceExceptionHolder;

    LanguageServiceInterface getLanguageService(String options) throws GeneralServiceExceptionHolder;

    UtilitiesServiceInterface getUtilitiesService() throws GeneralServiceExceptionHolder;

    void destroy() throws GeneralServiceExceptionHolder;
}

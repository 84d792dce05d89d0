/*
 * Stand-in for the compute server client interface DataConnectionServiceInterface: SQL over the library tables (implemented by
 * com.ralnoro.stubs.compute.LocalWorkspaceFactory over the local compute engine).
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.resultsetviewing.client.ResultSetViewingServiceExceptionHolder;

public interface DataConnectionServiceInterface {
    DatasetServiceInterface executeQuery(String sql) throws GeneralServiceExceptionHolder, ResultSetViewingServiceExceptionHolder;

    int executeUpdate(String sql) throws GeneralServiceExceptionHolder, ResultSetViewingServiceExceptionHolder;

    void destroy() throws GeneralServiceExceptionHolder;
}

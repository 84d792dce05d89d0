/*
 * Stand-in for the compute server client interface DataServiceInterface: library assignments, data connections and macro variables of a workspace (implemented by
 * com.ralnoro.stubs.compute.LocalWorkspaceFactory over the local compute engine).
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.workspace.client.types.AssignLibrefType;
import com.ralnoro.svcs.workspace.client.types.CreateDataConnection;
import com.ralnoro.svcs.workspace.client.types.DeassignLibrefType;
import com.ralnoro.svcs.workspace.client.types.GetOutputVariables;
import com.ralnoro.svcs.workspace.client.types.GetOutputVariablesResponse;

public interface DataServiceInterface {
    LibrefServiceInterface assignLibref(AssignLibrefType assignLibref) throws GeneralServiceExceptionHolder;

    void deassignLibref(DeassignLibrefType deassignLibref) throws GeneralServiceExceptionHolder;

    DataConnectionServiceInterface createDataConnection(CreateDataConnection createDataConnection)
        throws GeneralServiceExceptionHolder;

    GetOutputVariablesResponse getOutputVariables(GetOutputVariables getOutputVariables)
        throws GeneralServiceExceptionHolder;

    void destroy() throws GeneralServiceExceptionHolder;
}

/*
 * Stand-in for the compute server client interface WorkspaceFactoryServiceInterface: opens workspaces on a logical workspace server (implemented by
 * com.ralnoro.stubs.compute.LocalWorkspaceFactory over the local compute engine).
 */
package com.ralnoro.svcs.workspace.client;

public interface WorkspaceFactoryServiceInterface {
    WorkspaceServiceInterface newWorkspaceByLogicalName(String logicalServerName) throws GeneralServiceExceptionHolder;
}

package com.ralnoro.ta.service.impl;

import com.ralnoro.svcs.content.platform.di.client.Library;
import com.ralnoro.svcs.resource.platform.serverdata.client.ServerDataService;
import com.ralnoro.svcs.workspace.client.WorkspaceFactoryServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.ta.service.util.ServiceUtils;

/**
 * This abstract class is intended to be parent class for all services that need to interact with the WIP
 * libraries.
 * 
 */
public abstract class AbstractWorkspaceServiceDependentService {

    /**
     * Both collaborators are injected through setters and never checked here, so the
     * getWorkspaceService methods fail on null until they are set.
     */
    private ServerDataService serverDataService;

    private WorkspaceFactoryServiceInterface workspaceFactoryService;

    /**
     * This method returns the server data service
     * 
     * @return serverDataService
     */
    protected ServerDataService getServerDataService() {
	return serverDataService;
    }

    /**
     * This method is setter for the server data service
     * 
     * @param serverDataService
     */
    public void setServerDataService(final ServerDataService serverDataService) {
	this.serverDataService = serverDataService;
    }

    /**
     * This method is setter for the WIP workspace service factory
     * 
     * @param workspaceFactoryService
     */
    public void setWorkspaceFactoryService(final WorkspaceFactoryServiceInterface workspaceFactoryService) {
	this.workspaceFactoryService = workspaceFactoryService;
    }

    /**
     * This method returns the workspace service mapping to the specified ServerContext.
     * 
     * @param servletContextName
     * @return workspace service
     * @throws Exception
     */
    protected WorkspaceServiceInterface getWorkspaceService(final String servletContextName) throws Exception {
	// Resolves the logical workspace server name for the given servlet context through the server
	// data service, then asks the factory for a new workspace. Each call returns a new workspace,
	// so the caller must destroy it.
	return this.workspaceFactoryService.newWorkspaceByLogicalName(
			ServiceUtils.getLogicalWorkspaceServerNameForServerContext(
			     this.serverDataService, servletContextName));
    }

    /**
     * This method returns the workspace service for the specified library
     * 
     * @param library
     * @return workspace service
     * @throws Exception
     */
    protected WorkspaceServiceInterface getWorkspaceService(final Library library) throws Exception {
	// Same as the context variant, but the logical server name is derived from the library, so the
	// workspace runs where that library is defined.
	return this.workspaceFactoryService
		.newWorkspaceByLogicalName(ServiceUtils.getLogicalWorkspaceServerNameForLibrary(
				this.serverDataService, library));
    }

    /**
     * This method returns the default logical workspace service
     * 
     * @return workspace service
     * @throws Exception
     */
    protected WorkspaceServiceInterface getWorkspaceService() throws Exception {

	// Uses the logical server name that ServiceUtils derives from the server data service alone,
	// with no context or library to narrow it.
	return this.workspaceFactoryService.newWorkspaceByLogicalName(ServiceUtils
			.getLogicalWorkspaceServerName(this.serverDataService));

    }

    /**
     * This method returns the workspace service for the specified logical workspace server name
     * 
     * @param logicalWorkspaceServerName
     * @return workspace service
     * @throws Exception
     */
    protected WorkspaceServiceInterface getWorkspaceServiceByName(final String logicalWorkspaceServerName)
	    throws Exception {
	// Skips name resolution entirely; the caller supplies the logical server name as is.
	return this.workspaceFactoryService.newWorkspaceByLogicalName(
			logicalWorkspaceServerName);	
    }
}

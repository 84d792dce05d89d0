package com.ralnoro.ta.service.util;

import com.ralnoro.svcs.common.client.Reference;
import com.ralnoro.svcs.content.platform.di.client.Library;
import com.ralnoro.svcs.resource.platform.serverdata.client.LogicalServer;
import com.ralnoro.svcs.resource.platform.serverdata.client.ServerContext;
import com.ralnoro.svcs.resource.platform.serverdata.client.ServerDataService;

import java.util.List;

/**
 * Utility class containing various functions retrieving information from the
 * METADATA.
 * 
 */
public class ServiceUtils {

	private ServiceUtils() {

		throw new AssertionError();
	}

	/**
	 * Returns the name of the first logical server whose type is the workspace type. If none
	 * matches, returns the default name.
	 */
	public static String getLogicalWorkspaceServerName(
			ServerDataService serverDataService) {

		String logicalWorkspaceServerName = ServiceConstants.DEFAULT_LOGICAL_WORKSPACE_SERVER_NAME;

		List<LogicalServer> logicalServers = serverDataService
				.getLogicalServers();

		for (LogicalServer logicalServer : logicalServers) {

			// Calling getObjectTypeName() on a server whose type is null would throw.
			if (logicalServer.getObjectTypeName().equals(
					ServiceConstants.LOGICAL_WORKSPACE_SERVER_OBJECT_TYPE_NAME)) {

				logicalWorkspaceServerName = logicalServer.getName();

				break;
			}
		}

		return logicalWorkspaceServerName;
	}

	/**
	 * Get the logical workspace server name that corresponds to the server
	 * context of the specified library. The method will retrieve the first
	 * server context associated with the library and return the associated
	 * logical workspace server.
	 * 
	 * @param serverDataService
	 *            The server data service to use for retrieving logical
	 *            workspace server name.
	 * @param library
	 *            The library whose logical workspace server name to get.
	 * @return The name of the corresponding logical workspace server.
	 */
	public static String getLogicalWorkspaceServerNameForLibrary(
			ServerDataService serverDataService, Library library) {

		// Only the first server context of the library is considered. The default name is used
		// when the library has none.
		String logicalWorkspaceServerName = ServiceConstants.DEFAULT_LOGICAL_WORKSPACE_SERVER_NAME;

		// Get the list of server contexts associated with the library.
		List<ServerContext> serverContexts = (List) library.getServerContextData()
				.getTargetList();

		// Check to see that there is at least one server context associated
		// with the library.
		if (null != serverContexts && !serverContexts.isEmpty()) {

			// Get the logical workspace server associated with the library's
			// server context.
			logicalWorkspaceServerName = getLogicalWorkspaceServerNameForServerContext(
					serverDataService, serverContexts.get(0).getName());
		}

		return logicalWorkspaceServerName;
	}

	/**
	 * Get the logical workspace server name that corresponds to the specified
	 * server context.
	 * 
	 * @param serverDataService
	 *            The server data service to use for retrieving information from
	 *            the metadata.
	 * @param serverContextName
	 *            The name of the server context for which to get the logical
	 *            workspace server name.
	 * @return The name of the logical workspace server.
	 */
	public static String getLogicalWorkspaceServerNameForServerContext(
			ServerDataService serverDataService, String serverContextName) {

		// Uses the full server list, because the server context reference is needed here. Falls
		// back to the default name when nothing matches.
		String logicalWorkspaceServerName = ServiceConstants.DEFAULT_LOGICAL_WORKSPACE_SERVER_NAME;

		List<LogicalServer> logicalServers = serverDataService
				.getLogicalServersFull();

		// Loop through all the logical servers.
		for (LogicalServer logicalServer : logicalServers) {

			Reference<ServerContext> serverContextReference = logicalServer
					.getServerContext();

			// Ensure that the logical server has an associated server context.
			// Note: the logical workspace server may not have a server context.
			if (null != serverContextReference
					&& null != serverContextReference.getTarget()) {

				// Get the name of the server context for the current logical
				// server.
				String currentServerContextName = ((ServerContext) (Object) logicalServer
						.getServerContext().getTarget()).getName();

				// Check to see if the current server context name equals the
				// specified server context name and the logical server is of
				// the desired object type.
				if (null != currentServerContextName
						&& currentServerContextName.equals(serverContextName)
						&& logicalServer
								.getObjectTypeName()
								.equals(ServiceConstants.LOGICAL_WORKSPACE_SERVER_OBJECT_TYPE_NAME)) {

					// We found the logical server whose associated server
					// context matches the specified server context name.
					logicalWorkspaceServerName = logicalServer.getName();

					break;
				}
			}
		}

		return logicalWorkspaceServerName;
	}

	/**
	 * Get the corresponding server context for the specified logical workspace
	 * server.
	 * 
	 * @param serverDataService
	 *            The ServerDataService to use for getting information from the
	 *            metadata.
	 * @param workspaceServerName
	 *            The name of the workspace server for which to get the server
	 *            context.
	 * @return The server context corresponding to the server context associated
	 *         with the specified workspace server.
	 */
	public static ServerContext getServerContextForWorkspaceServer(
			ServerDataService serverDataService, String workspaceServerName) {

		List<LogicalServer> logicalServers = serverDataService
				.getLogicalServersFull();

		for (LogicalServer logicalServer : logicalServers) {

			if (logicalServer.getName().equals(workspaceServerName)) {
				Reference<ServerContext> serverContextReference = logicalServer
						.getServerContext();
				if (null == serverContextReference) {
					return null;
				}
				return (ServerContext) (Object) serverContextReference.getTarget();
			}
		}
		return null;
	}

}

/*
 * Stand-in for the server-data client interface ServerDataService: the logical servers (implemented by
 * com.ralnoro.stubs.content.LocalContentServices).
 */
package com.ralnoro.svcs.resource.platform.serverdata.client;

import java.util.List;

public interface ServerDataService {
    List<LogicalServer> getLogicalServers();

    List<LogicalServer> getLogicalServersFull();
}

/*
 * Stand-in for the content client type LogicalServer: a logical server of a server context.
 */
package com.ralnoro.svcs.resource.platform.serverdata.client;

import com.ralnoro.svcs.common.client.Reference;
import java.io.Serializable;

public class LogicalServer implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String objectTypeName;
    private Reference<ServerContext> serverContext;

    public LogicalServer() {
    }

    public LogicalServer(String name, String objectTypeName, Reference<ServerContext> serverContext) {
        this.name = name;
        this.objectTypeName = objectTypeName;
        this.serverContext = serverContext;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjectTypeName() {
        return objectTypeName;
    }

    public Reference<ServerContext> getServerContext() {
        return serverContext;
    }
}

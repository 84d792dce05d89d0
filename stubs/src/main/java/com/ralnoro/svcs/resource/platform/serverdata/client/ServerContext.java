/*
 * Stand-in for the content client type ServerContext: an application server context.
 */
package com.ralnoro.svcs.resource.platform.serverdata.client;

import java.io.Serializable;

public class ServerContext implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    public ServerContext() {
    }

    public ServerContext(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

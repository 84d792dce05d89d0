/*
 * Stand-in for the connection service (services.connection): a connection to a server of the
 * platform. The connections of com.ralnoro.stubs.iom hand out local compute workspaces.
 */
package com.ralnoro.services.connection;

/**
 * An open connection to a server.
 */
public interface ConnectionInterface {

    /** The server object the connection reaches (a workspace for the compute servers). */
    Object getObject();

    void close();
}

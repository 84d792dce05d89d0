/*
 * Stand-in for the platform connection factories (services.connection.platform): connects to the
 * servers of a logical server of the metadata.
 */
package com.ralnoro.services.connection.platform;

import com.ralnoro.services.connection.ConnectionFactoryConfiguration;
import com.ralnoro.services.information.metadata.LogicalServerInterface;

/**
 * The configuration of a connection factory for a logical server.
 */
public class PlatformConnectionFactoryConfiguration implements ConnectionFactoryConfiguration {

    private final LogicalServerInterface _logicalServer;

    public PlatformConnectionFactoryConfiguration(LogicalServerInterface logicalServer) {
        _logicalServer = logicalServer;
    }

    public LogicalServerInterface getLogicalServer() {
        return _logicalServer;
    }
}

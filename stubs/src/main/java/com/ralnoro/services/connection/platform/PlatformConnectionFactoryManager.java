/*
 * Stand-in for the platform connection factories (services.connection.platform). Every logical
 * server (workspace, pooled workspace, stored process) is served by the local compute engine: a
 * connection opens a new session of it for the user (com.ralnoro.stubs.iom.LocalWorkspace).
 */
package com.ralnoro.services.connection.platform;

import com.ralnoro.services.connection.ConnectionFactoryConfiguration;
import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.stubs.iom.LocalWorkspace;

import java.rmi.RemoteException;

/**
 * Gives the connection factory of a configuration.
 */
public final class PlatformConnectionFactoryManager {

    private PlatformConnectionFactoryManager() {
    }

    public static PlatformConnectionFactoryInterface getPlatformConnectionFactory(
        final ConnectionFactoryConfiguration configuration) {
        return new PlatformConnectionFactoryInterface() {
            public ConnectionInterface getConnection(UserContextInterface userContext) throws ConnectionFactoryException {
                final LocalWorkspace workspace;
                try {
                    workspace = new LocalWorkspace((null == userContext) ? null : userContext.getName());
                } catch (RemoteException e) {
                    throw new ConnectionFactoryException("Unable to read the user's name", e);
                }
                return new ConnectionInterface() {
                    public Object getObject() {
                        return workspace;
                    }

                    public void close() {
                        workspace.close();
                    }
                };
            }
        };
    }
}

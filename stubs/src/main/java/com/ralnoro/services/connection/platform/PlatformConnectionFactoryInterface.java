/*
 * Stand-in for the platform connection factories (services.connection.platform).
 */
package com.ralnoro.services.connection.platform;

import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.connection.ConnectionInterface;
import com.ralnoro.services.user.UserContextInterface;

/**
 * Opens connections for a user.
 */
public interface PlatformConnectionFactoryInterface {

    ConnectionInterface getConnection(UserContextInterface userContext) throws ConnectionFactoryException;
}

/*
 * Stand-in for the connection service (services.connection): its exception.
 */
package com.ralnoro.services.connection;

/**
 * Thrown when a connection cannot be made or released.
 */
public class ConnectionFactoryException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConnectionFactoryException(String message) {
        super(message);
    }

    public ConnectionFactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}

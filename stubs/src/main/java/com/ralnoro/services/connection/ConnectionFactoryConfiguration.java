/*
 * Stand-in for the connection service (services.connection): what a connection factory connects to.
 */
package com.ralnoro.services.connection;

/**
 * The configuration of a connection factory.
 */
public interface ConnectionFactoryConfiguration {
}

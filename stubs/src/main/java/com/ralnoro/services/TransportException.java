/*
 * Stand-in for the platform services (services): a failure to move data from or to a server.
 */
package com.ralnoro.services;

/**
 * Thrown when data cannot be read from or written to a server.
 */
public class TransportException extends Exception {

    private static final long serialVersionUID = 1L;
}

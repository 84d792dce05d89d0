/*
 * Stand-in for the connection service (services.connection): server kinds by class identifier.
 */
package com.ralnoro.services.connection;

/**
 * Server definitions of the connection service.
 */
public final class Server {

    /** Class identifier of the pooled workspace server. */
    public static final String CLSID_POOLED_SAS = "620963ee-32bf-4128-bf5f-4b0df8ff90eb";

    private Server() {
    }

    /** Returns true if the class identifier is the pooled workspace server's. */
    public static boolean isPooledSasClsid(String classIdentifier) {
        return CLSID_POOLED_SAS.equalsIgnoreCase(classIdentifier);
    }
}

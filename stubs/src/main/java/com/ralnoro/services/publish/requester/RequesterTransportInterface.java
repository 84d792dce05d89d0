/*
 * Stand-in for the publishing framework (services.publish): fetches a result package.
 */
package com.ralnoro.services.publish.requester;

import com.ralnoro.services.TransportException;
import com.ralnoro.services.publish.ResultPackageInterface;

/**
 * Fetches the result package of a run.
 */
public interface RequesterTransportInterface {

    /** Returns the package, or null when the run wrote none. */
    ResultPackageInterface getResultPackage() throws TransportException;
}

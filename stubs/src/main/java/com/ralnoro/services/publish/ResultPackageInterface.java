/*
 * Stand-in for the publishing framework (services.publish): a package of results a run left on
 * the server.
 */
package com.ralnoro.services.publish;

import com.ralnoro.services.TransportException;

import java.io.File;
import java.rmi.RemoteException;

/**
 * A result package: the file (archive) a run wrote.
 */
public interface ResultPackageInterface {

    File getFile();

    void close() throws TransportException, RemoteException;
}

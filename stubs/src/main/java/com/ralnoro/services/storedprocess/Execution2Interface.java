/*
 * Stand-in for the stored process service (services.storedprocess): one run of a stored process.
 */
package com.ralnoro.services.storedprocess;

import com.ralnoro.services.TransportException;
import com.ralnoro.services.connection.ConnectionFactoryException;
import com.ralnoro.services.publish.ResultPackageInterface;

import java.rmi.RemoteException;

/**
 * A run of a stored process.
 */
public interface Execution2Interface {

    /** Status of a run that ended without errors. */
    int STATUS_COMPLETED = 3;
    /** Status of a run that ended with errors. */
    int STATUS_FAILED = 4;

    void waitForCompletion() throws ExecutionException, RemoteException, InterruptedException;

    int getStatus() throws RemoteException;

    ExecutionException[] getExceptions() throws RemoteException;

    /** Returns the output parameter of the name, or null when the run set none of that name. */
    OutputParameterInterface getOutputParameter(String name) throws TransportException, RemoteException;

    ResultPackageInterface getResultPackage() throws TransportException, RemoteException;

    void abort() throws TransportException, RemoteException;

    void destroy() throws TransportException, RemoteException, ConnectionFactoryException;

    /** Returns at most numLines log lines not read yet, their types in lineTypes. */
    String[] flushLogLines(int numLines, int[] lineTypes) throws TransportException;

    /** Returns at most numLines listing lines not read yet. */
    String[] flushListLines(int numLines) throws TransportException;
}

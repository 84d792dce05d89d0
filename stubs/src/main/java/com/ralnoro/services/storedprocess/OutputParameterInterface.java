/*
 * Stand-in for the stored process service (services.storedprocess): an output parameter.
 */
package com.ralnoro.services.storedprocess;

import com.ralnoro.services.TransportException;

import java.rmi.RemoteException;

/**
 * An output parameter of a stored process (a macro variable its code sets).
 */
public interface OutputParameterInterface {

    String getName();

    String getStringValue() throws TransportException, RemoteException;
}

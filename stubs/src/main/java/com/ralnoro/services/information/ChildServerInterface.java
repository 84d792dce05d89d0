/*
 * Stand-in for the metadata server client API: a transaction opened on a server connection.
 */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface ChildServerInterface extends ServerInterface
{
    /** Ends the transaction; objects made in it and never saved are dropped. */
    void close() throws ServiceException, RemoteException;
}

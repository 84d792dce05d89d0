/*
 * Stand-in for the metadata server client API: a server context (application server). Implemented by the in-memory repository's
 * smart-object views (com.ralnoro.stubs.metadata.SmartObjects).
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.List;

public interface ServerContextInterface extends ServerComponentInterface
{
    /** The logical servers of the context. */
    List<SoftwareComponentInterface> getServers() throws ServiceException, RemoteException;
}

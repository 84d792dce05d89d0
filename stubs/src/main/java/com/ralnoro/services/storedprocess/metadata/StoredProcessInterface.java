/*
 * Stand-in for the stored process service (services.storedprocess): a stored process definition in
 * the metadata.
 */
package com.ralnoro.services.storedprocess.metadata;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.LogicalServerInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;

/**
 * A stored process definition: the logical server it runs on, its usage version, and the service
 * object that runs it.
 */
public interface StoredProcessInterface extends MetadataInterface {

    /** Usage version of the older stored processes that run only on a stored process server. */
    UsageVersion NINETWO_VERSION = new UsageVersion(1, 0);

    /** The kind of server a stored process runs on. */
    enum LogicalServerType {
        STORED_PROCESS,
        WORKSPACE,
        ANY
    }

    LogicalServerInterface getServer() throws ServiceException, RemoteException;

    LogicalServerType getLogicalServerType() throws ServiceException, RemoteException;

    UsageVersion getUsageVersion() throws RemoteException;

    /** Returns a new stored process service object (a StoredProcess2Interface). */
    Object newServiceObject() throws ServiceException, RemoteException;
}

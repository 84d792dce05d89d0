package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type DeployedComponent (see {@link CMetadata}).
 */
public interface DeployedComponent extends SoftwareComponent
{
    Machine getAssociatedMachine() throws MdException, RemoteException;

    AssociationList getSourceConnections() throws MdException, RemoteException;
}

package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type ServerComponent (see {@link CMetadata}).
 */
public interface ServerComponent extends DeployedComponent
{
    AssociationList getImplementedObjects() throws MdException, RemoteException;

    void setImplementedObjects(AssociationList objects) throws MdException, RemoteException;

    AssociationList getUsingComponents() throws MdException, RemoteException;

    AssociationList getOLAPSchemas() throws MdException, RemoteException;
}

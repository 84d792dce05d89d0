package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type AssociationProperty (see {@link CMetadata}).
 */
public interface AssociationProperty extends AbstractProperty
{
    PropertySet getAssociatedPropertyGroup() throws MdException, RemoteException;

    AssociationList getAssociatedPrototypes() throws MdException, RemoteException;

    String getAssociationName() throws RemoteException;

    String getMetadataType() throws RemoteException;

    void setAssociatedPropertyGroup(PropertySet group) throws RemoteException;

    void setAssociationName(String name) throws RemoteException;

    void setMetadataType(String type) throws RemoteException;
}

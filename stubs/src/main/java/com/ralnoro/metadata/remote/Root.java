package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type Root (see {@link CMetadata}).
 */
public interface Root extends CMetadata
{
    String getDesc() throws RemoteException;

    void setDesc(String desc) throws RemoteException;

    void setDesc(String desc, int state) throws RemoteException;

    String getPublicType() throws RemoteException;

    void setPublicType(String type) throws RemoteException;

    double getUsageVersion() throws RemoteException;

    void setUsageVersion(double version) throws RemoteException;

    AssociationList getExtensions() throws MdException, RemoteException;

    AssociationList getPropertySets() throws MdException, RemoteException;

    AssociationList getProperties() throws MdException, RemoteException;

    AssociationList getTrees() throws MdException, RemoteException;

    AssociationList getReferencedObjects() throws MdException, RemoteException;
}

package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type AbstractTransformation (see {@link CMetadata}).
 */
public interface AbstractTransformation extends Root
{
    String getTransformRole() throws RemoteException;

    AssociationList getTransformationSources() throws MdException, RemoteException;

    void setTransformRole(String role) throws RemoteException;

    void setTransformRole(String role, int state) throws RemoteException;
}

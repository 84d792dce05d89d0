package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type SoftwareComponent (see {@link CMetadata}).
 */
public interface SoftwareComponent extends PrimaryType
{
    String getClassIdentifier() throws RemoteException;

    void setClassIdentifier(String id) throws RemoteException;
}

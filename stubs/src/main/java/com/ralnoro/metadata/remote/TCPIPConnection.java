package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type TCPIPConnection (see {@link CMetadata}).
 */
public interface TCPIPConnection extends Connection
{
    String getCommunicationProtocol() throws RemoteException;

    void setCommunicationProtocol(String p) throws RemoteException;

    String getHostName() throws RemoteException;

    void setHostName(String host) throws RemoteException;

    int getPort() throws RemoteException;

    void setPort(int port) throws RemoteException;

    String getService() throws RemoteException;
}

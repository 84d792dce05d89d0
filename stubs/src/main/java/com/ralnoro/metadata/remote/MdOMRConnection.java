package com.ralnoro.metadata.remote;

import com.ralnoro.meta.SASOMI.IOMI;
import com.ralnoro.meta.SASOMI.ISecurity;
import com.ralnoro.meta.SASOMI.ISecurity_1_1;
import com.ralnoro.meta.SASOMI.IServer;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata client's connection to the metadata server.
 */
public interface MdOMRConnection
{
    IOMI getCMRHandle() throws RemoteException;

    IServer MakeIServerConnection(IOMI omi) throws MdException, RemoteException;

    ISecurity_1_1 MakeISecurityConnection(IOMI omi) throws MdException, RemoteException;

    void closeISecurityConnection(ISecurity security) throws RemoteException;
}

package com.ralnoro.metadata.remote;

import java.rmi.RemoteException;

/**
 * Stand-in for the metadata type Property (see {@link CMetadata}).
 */
public interface Property extends AbstractProperty
{
    String getDefaultValue() throws RemoteException;

    void setDefaultValue(String value) throws RemoteException;

    void setDefaultValue(String value, int state) throws RemoteException;

    PropertyType getOwningType() throws MdException, RemoteException;

    void setOwningType(PropertyType type) throws RemoteException;

    String getDelimiter() throws RemoteException;

    void setDelimiter(String delimiter) throws RemoteException;

    void setDelimiter(String delimiter, int state) throws RemoteException;

    String getSQLType() throws RemoteException;

    void setSQLType(String type) throws RemoteException;

    void setSQLType(int type) throws RemoteException;

    String getUseValueOnly() throws RemoteException;

    void setUseValueOnly(String value, int state) throws RemoteException;
}

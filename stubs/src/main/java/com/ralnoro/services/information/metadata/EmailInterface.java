/*
 * Stand-in for the metadata server client API: an e-mail address of a person. Implemented by the in-memory repository's
 * smart-object views (com.ralnoro.stubs.metadata.SmartObjects).
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface EmailInterface extends MetadataInterface
{
    void setAddress(String address) throws ServiceException, RemoteException;

    void setEmailType(String emailType) throws ServiceException, RemoteException;
}

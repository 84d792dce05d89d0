/*
 * Stand-in for the metadata server client API: a phone number of a person. Implemented by the in-memory repository's
 * smart-object views (com.ralnoro.stubs.metadata.SmartObjects).
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface PhoneNumberInterface extends MetadataInterface
{
    void setNumber(String number) throws ServiceException, RemoteException;

    void setPhoneType(String phoneType) throws ServiceException, RemoteException;
}

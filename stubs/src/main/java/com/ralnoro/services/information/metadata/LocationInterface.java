/*
 * Stand-in for the metadata server client API: a postal location of a person. Implemented by the in-memory repository's
 * smart-object views (com.ralnoro.stubs.metadata.SmartObjects).
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;

public interface LocationInterface extends MetadataInterface
{
    void setAddress(String address) throws ServiceException, RemoteException;

    void setCity(String city) throws ServiceException, RemoteException;

    void setArea(String area) throws ServiceException, RemoteException;

    void setCountry(String country) throws ServiceException, RemoteException;

    void setPostalCode(String postalCode) throws ServiceException, RemoteException;

    void setLocationType(String locationType) throws ServiceException, RemoteException;
}

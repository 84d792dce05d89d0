/*
 * Stand-in for the metadata server client API: an identity (person or group). Implemented by the in-memory repository's
 * smart-object views (com.ralnoro.stubs.metadata.SmartObjects).
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.List;

public interface IdentityInterface extends MetadataInterface
{
    String getDisplayName() throws ServiceException, RemoteException;

    void setDisplayName(String displayName) throws ServiceException, RemoteException;

    List<LoginInterface> getLogins() throws ServiceException, RemoteException;

    void addLogin(LoginInterface login) throws ServiceException, RemoteException;

    void removeLogin(LoginInterface login) throws ServiceException, RemoteException;

    List<ExtensionInterface> getExtensions() throws ServiceException, RemoteException;

    /** Adds an extension (name, value, value type). */
    void addExtension(String name, String value, String valueType) throws ServiceException, RemoteException;

    void removeExtension(String name) throws ServiceException, RemoteException;

    List<ExternalIdentityInterface> getExternalIdentities() throws ServiceException, RemoteException;

    void addExternalIdentity(ExternalIdentityInterface externalIdentity) throws ServiceException, RemoteException;

    void removeExternalIdentity(ExternalIdentityInterface externalIdentity) throws ServiceException, RemoteException;

    /** The internal account (local password) held by the identity. */
    InternalAccountOptions getInternalAccountOptions() throws ServiceException, RemoteException;

    /** Internal account (local password) state of an identity. */
    interface InternalAccountOptions
    {
        boolean hasInternalLogin();

        /** Days a password stays valid (0: never expires). */
        int getPasswordExpirationDays();

        boolean isLocked();
    }
}

/*
 * Stand-in for the metadata server client API: a metadata object (smart object). Implemented by the in-memory repository's
 * smart-object views (com.ralnoro.stubs.metadata.SmartObjects).
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.util.UsageVersion;

import java.rmi.RemoteException;
import java.util.List;

public interface MetadataInterface
{
    String getName() throws RemoteException;

    void setName(String name) throws ServiceException, RemoteException;

    /** Object id inside its repository. */
    String getId() throws RemoteException;

    /** Repository-qualified object id (the value XMLSelect compares @Id with). */
    String getReposId() throws RemoteException;

    /** Metadata type, e.g. Person. */
    String getType() throws RemoteException;

    String getPublicType() throws RemoteException;

    /** Sets the public type and the version of its usage. */
    void setPublicType(String publicType, UsageVersion usageVersion) throws ServiceException, RemoteException;

    String getDescription() throws ServiceException, RemoteException;

    void setDescription(String description) throws ServiceException, RemoteException;

    RepositoryInterface getRepository() throws RemoteException;

    /** The same object seen through the CMetadata API (com.ralnoro.metadata.remote). */
    Object getRepositoryEntity() throws ServiceException, RemoteException;

    List<String> getKeywords() throws RemoteException;

    void setKeywords(List<String> keywords) throws ServiceException, RemoteException;

    void addKeyword(String keyword) throws ServiceException, RemoteException;

    void removeKeyword(String keyword) throws RemoteException;

    /** Writes the object and the new objects it refers to. */
    void update() throws ServiceException, RemoteException;

    /** Reads the object again from the repository (a view is the repository's object itself). */
    void refresh() throws ServiceException, RemoteException;

    /** Removes the object from the repository and from every association. */
    void delete() throws ServiceException, RemoteException;
}

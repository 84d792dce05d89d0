/*
 * Stand-in for the metadata server client API: one repository of a metadata server.
 */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.FilteredFolderInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;

import java.rmi.RemoteException;

public interface RepositoryInterface
{
    String getId() throws RemoteException;

    String getName() throws RemoteException;

    ServerInterface getServer() throws RemoteException;

    /** Makes a new, unsaved object of the metadata type ($ in its id until update() saves it). */
    MetadataInterface newMetadataObject(String name, String type) throws ServiceException, RemoteException;

    /** The objects under base matching the filter; scope -1 takes every subfolder, 0 the base alone. */
    FilteredFolderInterface searchTreeFromBaseWithScope(FolderInterface base, FilterInterface filter, int scope)
        throws ServiceException, RemoteException;
}

/*
 * Stand-in for the metadata server client API: a folder (Tree) of metadata objects. Implemented by the in-memory repository's
 * smart-object views (com.ralnoro.stubs.metadata.SmartObjects).
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.rmi.RemoteException;
import java.util.List;

public interface FolderInterface extends MetadataInterface
{
    /** The folder's path from the root, e.g. /User Folders/sasdemo. */
    String getPath() throws ServiceException, RemoteException;

    List<MetadataInterface> getItems() throws ServiceException, RemoteException;

    /** The member of that name and public type, or null. */
    MetadataInterface getItemByType(String name, String publicType) throws ServiceException, RemoteException;

    List<FolderInterface> getSubfolders() throws ServiceException, RemoteException;

    /** The subfolder of that name, or null. */
    FolderInterface getSubfolder(String name) throws ServiceException, RemoteException;

    /** The subfolder of that name, made when missing. */
    FolderInterface makeSubfolder(String name) throws ServiceException, RemoteException;
}

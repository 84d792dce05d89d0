/*
 * Stand-in for the metadata client API's information service: searches and path look-ups on behalf
 * of a signed-in user. Implemented by com.ralnoro.stubs.metadata.LocalInformationService.
 */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.List;

public interface InformationServiceInterface
{
    /** The object at the path ("/folder/.../name(PublicType)"), or null. */
    MetadataInterface getObjectByPath(UserContextInterface user, PathUrl path) throws ServiceException, RemoteException;

    /** Smart objects matching the filter, on the user's metadata server. */
    <T> List<T> search(UserContextInterface user, FilterInterface filter) throws ServiceException, RemoteException;

    /** As search, through the named protocols (only "omi" is served). */
    <T> List<T> searchProtocols(UserContextInterface user, List<String> protocols, FilterInterface filter)
        throws ServiceException, RemoteException;

    /** Makes and saves an object of the public type in the folder. */
    MetadataInterface newMetadataInFolder(FolderInterface folder, RepositoryInterface repository, String publicType,
        String name) throws ServiceException, RemoteException;
}

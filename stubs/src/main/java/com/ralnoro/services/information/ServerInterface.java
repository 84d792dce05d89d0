/*
 * Stand-in for the metadata server client API: a connection to the metadata server. The only
 * implementation is com.ralnoro.stubs.metadata.LocalServer, over the in-memory repository.
 */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;

import java.rmi.RemoteException;
import java.util.List;

public interface ServerInterface
{
    /** Smart objects matching the filter's type and XMLSelect string. */
    <T> List<T> search(FilterInterface filter) throws ServiceException, RemoteException;

    /** Read-only views of the objects matching the filter. */
    List<BrowseMetadataInterface> browseSearch(FilterInterface filter) throws ServiceException, RemoteException;

    RepositoryInterface getFoundationRepository() throws ServiceException, RemoteException;

    /** Opens a transaction on this connection. */
    ChildServerInterface createChildServer() throws ServiceException, RemoteException;

    /**
     * Whether the user holds the permission (e.g. WriteMetadata) on the object; a null object
     * asks for the right to make new objects, a null permission for administration as a whole.
     */
    boolean isAuthorized(String userName, MetadataInterface object, String permission)
        throws ServiceException, RemoteException;

    FolderInterface getRootFolder() throws ServiceException, RemoteException;

    FolderInterface getHomeFolder(String folderName, String type, String subType, boolean create)
        throws ServiceException, RemoteException;

    void clearPendingChanges(boolean discard) throws ServiceException, RemoteException;

    /** A one-time password for the user (login id), accepted once by the sign-in stand-in (SignInServer.generatePassword). */
    com.ralnoro.services.user.UserIdentityInterface generatePassword(String userId) throws ServiceException, RemoteException;
}

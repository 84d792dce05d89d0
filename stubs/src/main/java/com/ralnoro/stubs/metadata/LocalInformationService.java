/*
 * Stand-in for the metadata client API's information service over the in-memory repository:
 * searches run on the user's metadata server, paths are walked from the root folder, and new
 * objects get the metadata type of their public type (the part before the first dot, or the type
 * declared with setPublicTypeMapping).
 */
package com.ralnoro.stubs.metadata;

import com.ralnoro.metadata.remote.MdRepository;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.FilterInterface;
import com.ralnoro.services.information.InformationServiceInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalInformationService implements InformationServiceInterface
{
    private static final Map<String, String> TYPES = new HashMap<String, String>();

    /** Declares the metadata type of a public type. */
    public static void setPublicTypeMapping(String publicType, String type)
    {
        synchronized (TYPES)
        {
            TYPES.put(publicType, type);
        }
    }

    public MetadataInterface getObjectByPath(UserContextInterface user, PathUrl path)
        throws ServiceException, RemoteException
    {
        String[] names = path.getDisplayPath().substring(1).split("/");
        FolderInterface folder = user.getAuthServer().getRootFolder();
        for (int i = 0; i < names.length - 1 && folder != null; i++)
        {
            folder = folder.getSubfolder(names[i]);
        }
        if (folder == null)
        {
            return null;
        }
        String name = names[names.length - 1];
        MetadataInterface item = folder.getItemByType(name, path.getType());
        return item != null || path.getType() != null ? item : folder.getSubfolder(name);
    }

    public <T> List<T> search(UserContextInterface user, FilterInterface filter) throws ServiceException, RemoteException
    {
        return user.getAuthServer().search(filter);
    }

    public <T> List<T> searchProtocols(UserContextInterface user, List<String> protocols, FilterInterface filter)
        throws ServiceException, RemoteException
    {
        return search(user, filter);
    }

    public MetadataInterface newMetadataInFolder(FolderInterface folder, RepositoryInterface repository,
        String publicType, String name) throws ServiceException, RemoteException
    {
        String type;
        synchronized (TYPES)
        {
            type = TYPES.get(publicType);
        }
        if (type == null)
        {
            type = publicType.indexOf('.') > 0 ? publicType.substring(0, publicType.indexOf('.')) : publicType;
        }
        MetadataInterface object = repository.newMetadataObject(name, type);
        SmartObjects.objectOf(object).setAttribute("PublicType", publicType);
        MdRepository.getInstance().associate(SmartObjects.objectOf(folder), "Members", SmartObjects.objectOf(object));
        MdRepository.getInstance().persist(SmartObjects.objectOf(folder));
        return object;
    }
}

/*
 * Stand-in for the metadata server client API: a connection (ServerInterface) to the in-process
 * metadata repository (com.ralnoro.metadata.remote.MdRepository), its transactions
 * (ChildServerInterface) and its one repository, the foundation (RepositoryInterface). Searches
 * evaluate the filter's type and XMLSelect string; objects made in a transaction and never saved
 * are dropped when it closes.
 */
package com.ralnoro.stubs.metadata;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdObjectHandler;
import com.ralnoro.metadata.remote.MdRepository;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.ChildServerInterface;
import com.ralnoro.services.information.FilterInterface;
import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.browse.BrowseMetadataInterface;
import com.ralnoro.services.information.metadata.FilteredFolderInterface;
import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.stubs.signin.SignInServer;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class LocalServer implements ChildServerInterface, RepositoryInterface
{
    private final String userName;
    private final List<MdObjectHandler> made = new ArrayList<MdObjectHandler>();

    /** The server's own (trusted) connection. */
    public LocalServer()
    {
        this(null);
    }

    /** A connection for the user (home folder). */
    public LocalServer(String userName)
    {
        this.userName = userName;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> search(FilterInterface filter)
    {
        List<T> views = new ArrayList<T>();
        for (CMetadata found : select(filter))
        {
            views.add((T) SmartObjects.view(found, this));
        }
        return views;
    }

    public List<BrowseMetadataInterface> browseSearch(FilterInterface filter)
    {
        List<BrowseMetadataInterface> views = new ArrayList<BrowseMetadataInterface>();
        for (CMetadata found : select(filter))
        {
            views.add(new BrowseObject(MdObjectHandler.of(found)));
        }
        return views;
    }

    private static List<CMetadata> select(FilterInterface filter)
    {
        return MdRepository.getInstance().select(null, filter.getType(), filter.getXMLSelectString());
    }

    public RepositoryInterface getFoundationRepository()
    {
        return this;
    }

    public ChildServerInterface createChildServer()
    {
        return new LocalServer(userName);
    }

    public boolean isAuthorized(String user, MetadataInterface object, String permission)
    {
        return Accounts.isAdministrator(user) || (user != null && "ReadMetadata".equals(permission));
    }

    public FolderInterface getRootFolder() throws ServiceException
    {
        List<CMetadata> roots = MdRepository.getInstance().select(null, "Tree",
            "<XMLSelect search=\"Tree[@PublicType='RootFolder']\"/>");
        if (roots.isEmpty())
        {
            throw new ServiceException("The metadata repository has no root folder");
        }
        return (FolderInterface) SmartObjects.view(roots.get(0), this);
    }

    /** The folder User Folders/user/My Folder, made on demand when create is true. */
    public FolderInterface getHomeFolder(String folderName, String type, String subType, boolean create)
        throws ServiceException, RemoteException
    {
        if (userName == null)
        {
            throw new ServiceException("A trusted connection has no home folder");
        }
        FolderInterface folder = getRootFolder();
        for (String name : new String[] {"User Folders", userName, folderName == null ? "My Folder" : folderName})
        {
            folder = create ? folder.makeSubfolder(name) : folder.getSubfolder(name);
            if (folder == null)
            {
                return null;
            }
        }
        return folder;
    }

    /** Hands on to the sign-in stand-in, which accepts the password once. */
    public UserIdentityInterface generatePassword(String userId) throws ServiceException
    {
        return SignInServer.get().generatePassword(userId);
    }

    public void clearPendingChanges(boolean discard)
    {
        // changes are written as they are made
    }

    public void close()
    {
        synchronized (made)
        {
            for (MdObjectHandler h : made)
            {
                if (!h.isPersisted())
                {
                    MdRepository.getInstance().delete(h.getProxy());
                }
            }
            made.clear();
        }
    }

    // RepositoryInterface: the foundation repository

    public String getId()
    {
        return MdRepository.FOUNDATION_ID;
    }

    public String getName()
    {
        return "Foundation";
    }

    public ServerInterface getServer()
    {
        return this;
    }

    public MetadataInterface newMetadataObject(String name, String type)
    {
        CMetadata object = MdRepository.getInstance().create(null, type, MdRepository.FOUNDATION_ID, name);
        // the server's default public type is the type itself (e.g. AuthenticationDomain)
        MdObjectHandler.of(object).setAttribute("PublicType", type);
        synchronized (made)
        {
            made.add(MdObjectHandler.of(object));
        }
        return SmartObjects.view(object, this);
    }

    /** The objects under the base folder (scope 0) or anywhere below it (-1) that match the filter,
     *  as the members of an unsaved folder. */
    public FilteredFolderInterface searchTreeFromBaseWithScope(FolderInterface base, FilterInterface filter, int scope)
    {
        List<MdObjectHandler> folders = new ArrayList<MdObjectHandler>();
        folders.add(SmartObjects.objectOf(base));
        for (int i = 0; scope != 0 && i < folders.size(); i++)
        {
            for (CMetadata sub : folders.get(i).getRelated("SubTrees"))
            {
                folders.add(MdObjectHandler.of(sub));
            }
        }
        CMetadata result = MdRepository.getInstance().create(null, "Tree", MdRepository.FOUNDATION_ID,
            SmartObjects.objectOf(base).getAttribute("Name"));
        for (CMetadata found : select(filter))
        {
            for (CMetadata tree : MdObjectHandler.of(found).getRelated("Trees"))
            {
                if (folders.contains(MdObjectHandler.of(tree)))
                {
                    addMember(MdObjectHandler.of(result), found);
                    break;
                }
            }
        }
        MdRepository.getInstance().delete(result);
        return (FilteredFolderInterface) SmartObjects.view(result, this, FilteredFolderInterface.class);
    }

    @SuppressWarnings("unchecked")
    private static void addMember(MdObjectHandler folder, CMetadata member)
    {
        // the result folder is not saved: its members do not point back to it
        folder.getAssociation("Members").add(member);
    }
}

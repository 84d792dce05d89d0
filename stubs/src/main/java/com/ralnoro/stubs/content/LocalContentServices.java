/*
 * Stand-in for the metadata content services (libraries, tables, folders, logical servers) over the metadata
 * stand-in's repository (com.ralnoro.metadata.remote.MdRepository), so that what is made here is seen through
 * metadata.remote and services.information too: a library is a SASLibrary (Libref, Engine, its directories
 * Directory objects of UsingPackages, its server contexts DeployedComponents, its folder a Tree of the folder
 * tree) and its tables are PhysicalTables (Tables, TablePackage) with their Columns. The libraries made here
 * are written to the file data.dir/content/libraries.ser on each change and given back to the repository,
 * under their ids, at first use after a restart, so that the projects that name them still find them. The
 * logical servers are those of the metadata stand-in's server contexts.
 */
package com.ralnoro.stubs.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectHandler;
import com.ralnoro.metadata.remote.MdRepository;
import com.ralnoro.stubs.Settings;
import com.ralnoro.svcs.common.client.Reference;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.folder.client.Folder;
import com.ralnoro.svcs.content.folder.client.FolderService;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.framework.client.UserFolderType;
import com.ralnoro.svcs.content.platform.di.client.Column;
import com.ralnoro.svcs.content.platform.di.client.Library;
import com.ralnoro.svcs.content.platform.di.client.LibraryService;
import com.ralnoro.svcs.content.platform.di.client.Table;
import com.ralnoro.svcs.content.platform.di.client.TableService;
import com.ralnoro.svcs.resource.platform.serverdata.client.LogicalServer;
import com.ralnoro.svcs.resource.platform.serverdata.client.ServerContext;
import com.ralnoro.svcs.resource.platform.serverdata.client.ServerDataService;

@SuppressWarnings("unchecked")
public class LocalContentServices implements LibraryService, TableService, FolderService, ServerDataService
{
    private static final Logger LOG = Logger.getLogger(LocalContentServices.class);

    /** Class identifier of a logical workspace server. */
    private static final String WORKSPACE_CLSID = "440196d4-90f0-11d0-9f41-00a024bb830c";

    private static final File STORE = new File(Settings.get("data.dir"), "content/libraries.ser");
    private static final MdRepository REPOSITORY = MdRepository.getInstance();
    /** The ids of the libraries made here: those the file keeps. */
    private static final Set<String> MADE = ConcurrentHashMap.newKeySet();

    static
    {
        if (STORE.isFile())
        {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(STORE)))
            {
                for (Library library : (List<Library>)in.readObject())
                    MADE.add(store(library.getPath().substring(0, library.getPath().lastIndexOf('/')), library, true));
            }
            catch (IOException | ClassNotFoundException e)
            {
                throw new IllegalStateException("Cannot read " + STORE, e);
            }
        }
    }

    private static synchronized void save()
    {
        List<Library> libraries = new ArrayList<Library>();
        for (String id : MADE)
        {
            MdObjectHandler library = object(id, "SASLibrary");
            if (library != null)
                libraries.add(library(library));
        }
        STORE.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(STORE)))
        {
            out.writeObject(libraries);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot write " + STORE, e);
        }
    }

    /** Makes a library in the repository, in the folder of the path, with its directories, server contexts
     *  and tables (a saved table is moved to it); a restored library and its tables keep their ids. */
    private static String store(String folderPath, Library library, boolean restore)
    {
        MdObjectHandler object = create("SASLibrary", restore ? library.getId() : null, library.getName());
        object.setAttribute("PublicType", "Library");
        object.setAttribute("Libref", library.getLibref());
        object.setAttribute("Engine", library.getEngine());
        REPOSITORY.associate(folder(folderPath), "Members", object);
        for (String path : library.getDirectories())
        {
            MdObjectHandler directory = create("Directory", null, path);
            directory.setAttribute("DirectoryName", path);
            REPOSITORY.associate(object, "UsingPackages", directory);
        }
        for (ServerContext context : library.getServerContextData().getTargetList())
            for (CMetadata found : REPOSITORY.select(null, "ServerContext", null))
                if (context != null && context.getName().equals(MdObjectHandler.of(found).getAttribute("Name")))
                    REPOSITORY.associate(object, "DeployedComponents", MdObjectHandler.of(found));
        for (Table table : library.getTables().getTargetList())
        {
            MdObjectHandler saved = restore ? null : object(table.getId(), "PhysicalTable");
            REPOSITORY.associate(object, "Tables", saved != null ? saved
                : table(restore ? table.getId() : null, table.getName(), table.getTableName(), table.getColumns().getTargetList()));
        }
        REPOSITORY.persist(object);
        return object.getId();
    }

    private static MdObjectHandler table(String id, String name, String tableName, List<Column> columns)
    {
        MdObjectHandler table = create("PhysicalTable", id, name);
        table.setAttribute("PublicType", "Table");
        table.setAttribute("TableName", tableName);
        for (Column column : columns)
            REPOSITORY.associate(table, "Columns", create("Column", null, column.getName()));
        return table;
    }

    /** Makes a new object, under the given id if that is not null and still free. */
    private static MdObjectHandler create(String type, String id, String name)
    {
        MdObjectHandler object = MdObjectHandler.of(REPOSITORY.create(null, type, MdRepository.FOUNDATION_ID, name));
        if (id != null && !REPOSITORY.reserveId(object, id))
            LOG.warn(type + " " + name + " cannot take back its id " + id + ", which another object holds");
        return object;
    }

    /** The folder (Tree) of a path from the root folder, made where it is missing. */
    private static MdObjectHandler folder(String path)
    {
        List<CMetadata> roots = REPOSITORY.select(null, "Tree", "<XMLSelect search=\"Tree[@PublicType='RootFolder']\"/>");
        if (roots.isEmpty())
            throw new IllegalStateException("The metadata repository has no root folder");
        MdObjectHandler folder = MdObjectHandler.of(roots.get(0));
        for (String name : path.split("/"))
        {
            MdObjectHandler sub = null;
            for (CMetadata tree : folder.getRelated("SubTrees"))
                if (name.equals(MdObjectHandler.of(tree).getAttribute("Name")))
                    sub = MdObjectHandler.of(tree);
            if (sub == null && !name.isEmpty())
            {
                sub = create("Tree", null, name);
                sub.setAttribute("PublicType", "Folder");
                REPOSITORY.associate(folder, "SubTrees", sub);
            }
            folder = sub != null ? sub : folder;
        }
        return folder;
    }

    /** The saved object of the id if it is of the type, else null. */
    private static MdObjectHandler object(String id, String type)
    {
        MdObjectHandler object = MdObjectHandler.of(REPOSITORY.getObject(id));
        return object != null && object.getType().equals(type) ? object : null;
    }

    /** The library of a SASLibrary, with its tables. */
    private static Library library(MdObjectHandler object)
    {
        Library library = new Library();
        library.setId(object.getId());
        library.setName(object.getAttribute("Name"));
        library.setLibref(object.getAttribute("Libref"));
        library.setEngine(object.getAttribute("Engine"));
        String path = "/" + library.getName();
        List<CMetadata> trees = object.getRelated("Trees");
        for (MdObjectHandler h = trees.isEmpty() ? null : MdObjectHandler.of(trees.get(0));
            h != null && !h.getRelated("ParentTree").isEmpty(); h = MdObjectHandler.of(h.getRelated("ParentTree").get(0)))
            path = "/" + h.getAttribute("Name") + path;
        library.setPath(path);
        for (CMetadata directory : object.getRelated("UsingPackages"))
            library.getDirectories().add(MdObjectHandler.of(directory).getAttribute("DirectoryName"));
        for (CMetadata context : object.getRelated("DeployedComponents"))
            library.getServerContextData().getTargetList().add(new ServerContext(MdObjectHandler.of(context).getAttribute("Name")));
        for (CMetadata table : object.getRelated("Tables"))
            library.getTables().getTargetList().add(table(MdObjectHandler.of(table), library));
        return library;
    }

    private static Table table(MdObjectHandler object, Library library)
    {
        Table table = new Table();
        table.setId(object.getId());
        table.setName(object.getAttribute("Name"));
        table.setTableName(object.getAttribute("TableName"));
        table.setLibrary(new Reference<Library>(library));
        for (CMetadata column : object.getRelated("Columns"))
            table.getColumns().getTargetList().add(new Column(MdObjectHandler.of(column).getAttribute("Name")));
        return table;
    }

    public Library getLibraryById(ObjectIdentity id)
    {
        MdObjectHandler library = object(id.getId(), "SASLibrary");
        return library == null ? null : library(library);
    }

    public List<Library> getLibraries()
    {
        List<Library> libraries = new ArrayList<Library>();
        for (CMetadata library : REPOSITORY.select(null, "SASLibrary", null))
            libraries.add(library(MdObjectHandler.of(library)));
        return libraries;
    }

    public Library createLibrary(Folder folder, Library library)
    {
        library.setId(store(folder.getPath(), library, false));
        library.setPath(folder.getPath() + "/" + library.getName());
        MADE.add(library.getId());
        save();
        return library;
    }

    public void deleteLibrary(Library library) throws ObjectNotFoundException
    {
        MdObjectHandler object = object(library.getId(), "SASLibrary");
        if (object == null)
            throw new ObjectNotFoundException("Library " + library.getId() + " does not exist.");
        REPOSITORY.delete(object.getProxy());
        MADE.remove(library.getId());
        save();
    }

    /** Registers a table of a library (a table the content service knows) with the named columns. */
    public Table addTable(Library library, String name, String... columns)
    {
        List<Column> list = new ArrayList<Column>();
        for (String column : columns)
            list.add(new Column(column));
        MdObjectHandler table = table(null, name, name, list);
        MdObjectHandler owner = object(library.getId(), "SASLibrary");
        REPOSITORY.associate(owner, "Tables", table);
        REPOSITORY.persist(owner);
        save();
        Table result = getTableById(new ObjectIdentity(32L, table.getId()));
        library.getTables().getTargetList().add(result);
        return result;
    }

    public Table getTableById(ObjectIdentity id)
    {
        MdObjectHandler table = object(id.getId(), "PhysicalTable");
        if (table == null)
            return null;
        List<CMetadata> owner = table.getRelated("TablePackage");
        return table(table, owner.isEmpty() ? null : library(MdObjectHandler.of(owner.get(0))));
    }

    public String generateLibname(Library library, String libref, String options, boolean quote,
        boolean preassigned, boolean semicolon)
    {
        String directory = library.getDirectories().isEmpty() ? "" : library.getDirectories().get(0);
        return "libname " + (libref != null ? libref : library.getLibref()) + " " + library.getEngine() + " "
            + (quote ? "\"" + directory + "\"" : directory) + (options != null ? " " + options : "")
            + (semicolon ? ";" : "");
    }

    public Folder getFolderByPath(String path, long objectType)
    {
        return new Folder(path);
    }

    public Folder getUserFolder(UserFolderType type, boolean create)
    {
        return new Folder("/User Folders/" + Settings.get("compute.user", "sasdemo") + "/My Folder/Application Data");
    }

    public List<LogicalServer> getLogicalServers()
    {
        return getLogicalServersFull();
    }

    /** The logical servers of the metadata stand-in's server contexts (the seed's SASApp and its servers). */
    public List<LogicalServer> getLogicalServersFull()
    {
        List<LogicalServer> servers = new ArrayList<LogicalServer>();
        try
        {
            for (CMetadata object : MdRepository.getInstance().select(null, "ServerContext", null))
            {
                ServerContext context = new ServerContext(object.getName());
                for (Object component : ((com.ralnoro.metadata.remote.ServerContext)object).getUsingComponents())
                {
                    if (!(component instanceof com.ralnoro.metadata.remote.LogicalServer))
                        continue;
                    com.ralnoro.metadata.remote.LogicalServer server = (com.ralnoro.metadata.remote.LogicalServer)component;
                    servers.add(new LogicalServer(server.getName(), WORKSPACE_CLSID.equals(server.getClassIdentifier())
                        ? "LogicalServer.Workspace" : "LogicalServer", new Reference<ServerContext>(context)));
                }
            }
        }
        catch (MdException | RemoteException e)
        {
            throw new IllegalStateException("Cannot read the logical servers of the metadata server", e);
        }
        return servers;
    }
}

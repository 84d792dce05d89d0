/*
 * Stand-in for the metadata content services (libraries, tables, folders, logical servers): libraries and
 * tables are kept in memory and written to the file data.dir/content/content.ser on each change, so they
 * outlive a restart. The logical servers are those of the metadata stand-in's server contexts.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdRepository;
import com.ralnoro.stubs.Settings;
import com.ralnoro.svcs.common.client.Reference;
import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.folder.client.Folder;
import com.ralnoro.svcs.content.folder.client.FolderService;
import com.ralnoro.svcs.content.framework.client.ObjectNotFoundException;
import com.ralnoro.svcs.content.framework.client.UserFolderType;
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
    /** Class identifier of a logical workspace server. */
    private static final String WORKSPACE_CLSID = "440196d4-90f0-11d0-9f41-00a024bb830c";

    private static final File STORE = new File(Settings.get("data.dir"), "content/content.ser");
    private static final Map<String, Library> LIBRARIES = new ConcurrentHashMap<String, Library>();
    private static final Map<String, Table> TABLES = new ConcurrentHashMap<String, Table>();
    private static final AtomicInteger IDS = new AtomicInteger();

    static
    {
        if (STORE.isFile())
        {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(STORE)))
            {
                LIBRARIES.putAll((Map<String, Library>)in.readObject());
                TABLES.putAll((Map<String, Table>)in.readObject());
                IDS.set(in.readInt());
            }
            catch (IOException | ClassNotFoundException e)
            {
                throw new IllegalStateException("Cannot read " + STORE, e);
            }
        }
    }

    private static synchronized void save()
    {
        STORE.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(STORE)))
        {
            out.writeObject(new HashMap<String, Library>(LIBRARIES));
            out.writeObject(new HashMap<String, Table>(TABLES));
            out.writeInt(IDS.get());
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot write " + STORE, e);
        }
    }

    public Library getLibraryById(ObjectIdentity id)
    {
        return LIBRARIES.get(id.getId());
    }

    public List<Library> getLibraries()
    {
        return new ArrayList<Library>(LIBRARIES.values());
    }

    public Library createLibrary(Folder folder, Library library)
    {
        library.setId("A5" + String.format("%06d", IDS.incrementAndGet()) + ".B0000001");
        library.setPath(folder.getPath() + "/" + library.getName());
        LIBRARIES.put(library.getId(), library);
        save();
        return library;
    }

    public void deleteLibrary(Library library) throws ObjectNotFoundException
    {
        if (LIBRARIES.remove(library.getId()) == null)
            throw new ObjectNotFoundException("Library " + library.getId() + " does not exist.");
        save();
    }

    /** Registers a table of a library (a table the content service knows). */
    public Table addTable(Library library, String name)
    {
        Table table = new Table();
        table.setId("A5" + String.format("%06d", IDS.incrementAndGet()) + ".B0000002");
        table.setName(name);
        table.setTableName(name);
        table.setLibrary(new Reference<Library>(library));
        library.getTables().getTargetList().add(table);
        TABLES.put(table.getId(), table);
        save();
        return table;
    }

    public Table getTableById(ObjectIdentity id)
    {
        return TABLES.get(id.getId());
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
        return new Folder("/Users/" + Settings.get("compute.user", "sasdemo") + "/My Folder/Application Data");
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

/*
 * Stand-in for the metadata content services (libraries, tables, folders, logical servers): an in-memory
 * store per process. Libraries get ids "<n>.<m>"; the logical servers are the workspace server of one
 * server context, named by the settings compute.serverContext and compute.workspaceServer.
 */
package com.ralnoro.stubs.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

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

public class LocalContentServices implements LibraryService, TableService, FolderService, ServerDataService
{
    private static final Map<String, Library> LIBRARIES = new ConcurrentHashMap<String, Library>();
    private static final Map<String, Table> TABLES = new ConcurrentHashMap<String, Table>();
    private static final AtomicInteger IDS = new AtomicInteger();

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
        return library;
    }

    public void deleteLibrary(Library library) throws ObjectNotFoundException
    {
        if (LIBRARIES.remove(library.getId()) == null)
            throw new ObjectNotFoundException("Library " + library.getId() + " does not exist.");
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

    public List<LogicalServer> getLogicalServersFull()
    {
        ServerContext context = new ServerContext(Settings.get("compute.serverContext", "SASApp"));
        List<LogicalServer> servers = new ArrayList<LogicalServer>();
        servers.add(new LogicalServer(Settings.get("compute.workspaceServer", context.getName()
            + " - Logical Workspace Server"), "LogicalServer.Workspace", new Reference<ServerContext>(context)));
        return servers;
    }
}

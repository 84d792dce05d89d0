/*
 * Stand-in for the content client type Library: a library in metadata: libref, engine, directories, tables and server contexts.
 */
package com.ralnoro.svcs.content.platform.di.client;

import com.ralnoro.svcs.common.client.ReferenceList;
import com.ralnoro.svcs.resource.platform.serverdata.client.ServerContext;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Library implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String path;
    private String libref;
    private String engine;
    private List<String> directories = new ArrayList<String>();
    private ReferenceList<Table> tables = new ReferenceList<Table>(new ArrayList<Table>());
    private ReferenceList<ServerContext> serverContextData = new ReferenceList<ServerContext>(new ArrayList<ServerContext>());

    public Library() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLibref() {
        return libref;
    }

    public void setLibref(String libref) {
        this.libref = libref;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public List<String> getDirectories() {
        return directories;
    }

    public ReferenceList<Table> getTables() {
        return tables;
    }

    public void setTables(ReferenceList<Table> tables) {
        this.tables = tables;
    }

    public ReferenceList<ServerContext> getServerContextData() {
        return serverContextData;
    }

    public void setServerContextData(ReferenceList<ServerContext> serverContextData) {
        this.serverContextData = serverContextData;
    }
}

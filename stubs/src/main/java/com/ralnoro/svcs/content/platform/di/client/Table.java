/*
 * Stand-in for the content client type Table: a table of a library.
 */
package com.ralnoro.svcs.content.platform.di.client;

import com.ralnoro.svcs.common.client.Reference;
import com.ralnoro.svcs.common.client.ReferenceList;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Table implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String tableName;
    private ReferenceList<Column> columns = new ReferenceList<Column>(new ArrayList<Column>());
    private Reference<Library> library;

    public Table() {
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

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public ReferenceList<Column> getColumns() {
        return columns;
    }

    public void setColumns(ReferenceList<Column> columns) {
        this.columns = columns;
    }

    public Reference<Library> getLibrary() {
        return library;
    }

    public void setLibrary(Reference<Library> library) {
        this.library = library;
    }
}

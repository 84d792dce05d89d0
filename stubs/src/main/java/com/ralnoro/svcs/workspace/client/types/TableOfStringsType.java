/*
 * Stand-in for the compute server client type TableOfStringsType: rows of strings.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TableOfStringsType implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<RowOfStringsType> rows = new ArrayList<RowOfStringsType>();

    public TableOfStringsType() {
    }

    public List<RowOfStringsType> getRows() {
        return rows;
    }

    public void setRows(List<RowOfStringsType> rows) {
        this.rows = rows;
    }
}

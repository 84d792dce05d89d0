/*
 * Stand-in for the compute server client type RowOfStringsType: a row of strings.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RowOfStringsType implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> cells = new ArrayList<String>();

    public RowOfStringsType() {
    }

    public List<String> getCells() {
        return cells;
    }

    public void setCells(List<String> cells) {
        this.cells = cells;
    }
}

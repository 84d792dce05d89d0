/*
 * Stand-in for the result-set viewing type RowDataType: the cells of a row.
 */
package com.ralnoro.svcs.resultsetviewing.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RowDataType implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<CellType> cells = new ArrayList<CellType>();

    public RowDataType() {
    }

    public List<CellType> getCells() {
        return cells;
    }

    public void setCells(List<CellType> cells) {
        this.cells = cells;
    }
}

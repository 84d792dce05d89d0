/*
 * Stand-in for the result-set viewing type ResultSetViewType: one view (page) of rows; afterLast when the rows are exhausted.
 */
package com.ralnoro.svcs.resultsetviewing.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultSetViewType implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<RowType> rows = new ArrayList<RowType>();
    private boolean afterLast;

    public ResultSetViewType() {
    }

    public List<RowType> getRows() {
        return rows;
    }

    public void setRows(List<RowType> rows) {
        this.rows = rows;
    }

    public boolean isAfterLast() {
        return afterLast;
    }

    public void setAfterLast(boolean afterLast) {
        this.afterLast = afterLast;
    }
}

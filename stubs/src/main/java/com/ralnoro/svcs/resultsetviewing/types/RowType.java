/*
 * Stand-in for the result-set viewing type RowType: a row of a view.
 */
package com.ralnoro.svcs.resultsetviewing.types;

import java.io.Serializable;

public class RowType implements Serializable {
    private static final long serialVersionUID = 1L;

    private RowDataType rowData = new RowDataType();

    public RowType() {
    }

    public RowDataType getRowData() {
        return rowData;
    }
}

/*
 * Stand-in for the result-set viewing type ResultSetMetadataType: the columns of a result set.
 */
package com.ralnoro.svcs.resultsetviewing.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultSetMetadataType implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<ColumnMetadataType> columns = new ArrayList<ColumnMetadataType>();

    public ResultSetMetadataType() {
    }

    public List<ColumnMetadataType> getColumns() {
        return columns;
    }

    public void setColumns(List<ColumnMetadataType> columns) {
        this.columns = columns;
    }
}

/*
 * Stand-in for the result-set viewing type ColumnMetadataType: a column of a result set.
 */
package com.ralnoro.svcs.resultsetviewing.types;

import java.io.Serializable;

public class ColumnMetadataType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String columnName;
    private boolean numeric;

    public ColumnMetadataType() {
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public boolean getNumeric() {
        return numeric;
    }

    public void setNumeric(boolean numeric) {
        this.numeric = numeric;
    }
}

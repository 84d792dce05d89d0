/*
 * Stand-in for the result-set viewing type CellType: one value of a row; missing is set for a missing value.
 */
package com.ralnoro.svcs.resultsetviewing.types;

import java.io.Serializable;

public class CellType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String columnName;
    private String content;
    private Boolean missing;

    public CellType() {
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Boolean getMissing() {
        return missing;
    }

    public void setMissing(Boolean missing) {
        this.missing = missing;
    }
}

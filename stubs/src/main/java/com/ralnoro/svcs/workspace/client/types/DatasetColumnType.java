/*
 * Stand-in for the compute server client type DatasetColumnType: a column of a new data set.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;
import java.math.BigInteger;

public class DatasetColumnType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private BaseTypeEnum columnType;
    private BigInteger length;

    public DatasetColumnType() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BaseTypeEnum getColumnType() {
        return columnType;
    }

    public void setColumnType(BaseTypeEnum columnType) {
        this.columnType = columnType;
    }

    public BigInteger getLength() {
        return length;
    }

    public void setLength(BigInteger length) {
        this.length = length;
    }
}

/*
 * Stand-in for the compute server client type CreateDatasetType: a new data set and its columns.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateDatasetType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String datasetName;
    private List<DatasetColumnType> columns = new ArrayList<DatasetColumnType>();

    public CreateDatasetType() {
    }

    public String getDatasetName() {
        return datasetName;
    }

    public void setDatasetName(String datasetName) {
        this.datasetName = datasetName;
    }

    public List<DatasetColumnType> getColumns() {
        return columns;
    }

    public void setColumns(List<DatasetColumnType> columns) {
        this.columns = columns;
    }
}

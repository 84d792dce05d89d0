/*
 * Stand-in for the compute server client type DatasetList: the data set names of a library.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DatasetList implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<String> datasetName = new ArrayList<String>();

    public DatasetList() {
    }

    public List<String> getDatasetName() {
        return datasetName;
    }

    public void setDatasetName(List<String> datasetName) {
        this.datasetName = datasetName;
    }
}

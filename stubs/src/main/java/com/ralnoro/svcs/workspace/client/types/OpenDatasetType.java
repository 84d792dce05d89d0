/*
 * Stand-in for the compute server client type OpenDatasetType: a data set to open.
 */
package com.ralnoro.svcs.workspace.client.types;

import java.io.Serializable;

public class OpenDatasetType implements Serializable {
    private static final long serialVersionUID = 1L;

    private String datasetName;
    private boolean isReadonly;

    public OpenDatasetType() {
    }

    public String getDatasetName() {
        return datasetName;
    }

    public void setDatasetName(String datasetName) {
        this.datasetName = datasetName;
    }

    public boolean isIsReadonly() {
        return isReadonly;
    }

    public void setIsReadonly(boolean isReadonly) {
        this.isReadonly = isReadonly;
    }
}

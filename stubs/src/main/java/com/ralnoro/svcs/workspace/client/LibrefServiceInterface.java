/*
 * Stand-in for the compute server client interface LibrefServiceInterface: the data sets of an assigned library (implemented by
 * com.ralnoro.stubs.compute.LocalWorkspaceFactory over the local compute engine).
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.workspace.client.types.CreateDatasetType;
import com.ralnoro.svcs.workspace.client.types.DatasetList;
import com.ralnoro.svcs.workspace.client.types.OpenDatasetType;

public interface LibrefServiceInterface {
    DatasetList listDatasets() throws GeneralServiceExceptionHolder;

    DatasetServiceInterface createDataset(CreateDatasetType createDataset) throws GeneralServiceExceptionHolder;

    DatasetServiceInterface openDataset(OpenDatasetType openDataset) throws GeneralServiceExceptionHolder;

    void destroy() throws GeneralServiceExceptionHolder;
}

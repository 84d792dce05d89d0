/*
 * Stand-in for the compute server client interface DatasetServiceInterface: a result set or open data set, read in views of rows (implemented by
 * com.ralnoro.stubs.compute.LocalWorkspaceFactory over the local compute engine).
 */
package com.ralnoro.svcs.workspace.client;

import java.math.BigInteger;

import com.ralnoro.svcs.resultsetviewing.client.ResultSetViewingServiceExceptionHolder;
import com.ralnoro.svcs.resultsetviewing.types.ResultSetMetadataType;
import com.ralnoro.svcs.resultsetviewing.types.ResultSetViewType;
import com.ralnoro.svcs.resultsetviewing.types.RowDataType;

public interface DatasetServiceInterface {
    ResultSetViewType viewNext() throws ResultSetViewingServiceExceptionHolder;

    boolean isAfterLast() throws ResultSetViewingServiceExceptionHolder;

    BigInteger getResultSetRowCount() throws ResultSetViewingServiceExceptionHolder;

    BigInteger getViewSize() throws ResultSetViewingServiceExceptionHolder;

    void setViewSize(BigInteger viewSize) throws ResultSetViewingServiceExceptionHolder;

    ResultSetMetadataType getResultSetMetadata() throws ResultSetViewingServiceExceptionHolder;

    void appendRow(RowDataType row) throws ResultSetViewingServiceExceptionHolder;

    void close() throws ResultSetViewingServiceExceptionHolder;

    void destroy() throws GeneralServiceExceptionHolder;
}

package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.TableDefinition;

import java.sql.Connection;

/**
 * Per-table import operations shared by the import tasks and workers.
 */
public interface TableImporterInterface {

    /**
     * The profile the importer uses when importing tables.
     */
    void setImportProfile(ImportProfile importProfile);

    ImportProfile getImportProfile();

    /**
     * Reset the identity ID sequence of the database table.
     * 
     * @param connection
     *            The database connection on which to reset the identity ID.
     * @param tableDefinition
     *            The definition of the database table to reset.
     * @throws DbException
     *             if an error occurs resetting the table.
     */
    void resetIdentityID(Connection connection,
            TableDefinition tableDefinition) throws DbException;

    /**
     * Imports the records of the database table.
     * 
     * @param tableName
     *            The name of the database table whose records are being
     *            imported.
     * @param importSummary
     *            The summary of the import
     * @return recordCount the number of records read from the file and inserted
     *         into the table.
     * @throws DbException
     *             if an error occurs
     */
    long processTable(String tableName, ImportSummary importSummary)
            throws DbException;
}

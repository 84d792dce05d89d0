package com.ralnoro.smu.webinfpltfm;

import java.sql.Connection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Provides methods to import table data from a ZIP file.
 */
public interface TableImporterInterface {

 /**
  * Processes a table and reports back on imported record count within an {@link ImportSummary}.
  * @param connection Database connection.
  * @param zipFile ZIP file containing the table to process.
  * @param zipEntry Zip entry containing metadata related to the table.
  * @param importSummary {@link ImportSummary} to update records processed.
  * @return Number of records processed.
  * @throws DbException
  */
 long processTable(Connection connection, ZipFile zipFile, ZipEntry zipEntry, ImportSummary importSummary) throws DbException;

 /**
  * Processes records in a table and reports back on imported record count.
  * @param connection Database connection.
  * @param zipFile ZIP file containing the table to process.
  * @param zipEntry Zip entry containing metadata related to the table.
  * @param importSummary {@link ImportSummary} to update records processed.
  * @return Number of records imported.
  * @throws DbException
  */
 long processTableRecords(Connection connection, ZipFile zipFile, ZipEntry zipEntry, ImportSummary importSummary) throws DbException;

 /**
  * The profile set here is expected to be in place before either process method runs.
  */
 void setImportProfile(ImportProfile importProfile);

 ImportProfile getImportProfile();
 
 /**
  * Set identity column sequence to highest value of identifier column of a table.
  * @param connection Database connection.
  * @param tableDefinition Definition of the table.
  * @throws DbException 
  */
 void resetIdentityID(Connection connection, TableDefinition tableDefinition) throws DbException;

}

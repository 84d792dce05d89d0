package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.wip.DefaultTableImporter;

/**
 * The <CODE>TableImporterSASWFQZTriggers</CODE> class reads
 * each record from the backup archive and inserts a new record into
 * the <CODE>SAS_WF_QZ_TRIGGERS</CODE> table for each record found in
 * the archive.
 *
 */
public class TableImporterSASWFQZTriggers extends DefaultTableImporter {

    /**
     * Processes all records from the <code>SAS_WF_QZ_TRIGGERS</code> table.
     *
     * @param tableName the name of the table to process.
     * @param importSummary the import summary.
     * @return the number of records processed
     * @exception DbException if the table is not <CODE>SAS_WF_QZ_TRIGGERS</CODE> or its records can not be inserted.
     */
    @Override
    public long processTable(final String tableName, final ImportSummary importSummary) throws DbException {
        // ensure the correct table definition is being processed
        verifyImporterSupportsTable("SAS_WF_QZ_TRIGGERS", tableName);
        return super.processTable(tableName, importSummary);
    }
}

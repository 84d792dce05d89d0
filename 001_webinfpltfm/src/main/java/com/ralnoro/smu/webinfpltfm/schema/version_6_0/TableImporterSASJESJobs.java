package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

/**
 * Table importer class for the SAS_JES_JOBS table.
 */
public class TableImporterSASJESJobs extends AbstractTableImporterSASJESJobOrTask {

    public TableImporterSASJESJobs() {
        // Keywords go to SAS_JES_JOB_KEYWORDS, keyed by JOB_ID.
        super("SAS_JES_JOB_KEYWORDS", "JOB_ID");
    }

}

package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

import com.ralnoro.smu.webinfpltfm.schema.EmptyStringReplacer;
import com.ralnoro.smu.webinfpltfm.wip.DefaultTableImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;

/**
 * Table importer class for the comment table.
 */
public class TableImporterSASComment extends DefaultTableImporter {

    // table name
    public static final String TABLE_NAME = "SAS_COMMENT";

    /**
     * The following default column processing strategies will be overridden: AUTHOR_ID
     */
    @Override
    public void setImportProfile(ImportProfile importProfile) {
        // Super is called first so the default column specifications exist before AUTHOR_ID is
        // overridden.
        super.setImportProfile(importProfile);

        /*
         * Replace an empty AUTHOR_ID string before inserting it into the database.
         */
        EmptyStringReplacer columnSpecification = new EmptyStringReplacer();
        // Only the AUTHOR_ID column of SAS_COMMENT gets the empty-string replacement.
        addColumnSpecification(TABLE_NAME, "AUTHOR_ID", columnSpecification);
    }
}

package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

import com.ralnoro.smu.webinfpltfm.DefaultTableImporter;
import com.ralnoro.smu.webinfpltfm.ImportProfile;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.util.UsageVersion;

/**
 * The <code>TableImporterSASWFStatus</code> class sets up the
 * <code>WorkflowObjectIDUnqualifier</code> column specification adapter.
 *
 */
public class TableImporterSASWFStatus extends DefaultTableImporter {

    /**
     * Configures the column specification adapter.
     *
     * @param importProfile the import profile.
     */
    public void setImportProfile(ImportProfile importProfile) {

        // set the import profile
        super.setImportProfile(importProfile);

        UsageVersion version = importProfile.getSourceSchemaVersion();

        // check the version to determine whether or not to configure the
        // data adapter for the workflow object identifier.
        if(WIPDbSchemaVersions.VERSION_6_0_0.compareTo(version) > 0) {
            WorkflowObjectIDUnqualifier dai = new WorkflowObjectIDUnqualifier();
            addColumnSpecification("SAS_WF_STATUS", "WORKFLOW_OBJECT_ID", dai);

        }
    }
}

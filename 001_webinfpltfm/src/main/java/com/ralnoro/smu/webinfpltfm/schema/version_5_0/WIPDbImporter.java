/*
 * Configures the importer that loads an export zip into the 5.0 WIP schema. An instance
 * initializer records the accepted export file versions and source schema versions, the tables to
 * archive on export and to load on import, and the pre/post command objects for two workflow
 * tables. getTableImporters then builds, for each import profile, a map from table name to a
 * dedicated importer, each bound to that profile. SAS_AUDIT and SAS_ACTION_EXECUTOR get one only
 * when the source schema is older than 4.0.0.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_5_0;

import com.ralnoro.smu.webinfpltfm.DbFileVersions;
import com.ralnoro.smu.webinfpltfm.schema.PrePostCommandsInterface;
import com.ralnoro.smu.webinfpltfm.schema.Table_SAS_WF_CONDITIONAL_CHANGE;
import com.ralnoro.smu.webinfpltfm.schema.Table_SAS_WF_PROCESS;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.smu.webinfpltfm.schema.version_4_0.TableImporterSASAudit;
import com.ralnoro.smu.webinfpltfm.schema.version_4_0.TableImporterSASKeyGen;
import com.ralnoro.smu.webinfpltfm.schema.version_4_0.TableImporterSASWFOperand;
import com.ralnoro.smu.webinfpltfm.schema.version_4_0.TableImporterSASWFOperandAttributes;
import com.ralnoro.smu.webinfpltfm.schema.version_4_0.TableImporterSASWFProcess;
import com.ralnoro.smu.webinfpltfm.wip.AbstractDbImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.TableImporterInterface;
import com.ralnoro.util.UsageVersion;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Used to import an export zip file into the WIP database schema version 5.0.
 */
public class WIPDbImporter extends AbstractDbImporter {

    /**
     * Tables written to the archive on export. Five names here are not in the import list:
     * SAS_SCHEMA_INFO, SAS_TYPE_ACTION, SAS_TYPE_OBJECT, SAS_ALERT_NOTIFICATION_TYPE and
     * SAS_WF_QZ_LOCKS. They are archived but not named for import. All other names match the
     * import list in the same order.
     */
    private static final String EXPORT_TABLE_NAMES[] =
        {
            "SAS_KEYGEN", "SAS_SCHEMA_INFO",
            "SAS_TYPE_ACTION",
            "SAS_TYPE_OBJECT",
            "SAS_ATTACHMENT", "SAS_COMMENT",
            "SAS_ALERT", "SAS_ALERT_NOTIFICATION",
            "SAS_ALERT_NOTIFICATION_HOLD",
            "SAS_ALERT_NOTIFICATION_TYPE",
            "SAS_ALERT_NOTIFICATION_EXPIRY", "SAS_ALERT_NOTIFY_X_EXPIRY",
            "SAS_ACTION_EXECUTOR",
            "SAS_AUDIT", "SAS_AUDIT_ENTRY", "SAS_AUDIT_ARCHIVE",
            "SAS_AUDIT_ARCHIVE_RULE", "SAS_AUDIT_ENTRY_ARCHIVE",
            "SAS_ALERT_CONDITION",
            "SAS_INTERVAL_DISPLAYS",
            "SAS_RANGES",
            "SAS_INTERVALS", "SAS_INTERVAL_ATTRIBUTES",
            "SAS_LABELED_ENTITIES", "SAS_LABELS",
            "SAS_JES_JOBS", "SAS_JES_TASKS", "SAS_JES_TASK_SASCODE",
            "SAS_JES_TASK_INPUT_NAMES", "SAS_JES_TASK_INPUT_VALUES",
            "SAS_JES_TASK_OUTPUT_NAMES", "SAS_JES_TASK_RESOURCES",
            "SAS_JES_TASK_RESULTS", "SAS_JES_TASK_LOGS",
            "SAS_JES_TASK_LISTS", "SAS_JES_TASK_HISTORY",
            "SAS_JES_TASK_HISTORY_LOGS", "SAS_JES_TASK_HISTORY_RESULTS",
            "SAS_WF_QZ_JOB_DETAILS", "SAS_WF_QZ_JOB_LISTENERS",
            "SAS_WF_QZ_TRIGGERS", "SAS_WF_QZ_SIMPLE_TRIGGERS",
            "SAS_WF_QZ_CRON_TRIGGERS",
            "SAS_WF_QZ_BLOB_TRIGGERS", "SAS_WF_QZ_TRIGGER_LISTENERS",
            "SAS_WF_QZ_CALENDARS",
            "SAS_WF_QZ_PAUSED_TRIGGER_GRPS",
            "SAS_WF_QZ_FIRED_TRIGGERS",
            "SAS_WF_QZ_SCHEDULER_STATE",
            "SAS_WF_QZ_LOCKS",
            "SAS_WF_PROCESS", "SAS_WF_MEDIATION_OBJECT",
            "SAS_WF_PROCESS_ATTR", "SAS_WF_PROCESS_METADATA",
            "SAS_WF_STATUS", "SAS_WF_PROCESS_CURRENT_STATUS",
            "SAS_WF_CONDITIONAL_CHANGE", "SAS_WF_STATUS_ATTRIBUTES",
            "SAS_WF_STATUS_METADATA", "SAS_WF_PERSISTENT",
            "SAS_WF_PROCESS_ACE",
            "SAS_WF_EVENT", "SAS_WF_POLICY", "SAS_WF_TIMER_STRING_EVENT_ATTR",
            "SAS_WF_TIMERSPEC", "SAS_WF_TIMER_LP_EVENT_ATTR",
            "SAS_WF_POLICY_LP_EVENT_ATTR", "SAS_WF_POLICY_STR_EVENT_ATTR",
            "SAS_WF_POLICY_ATTRIBUTES", "SAS_WF_POLICY_METADATA",
            "SAS_WF_OPERAND", "SAS_WF_OPERAND_ATTRIBUTES",
            "SAS_WF_OPERAND_METADATA",
            "SAS_WF_TAGS",
            "SAS_WF_TAGS_ASSIGNED",
            "SAS_WSS_TASKS", "SAS_WSS_TASK_LISTS",
            "SAS_WSS_TASK_LOGS"
            };

    /**
     * Tables named for import, in the export order minus the five export-only tables. A table that
     * must round-trip has to be added to both arrays.
     */
    private static final String IMPORT_TABLE_NAMES[] =
        {
            "SAS_KEYGEN", "SAS_ATTACHMENT", "SAS_COMMENT",
            "SAS_ALERT", "SAS_ALERT_NOTIFICATION",
            "SAS_ALERT_NOTIFICATION_HOLD",
            "SAS_ALERT_NOTIFICATION_EXPIRY", "SAS_ALERT_NOTIFY_X_EXPIRY",
            "SAS_ACTION_EXECUTOR",
            "SAS_AUDIT", "SAS_AUDIT_ENTRY", "SAS_AUDIT_ARCHIVE",
            "SAS_AUDIT_ARCHIVE_RULE", "SAS_AUDIT_ENTRY_ARCHIVE",
            "SAS_ALERT_CONDITION",
            "SAS_INTERVAL_DISPLAYS",
            "SAS_RANGES",
            "SAS_INTERVALS", "SAS_INTERVAL_ATTRIBUTES",
            "SAS_LABELED_ENTITIES", "SAS_LABELS",
            "SAS_JES_JOBS", "SAS_JES_TASKS", "SAS_JES_TASK_SASCODE",
            "SAS_JES_TASK_INPUT_NAMES", "SAS_JES_TASK_INPUT_VALUES",
            "SAS_JES_TASK_OUTPUT_NAMES", "SAS_JES_TASK_RESOURCES",
            "SAS_JES_TASK_RESULTS", "SAS_JES_TASK_LOGS",
            "SAS_JES_TASK_LISTS", "SAS_JES_TASK_HISTORY",
            "SAS_JES_TASK_HISTORY_LOGS", "SAS_JES_TASK_HISTORY_RESULTS",
            "SAS_WF_QZ_JOB_DETAILS", "SAS_WF_QZ_JOB_LISTENERS",
            "SAS_WF_QZ_TRIGGERS", "SAS_WF_QZ_SIMPLE_TRIGGERS",
            "SAS_WF_QZ_CRON_TRIGGERS",
            "SAS_WF_QZ_BLOB_TRIGGERS", "SAS_WF_QZ_TRIGGER_LISTENERS",
            "SAS_WF_QZ_CALENDARS",
            "SAS_WF_QZ_PAUSED_TRIGGER_GRPS",
            "SAS_WF_QZ_FIRED_TRIGGERS",
            "SAS_WF_QZ_SCHEDULER_STATE",
            "SAS_WF_PROCESS", "SAS_WF_MEDIATION_OBJECT",
            "SAS_WF_PROCESS_ATTR", "SAS_WF_PROCESS_METADATA",
            "SAS_WF_STATUS", "SAS_WF_PROCESS_CURRENT_STATUS",
            "SAS_WF_CONDITIONAL_CHANGE", "SAS_WF_STATUS_ATTRIBUTES",
            "SAS_WF_STATUS_METADATA",
            "SAS_WF_PERSISTENT",
            "SAS_WF_PROCESS_ACE",
            "SAS_WF_EVENT", "SAS_WF_POLICY", "SAS_WF_TIMER_STRING_EVENT_ATTR",
            "SAS_WF_TIMERSPEC", "SAS_WF_TIMER_LP_EVENT_ATTR",
            "SAS_WF_POLICY_LP_EVENT_ATTR", "SAS_WF_POLICY_STR_EVENT_ATTR",
            "SAS_WF_POLICY_ATTRIBUTES", "SAS_WF_POLICY_METADATA",
            "SAS_WF_OPERAND", "SAS_WF_OPERAND_ATTRIBUTES",
            "SAS_WF_OPERAND_METADATA",
            "SAS_WF_TAGS",
            "SAS_WF_TAGS_ASSIGNED",
            "SAS_WSS_TASKS", "SAS_WSS_TASK_LISTS",
            "SAS_WSS_TASK_LOGS"
            };

    {
        // This instance initializer runs on every construction, right after the superclass
        // constructor. Only export zip file formats 1.0.0 and 2.0.0 are declared as supported.
        setSupportedDbFileVersions(
            Arrays.asList(
                new UsageVersion[]
                {
                        DbFileVersions.VERSION_1_0_0,
                        DbFileVersions.VERSION_2_0_0
                }));

        // Every WIP schema version from 1.0.0 through 5.0.0 is listed as a valid source, so older
        // exports are accepted. getTableImporters adapts for sources below 4.0.0.
        setSupportedDbSchemaVersions(
            Arrays.asList(
                new UsageVersion[]
                {
                        WIPDbSchemaVersions.VERSION_1_0_0,
                        WIPDbSchemaVersions.VERSION_2_0_0,
                        WIPDbSchemaVersions.VERSION_3_0_0,
                        WIPDbSchemaVersions.VERSION_4_0_0,
                        WIPDbSchemaVersions.VERSION_5_0_0
                }));

        // set the tables that will be archived for export
        setExportTableNames(Arrays.asList(EXPORT_TABLE_NAMES));

        // set the tables that will be imported
        setImportTableNames(Arrays.asList(IMPORT_TABLE_NAMES));

        // pre and post commands for the WIP tables
        Map<String, PrePostCommandsInterface> prePostCommands = new HashMap<String, PrePostCommandsInterface>(2);
        // Keys are exact table-name strings and must match the spellings in the table lists above.
        // A mismatched key would never correspond to a listed table.
        prePostCommands.put("SAS_WF_CONDITIONAL_CHANGE", new Table_SAS_WF_CONDITIONAL_CHANGE());
        // SAS_WF_PROCESS also has a dedicated table importer in getTableImporters, so this table
        // is configured in two places.
        prePostCommands.put("SAS_WF_PROCESS", new Table_SAS_WF_PROCESS());
        // The map is handed over only after both entries are in place.
        setPrePostCommands(prePostCommands);
    }

    /*
     * Get the TableImport instances to register with the import profile.
     *
     * @see com.ralnoro.smu.webinfpltfm.wip.AbstractDbImporter#getTableImporters(com.ralnoro.smu.webinfpltfm.wip.ImportProfile)
     */
    @Override
    protected Map<String, TableImporterInterface> getTableImporters(ImportProfile importProfile)
    {
        // table name to table importer map
        Map<String, TableImporterInterface> tableImporters = new HashMap<String, TableImporterInterface>(6);

        // The profile must supply a non-null source schema version, or compareTo throws a
        // NullPointerException. A source of 3.0.0 compares below 4.0.0 and takes the audit branch.
        // A source of 4.0.0 or 5.0.0 skips it.
        UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
        // if getting data from a source version less than 4, use a special table importer
        // for SAS_ACTION_EXECUTOR and SAS_AUDIT
        if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_4_0_0) < 0) {
            // TableImporterSASAudit will be used to handle the import for the SAS_AUDIT
            // table and the SAS_ACTION_EXECUTOR table.
            TableImporterInterface auditTableImporter = new TableImporterSASAudit();
            // The profile is set before the importer goes into the map, so every registered
            // importer is already bound to it. New instances are created on each call, so no
            // importer state carries over between profiles.
            auditTableImporter.setImportProfile(importProfile);
            // The same importer object is registered under two keys. Any state it holds is shared
            // between the SAS_AUDIT and SAS_ACTION_EXECUTOR imports.
            tableImporters.put("SAS_AUDIT", auditTableImporter);
            // can use the same importer instance for the SAS_ACTION_EXECUTOR table
            tableImporters.put("SAS_ACTION_EXECUTOR", auditTableImporter);
        }

        // TableImporterSASJESTasks will be used to handle importing the SAS_JES_TASKS table
        TableImporterInterface tableImporterJESTasks = new TableImporterSASJESTasks();
        // TableImporterSASJESTasks is resolved from this package without an import. The other
        // dedicated importers here come from the version_4_0 package.
        tableImporterJESTasks.setImportProfile(importProfile);
        // Registered regardless of source version, so SAS_JES_TASKS always uses this importer for
        // a 5.0 target.
        tableImporters.put("SAS_JES_TASKS", tableImporterJESTasks);

        // TableImporterSASWFOperand will be used to handle importing the SAS_WF_OPERAND table
        TableImporterInterface tableImporterWFOperand = new TableImporterSASWFOperand();
        // Importer reused from the version_4_0 package for this schema.
        tableImporterWFOperand.setImportProfile(importProfile);
        // Applied to SAS_WF_OPERAND for every source version.
        tableImporters.put("SAS_WF_OPERAND", tableImporterWFOperand);

        // TableImporterSASWFOperandAttributes will be used to handle importing the SAS_WF_OPERAND_ATTRIBUTES table
        TableImporterInterface tableImporterWFOperandAttributes = new TableImporterSASWFOperandAttributes();
        // Also reused from version_4_0, and bound to the same profile as the operand importer.
        tableImporterWFOperandAttributes.setImportProfile(importProfile);
        // Registered unconditionally, like the other importers outside the audit branch.
        tableImporters.put("SAS_WF_OPERAND_ATTRIBUTES", tableImporterWFOperandAttributes);

        // TableImporterSASKeyGen will be used to handle importing the SAS_KEYGEN table
        TableImporterInterface tableImporterSASKeyGen = new TableImporterSASKeyGen();
        // SAS_KEYGEN is the first name in both table lists. Its dedicated importer is registered
        // for every source version.
        tableImporterSASKeyGen.setImportProfile(importProfile);
        // Keyed by the exact name used in IMPORT_TABLE_NAMES.
        tableImporters.put("SAS_KEYGEN", tableImporterSASKeyGen);

        // TableImporterSASWFProcess will be used to handle importing the SAS_WF_PROCESS table
        TableImporterInterface tableImporterWFProcess = new TableImporterSASWFProcess();
        // SAS_WF_PROCESS also has pre/post commands set in the initializer.
        tableImporterWFProcess.setImportProfile(importProfile);
        // Registered for every source version.
        tableImporters.put("SAS_WF_PROCESS", tableImporterWFProcess);

        // For a 3.0.0 source the map has seven keys backed by six importer objects. For a 4.0.0 or
        // 5.0.0 source it has five keys: SAS_JES_TASKS, SAS_WF_OPERAND, SAS_WF_OPERAND_ATTRIBUTES,
        // SAS_KEYGEN and SAS_WF_PROCESS.
        return tableImporters;
    }
}

/*
 * Configures the importer for the 4.0 workflow database schema: which archive file versions and
 * source schema versions it accepts, which tables are exported and imported, and which tables get
 * extra pre/post commands. The constructor sets this fixed configuration on the base importer. For
 * each import, getTableImporters then supplies special-case importers keyed by table name, and
 * chooses some of them by the source schema version in the import profile. Each call builds new
 * importer instances bound to the given profile.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_4_0;

import com.ralnoro.smu.webinfpltfm.DbFileVersions;
import com.ralnoro.smu.webinfpltfm.schema.PrePostCommandsInterface;
import com.ralnoro.smu.webinfpltfm.schema.Table_SAS_WF_CONDITIONAL_CHANGE;
import com.ralnoro.smu.webinfpltfm.schema.Table_SAS_WF_PROCESS;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.smu.webinfpltfm.wip.AbstractDbImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.TableImporterInterface;
import com.ralnoro.util.UsageVersion;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class WIPDbImporter extends AbstractDbImporter {

	/**
	 * Names of the tables written on export, passed to the base class in this declared order.
	 */
	private static final String[] EXPORT_TABLE_NAMES = {
		"SAS_KEYGEN",
		"SAS_SCHEMA_INFO",
		"SAS_TYPE_ACTION",
		"SAS_TYPE_OBJECT",
		"SAS_ATTACHMENT",
		"SAS_COMMENT",
		"SAS_ALERT",
		"SAS_ALERT_NOTIFICATION",
		"SAS_ALERT_NOTIFICATION_HOLD",
		"SAS_ALERT_NOTIFICATION_TYPE",
		"SAS_ALERT_NOTIFICATION_EXPIRY",
		"SAS_ALERT_NOTIFY_X_EXPIRY",
		"SAS_ACTION_EXECUTOR",
		"SAS_AUDIT",
		"SAS_AUDIT_ENTRY",
		"SAS_AUDIT_ARCHIVE",
		"SAS_AUDIT_ARCHIVE_RULE",
		"SAS_AUDIT_ENTRY_ARCHIVE",
		"SAS_ALERT_CONDITION",
		"SAS_INTERVAL_DISPLAYS",
		"SAS_RANGES",
		"SAS_INTERVALS",
		"SAS_INTERVAL_ATTRIBUTES",
		"SAS_LABELED_ENTITIES",
		"SAS_LABELS",
		"SAS_JES_JOBS",
		"SAS_JES_TASKS",
		"SAS_JES_TASK_SASCODE",
		"SAS_JES_TASK_INPUT_NAMES",
		"SAS_JES_TASK_INPUT_VALUES",
		"SAS_JES_TASK_OUTPUT_NAMES",
		"SAS_JES_TASK_RESOURCES",
		"SAS_JES_TASK_RESULTS",
		"SAS_JES_TASK_LOGS",
		"SAS_JES_TASK_LISTS",
		"SAS_WF_QZ_JOB_DETAILS",
		"SAS_WF_QZ_JOB_LISTENERS",
		"SAS_WF_QZ_TRIGGERS",
		"SAS_WF_QZ_SIMPLE_TRIGGERS",
		"SAS_WF_QZ_CRON_TRIGGERS",
		"SAS_WF_QZ_BLOB_TRIGGERS",
		"SAS_WF_QZ_TRIGGER_LISTENERS",
		"SAS_WF_QZ_CALENDARS",
		"SAS_WF_QZ_PAUSED_TRIGGER_GRPS",
		"SAS_WF_QZ_FIRED_TRIGGERS",
		"SAS_WF_QZ_SCHEDULER_STATE",
		"SAS_WF_QZ_LOCKS",
		"SAS_WF_PROCESS",
		"SAS_WF_MEDIATION_OBJECT",
		"SAS_WF_PROCESS_ATTR",
		"SAS_WF_PROCESS_METADATA",
		"SAS_WF_STATUS",
		"SAS_WF_PROCESS_CURRENT_STATUS",
		"SAS_WF_CONDITIONAL_CHANGE",
		"SAS_WF_STATUS_ATTRIBUTES",
		"SAS_WF_STATUS_METADATA",
		"SAS_WF_PERSISTENT",
		"SAS_WF_PROCESS_ACE",
		"SAS_WF_EVENT",
		"SAS_WF_POLICY",
		"SAS_WF_TIMER_STRING_EVENT_ATTR",
		"SAS_WF_TIMERSPEC",
		"SAS_WF_TIMER_LP_EVENT_ATTR",
		"SAS_WF_POLICY_LP_EVENT_ATTR",
		"SAS_WF_POLICY_STR_EVENT_ATTR",
		"SAS_WF_POLICY_ATTRIBUTES",
		"SAS_WF_POLICY_METADATA",
		"SAS_WF_OPERAND",
		"SAS_WF_OPERAND_ATTRIBUTES",
		"SAS_WF_OPERAND_METADATA",
		"SAS_WF_TAGS",
		"SAS_WF_TAGS_ASSIGNED",
		"SAS_WSS_TASKS",
		"SAS_WSS_TASK_LISTS",
		"SAS_WSS_TASK_LOGS"
	};

	/**
	 * Import names are the export names minus SAS_SCHEMA_INFO, SAS_TYPE_ACTION, SAS_TYPE_OBJECT,
	 * SAS_ALERT_NOTIFICATION_TYPE and SAS_WF_QZ_LOCKS, so those tables are exported but not listed
	 * for import.
	 */
	private static final String[] IMPORT_TABLE_NAMES = {
		"SAS_KEYGEN",
		"SAS_ATTACHMENT",
		"SAS_COMMENT",
		"SAS_ALERT",
		"SAS_ALERT_NOTIFICATION",
		"SAS_ALERT_NOTIFICATION_HOLD",
		"SAS_ALERT_NOTIFICATION_EXPIRY",
		"SAS_ALERT_NOTIFY_X_EXPIRY",
		"SAS_ACTION_EXECUTOR",
		"SAS_AUDIT",
		"SAS_AUDIT_ENTRY",
		"SAS_AUDIT_ARCHIVE",
		"SAS_AUDIT_ARCHIVE_RULE",
		"SAS_AUDIT_ENTRY_ARCHIVE",
		"SAS_ALERT_CONDITION",
		"SAS_INTERVAL_DISPLAYS",
		"SAS_RANGES",
		"SAS_INTERVALS",
		"SAS_INTERVAL_ATTRIBUTES",
		"SAS_LABELED_ENTITIES",
		"SAS_LABELS",
		"SAS_JES_JOBS",
		"SAS_JES_TASKS",
		"SAS_JES_TASK_SASCODE",
		"SAS_JES_TASK_INPUT_NAMES",
		"SAS_JES_TASK_INPUT_VALUES",
		"SAS_JES_TASK_OUTPUT_NAMES",
		"SAS_JES_TASK_RESOURCES",
		"SAS_JES_TASK_RESULTS",
		"SAS_JES_TASK_LOGS",
		"SAS_JES_TASK_LISTS",
		"SAS_WF_QZ_JOB_DETAILS",
		"SAS_WF_QZ_JOB_LISTENERS",
		"SAS_WF_QZ_TRIGGERS",
		"SAS_WF_QZ_SIMPLE_TRIGGERS",
		"SAS_WF_QZ_CRON_TRIGGERS",
		"SAS_WF_QZ_BLOB_TRIGGERS",
		"SAS_WF_QZ_TRIGGER_LISTENERS",
		"SAS_WF_QZ_CALENDARS",
		"SAS_WF_QZ_PAUSED_TRIGGER_GRPS",
		"SAS_WF_QZ_FIRED_TRIGGERS",
		"SAS_WF_QZ_SCHEDULER_STATE",
		"SAS_WF_PROCESS",
		"SAS_WF_MEDIATION_OBJECT",
		"SAS_WF_PROCESS_ATTR",
		"SAS_WF_PROCESS_METADATA",
		"SAS_WF_STATUS",
		"SAS_WF_PROCESS_CURRENT_STATUS",
		"SAS_WF_CONDITIONAL_CHANGE",
		"SAS_WF_STATUS_ATTRIBUTES",
		"SAS_WF_STATUS_METADATA",
		"SAS_WF_PERSISTENT",
		"SAS_WF_PROCESS_ACE",
		"SAS_WF_EVENT",
		"SAS_WF_POLICY",
		"SAS_WF_TIMER_STRING_EVENT_ATTR",
		"SAS_WF_TIMERSPEC",
		"SAS_WF_TIMER_LP_EVENT_ATTR",
		"SAS_WF_POLICY_LP_EVENT_ATTR",
		"SAS_WF_POLICY_STR_EVENT_ATTR",
		"SAS_WF_POLICY_ATTRIBUTES",
		"SAS_WF_POLICY_METADATA",
		"SAS_WF_OPERAND",
		"SAS_WF_OPERAND_ATTRIBUTES",
		"SAS_WF_OPERAND_METADATA",
		"SAS_WF_TAGS",
		"SAS_WF_TAGS_ASSIGNED",
		"SAS_WSS_TASKS",
		"SAS_WSS_TASK_LISTS",
		"SAS_WSS_TASK_LOGS"
	};
	
	public WIPDbImporter() {
		// Archive file format versions 1.0.0 and 2.0.0 are accepted.
		setSupportedDbFileVersions(Arrays.asList(new UsageVersion [] {
			DbFileVersions.VERSION_1_0_0, 
			DbFileVersions.VERSION_2_0_0
		}));
		
		// Any source schema from 1.0.0 up to this importer's own 4.0.0 is accepted; older sources
		// are adjusted by the version-dependent table importers below.
		setSupportedDbSchemaVersions(Arrays.asList(new UsageVersion [] {
			WIPDbSchemaVersions.VERSION_1_0_0, 
			WIPDbSchemaVersions.VERSION_2_0_0, 
			WIPDbSchemaVersions.VERSION_3_0_0, 
			WIPDbSchemaVersions.VERSION_4_0_0
		}));
		
		setExportTableNames(Arrays.asList(EXPORT_TABLE_NAMES));
		setImportTableNames(Arrays.asList(IMPORT_TABLE_NAMES));
		
		// Capacity 2 matches the two tables that need extra commands around their import.
		Map<String, PrePostCommandsInterface> prePostCommands = new HashMap<String, PrePostCommandsInterface>(2);
		prePostCommands.put("SAS_WF_CONDITIONAL_CHANGE", new Table_SAS_WF_CONDITIONAL_CHANGE());
		prePostCommands.put("SAS_WF_PROCESS", new Table_SAS_WF_PROCESS());
		setPrePostCommands(prePostCommands);
	}
	
	
	/*
	 *  (non-Javadoc)
	 * @see com.ralnoro.smu.webinfpltfm.wip.AbstractDbImporter#getTableImporters(com.ralnoro.smu.webinfpltfm.wip.ImportProfile)
	 */
	@Override
	protected Map<String, TableImporterInterface> getTableImporters(ImportProfile importProfile) {
		// Holds at most six entries: four that are always present and two that depend on the
		// source schema version.
		Map<String, TableImporterInterface> tableImporters = new HashMap<String, TableImporterInterface>(6);
		
		UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
		
		// Only sources older than 4.0.0 need the audit conversion. For example, a 3.0.0 source
		// compares below 4.0.0 and gets the audit importer, while a 4.0.0 source skips this block.
		if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_4_0_0) < 0) {
			// One instance is registered under two table names, so both tables share the same
			// importer and profile.
			TableImporterInterface auditTableImporter = new TableImporterSASAudit();
			// Each importer must receive the profile before use, because the profile supplies the
			// source schema version and the target table definitions.
			auditTableImporter.setImportProfile(importProfile);
			tableImporters.put("SAS_AUDIT", auditTableImporter);
			tableImporters.put("SAS_ACTION_EXECUTOR", auditTableImporter);
		}
		
		// These four importers are registered for every supported source version, unlike the audit
		// importer above.
		TableImporterInterface tableImporterWFOperand = new TableImporterSASWFOperand();
		tableImporterWFOperand.setImportProfile(importProfile);
		tableImporters.put("SAS_WF_OPERAND", tableImporterWFOperand);
		
		TableImporterInterface tableImporterWFOperandAttributes = new TableImporterSASWFOperandAttributes();
		tableImporterWFOperandAttributes.setImportProfile(importProfile);
		tableImporters.put("SAS_WF_OPERAND_ATTRIBUTES", tableImporterWFOperandAttributes);

		TableImporterInterface tableImporterSASKeyGen = new TableImporterSASKeyGen();
		tableImporterSASKeyGen.setImportProfile(importProfile);
		tableImporters.put("SAS_KEYGEN", tableImporterSASKeyGen);

		TableImporterInterface tableImporterWFProcess = new TableImporterSASWFProcess();
		tableImporterWFProcess.setImportProfile(importProfile);
		tableImporters.put("SAS_WF_PROCESS", tableImporterWFProcess);

		// Tables with no entry in this map are not given a special importer here.
		return tableImporters;
	}

}

/*
 * Sets up an importer for the WIP database by telling the base importer which database file
 * version and schema versions it accepts and which tables it covers. The constructor registers the
 * static table profiles, then walks the import tables and collects each profile's pre/post
 * commands into a map keyed by upper-case table name. During an import, getTableImporters supplies
 * a dedicated importer for SAS_KEYGEN that is bound to the current import profile. Every instance
 * shares the same static TABLES array.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_3_0;

import com.ralnoro.smu.webinfpltfm.DbFileVersions;
import com.ralnoro.smu.webinfpltfm.TableProfile;
import com.ralnoro.smu.webinfpltfm.schema.PrePostCommandsInterface;
import com.ralnoro.smu.webinfpltfm.schema.Table_SAS_WF_PROCESS;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.smu.webinfpltfm.schema.version_4_0.TableImporterSASKeyGen;
import com.ralnoro.smu.webinfpltfm.wip.AbstractDbImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.TableImporterInterface;
import com.ralnoro.util.UsageVersion;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Utility for importing the WIP database.
 */
public final class WIPDbImporter extends AbstractDbImporter
{
	/**
	 * The object tables being imported for the database.
	 */
	private static final TableProfile TABLES[];
	/**
	 * Filled once when the class loads, and the array order is the order of the list that
	 * getTableProfiles returns. SAS_KEYGEN is the only entry whose first flag is false, and it is
	 * also the table that getTableImporters gives its own importer.
	 */
	static
	{			  
		TABLES = new TableProfile[]
		{
			new TableProfile("SAS_SCHEMA_INFO", true, false),
			new TableProfile("SAS_TYPE_ACTION", true, false),
			new TableProfile("SAS_TYPE_OBJECT", true, false),
			new TableProfile("SAS_ALERT_NOTIFICATION_TYPE", true, false),
			new TableProfile("SAS_KEYGEN", false, true),
			new TableProfile("SAS_ATTACHMENT", true, true),
			new TableProfile("SAS_COMMENT", true, true),
			new TableProfile("SAS_ALERT", true, true),
			new TableProfile("SAS_ALERT_NOTIFICATION", true, true),
			new TableProfile("SAS_ALERT_NOTIFICATION_HOLD", true, true),
			new TableProfile("SAS_ALERT_NOTIFICATION_EXPIRY", true, true),
			new TableProfile("SAS_ALERT_NOTIFY_X_EXPIRY", true, true),
			new TableProfile("SAS_ACTION_EXECUTOR", true, true),
			new TableProfile("SAS_AUDIT", true, true),
			new TableProfile("SAS_AUDIT_ENTRY", true, true),
			new TableProfile("SAS_AUDIT_ARCHIVE", true, true),
			new TableProfile("SAS_AUDIT_ARCHIVE_RULE", true, true),
			new TableProfile("SAS_AUDIT_ENTRY_ARCHIVE", true, true),
			new TableProfile("SAS_ALERT_CONDITION", true, true),
			new TableProfile("SAS_WF_QZ_JOB_DETAILS", true, true),
			new TableProfile("SAS_WF_QZ_JOB_LISTENERS", true, true),
			new TableProfile("SAS_WF_QZ_TRIGGERS", true, true),
			new TableProfile("SAS_WF_QZ_SIMPLE_TRIGGERS", true, true),
			new TableProfile("SAS_WF_QZ_CRON_TRIGGERS", true, true),
			new TableProfile("SAS_WF_QZ_BLOB_TRIGGERS", true, true),
			new TableProfile("SAS_WF_QZ_TRIGGER_LISTENERS", true, true),
			new TableProfile("SAS_WF_QZ_CALENDARS", true, true),
			new TableProfile("SAS_WF_QZ_PAUSED_TRIGGER_GRPS", true, true),
			new TableProfile("SAS_WF_QZ_FIRED_TRIGGERS", true, true),
			new TableProfile("SAS_WF_QZ_SCHEDULER_STATE", true, true),
			new TableProfile("SAS_WF_QZ_LOCKS", true, false),
			new Table_SAS_WF_PROCESS(),
			new TableProfile("SAS_WF_MEDIATION_OBJECT", true, true),
			new TableProfile("SAS_WF_PROCESS_ATTR", true, true),
			new TableProfile("SAS_WF_PROCESS_METADATA", true, true),
			new TableProfile("SAS_WF_STATUS", true, true),
			new TableProfile("SAS_WF_PROCESS_CURRENT_STATUS", true, true),
			new TableProfile("SAS_WF_CONDITIONAL_CHANGE", true, true),
			new TableProfile("SAS_WF_STATUS_ATTRIBUTES", true, true),
			new TableProfile("SAS_WF_STATUS_METADATA", true, true),
			new TableProfile("SAS_WF_PERSISTENT", true, true),
			new TableProfile("SAS_WF_PROCESS_ACE", true, true),
			new TableProfile("SAS_WF_POLICY", true, true),
			new TableProfile("SAS_WF_EVENT", true, true),
			new TableProfile("SAS_WF_TIMER_STRING_EVENT_ATTR", true, true),
			new TableProfile("SAS_WF_TIMERSPEC", true, true),
			new TableProfile("SAS_WF_TIMER_LP_EVENT_ATTR", true, true),
			new TableProfile("SAS_WF_POLICY_LP_EVENT_ATTR", true, true),
			new TableProfile("SAS_WF_POLICY_STR_EVENT_ATTR", true, true),
			new TableProfile("SAS_WF_POLICY_ATTRIBUTES", true, true),
			new TableProfile("SAS_WF_POLICY_METADATA", true, true),
			new TableProfile("SAS_WF_OPERAND", true, true),
			new TableProfile("SAS_WF_OPERAND_ATTRIBUTES", true, true),
			new TableProfile("SAS_WF_OPERAND_METADATA", true, true),
			new TableProfile("SAS_WF_TAGS", true, true),
			new TableProfile("SAS_WF_TAGS_ASSIGNED", true, true),
			new TableProfile("SAS_WF_AUTH_TOKENS", true, true),
			new TableProfile("SAS_WF_OPERAND_ACE", true, true),
			new TableProfile("SAS_WF_POLICY_ACE", true, true),
			new TableProfile("SAS_WF_STATUS_ACE", true, true)
		};
	}

	/**
	 * Constructs the WIP database importer.
	 */
	public WIPDbImporter() 
	{
		// specify the supported database file versions
		setSupportedDbFileVersions(Arrays.asList(
			new UsageVersion[] {DbFileVersions.VERSION_2_0_0}));
		
		// specify the supported database schema versions
		setSupportedDbSchemaVersions(Arrays.asList(
			new UsageVersion[] {
				WIPDbSchemaVersions.VERSION_1_0_0,
				WIPDbSchemaVersions.VERSION_2_0_0,
				WIPDbSchemaVersions.VERSION_3_0_0}));
		
		// Registers the shared profiles with the base importer before the loop below walks
		// getImportTables.
		setTables(getTableProfiles());
		
		// This is only an initial capacity, and the HashMap grows if more tables carry pre/post
		// commands.
		int mapSize = 5;
		Map<String, PrePostCommandsInterface> prePostCommandsMap =
			new HashMap<String, PrePostCommandsInterface>(mapSize);
		TableProfile tableProfile;
		String tableName;
		PrePostCommandsInterface prePostCommands;
		for (TableProfile curTableProfile : getImportTables())
		{
			tableProfile = curTableProfile;
			prePostCommands = tableProfile.getPrePostCommands();
			// Profiles that return null commands are left out, so only tables that have commands
			// get an entry.
			if (null != prePostCommands)
			{
				// Keys are upper-cased with Locale.US so the result does not depend on the default
				// locale, which in Turkish would turn 'i' into a dotted capital. For example, a
				// profile named sas_wf_process is stored under SAS_WF_PROCESS.
				tableName = tableProfile.getName().toUpperCase(Locale.US);
				prePostCommandsMap.put(tableName, prePostCommands);
			}
		}
		// Handed to the base importer only after every import table has been checked.
		setPrePostCommands(prePostCommandsMap);
	}
	
	/**
	 * Builds a fresh map on each call with a single entry, the key-generation importer for
	 * SAS_KEYGEN from the version 4.0 schema package. That importer is given this import's profile
	 * before the map is returned.
	 */
	@Override
	protected Map<String,TableImporterInterface> getTableImporters(
		ImportProfile importProfile)
	{
		int mapSize = 1;
		Map<String,TableImporterInterface> tableImporters =
			new HashMap<String, TableImporterInterface>(mapSize);
		TableImporterInterface tableImporterSASKeyGen =
			new TableImporterSASKeyGen();
		tableImporterSASKeyGen.setImportProfile(importProfile);
		tableImporters.put("SAS_KEYGEN", tableImporterSASKeyGen);
		return tableImporters;
	}

	/**
	 * Arrays.asList wraps TABLES without copying it. The list has a fixed size, so add or remove
	 * throws UnsupportedOperationException, and set writes through to the static array that every
	 * instance sees.
	 */
	public List<TableProfile> getTableProfiles() 
	{
		return Arrays.asList(TABLES);
	}
}

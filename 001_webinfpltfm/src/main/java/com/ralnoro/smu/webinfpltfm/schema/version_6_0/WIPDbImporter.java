package com.ralnoro.smu.webinfpltfm.schema.version_6_0;

import com.ralnoro.smu.webinfpltfm.ConfigurationException;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbFileVersions;
import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.TableProfile;
import com.ralnoro.smu.webinfpltfm.Topology;
import com.ralnoro.smu.webinfpltfm.schema.MigrationProfileParser;
import com.ralnoro.smu.webinfpltfm.schema.PrePostCommandsInterface;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.smu.webinfpltfm.schema.version_4_0.TableImporterSASAudit;
import com.ralnoro.smu.webinfpltfm.schema.version_4_0.TableImporterSASKeyGen;
import com.ralnoro.smu.webinfpltfm.wip.AbstractDbImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.TableImporterInterface;
import com.ralnoro.util.UsageVersion;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Importer for the 6.0 schema. It accepts sources from schema 1.0.0 through 6.0.0 and picks table
 * importers by the source schema version.
 */
public final class WIPDbImporter extends AbstractDbImporter {
	// Logger
	private static final Logger LOGGER = Logger.getLogger(WIPDbImporter.class);

	/** The authorization tables which are imported by the authorization importer. */
	private static final String[] SAS_AUTHORIZATION_TABLES = {
		"acl_class", "acl_entry",
		"acl_object_identity", "acl_sid",
		"SAS_AUTHORITIES",
		"SAS_AUTHORITY_ASSIGN",
		"SAS_GRANTED_AUTHS" };

	/** The table profiles for the 6.0 schema. */
	static List<TableProfile> TABLES;

	static {
		// The table profiles are loaded once, when the class is first used. If that load fails,
		// class initialization fails, so every later use of this class throws as well.
		final String migrationProfileConfiguration = "/com/ralnoro/smu/webinfpltfm/schema/version_6_0/migration_profile.xml";

		// Find the migration profile file
		final URL configFileURL = WIPDbImporter.class
				.getResource(migrationProfileConfiguration);
		// A missing resource must stop the load here. Otherwise TABLES would stay null and a later
		// use would fail with a null pointer instead.
		if (null == configFileURL) {
			String errorMsg = "Unable to get the migration profile configuration resource "
					+ migrationProfileConfiguration + " from the class path.";
			LOGGER.error(errorMsg);
			throw new IllegalStateException(errorMsg);
		}

		// Only ConfigurationException is caught and wrapped here. Any other runtime failure from
		// parsing or validation goes up unwrapped.
		try {
			// Parse the file for the table profiles
			final MigrationProfileParser parser = new MigrationProfileParser();
			final List<TableProfile> tableProfiles = parser
					.setTableProfiles(configFileURL);

			// Create the topology
			final Topology topology = new Topology(tableProfiles);
			// The nodes come back in topology order, so this list order sets the order tables are
			// handled in. The list is validated before it is published.
			final List<TableProfile> tableProfileTopology = topology.getNodes();

			// Validate the topology
			topology.validate(tableProfileTopology);

			// TABLES is assigned only after validation succeeds, so it is never left half built.
			TABLES = tableProfileTopology;
		} catch (ConfigurationException e) {
			String msg = "Unable to parse the table profiles obtained from class path resource "
					+ migrationProfileConfiguration;
			LOGGER.error(msg, e);
			throw new IllegalStateException(msg, e);
		}
	}

	/**
	 * Default constructor.
	 */
	public WIPDbImporter() {
		// Set the db file versions
		setSupportedDbFileVersions(Arrays.asList(new UsageVersion[] {
				DbFileVersions.VERSION_1_0_0, DbFileVersions.VERSION_2_0_0 }));

		// Set the db schema versions
		setSupportedDbSchemaVersions(Arrays
				.asList(new UsageVersion[] {
						WIPDbSchemaVersions.VERSION_1_0_0,
						WIPDbSchemaVersions.VERSION_2_0_0,
						WIPDbSchemaVersions.VERSION_3_0_0,
						WIPDbSchemaVersions.VERSION_4_0_0,
						WIPDbSchemaVersions.VERSION_5_0_0,
						WIPDbSchemaVersions.VERSION_6_0_0 }));

		// Set the tables
		setTables(getTableProfiles());

		// Keys are upper case in Locale.US. Lookups must upper-case the same way, or mixed-case
		// table names will miss.
		Map<String, PrePostCommandsInterface> prePostCommandsMap = new HashMap<String, PrePostCommandsInterface>(
				5);
		// This walks getImportTables(), not TABLES directly, so only the tables the base class
		// reports as imported get pre/post commands.
		for (TableProfile tableProfile : getImportTables()) {
			// If the table has pre/post commands, add it to the map
			final PrePostCommandsInterface prePostCommands = tableProfile
					.getPrePostCommands();
			// Tables with no pre/post commands are left out of the map, not stored with a null
			// value.
			if (null != prePostCommands) {
				prePostCommandsMap.put(
						tableProfile.getName().toUpperCase(Locale.US),
						prePostCommands);
			}
		}
		// The map may be empty if no table defines pre/post commands.
		setPrePostCommands(prePostCommandsMap);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralnoro.smu.webinfpltfm.wip.AbstractDbImporter#getTableImporters(com.
	 * sas.smu.webinfpltfm.wip.ImportProfile)
	 */
	@Override
	protected Map<String, TableImporterInterface> getTableImporters(
			final ImportProfile importProfile) throws DbException {
		// The result maps upper-case table names to importers. One importer can serve several
		// tables, and a table with no entry here is not given a special importer by this method.
		Map<String, TableImporterInterface> tableImporters = new HashMap<String, TableImporterInterface>(
				6);

		// Set the identity tables so that filters and comply to constraint
		// column specifications can use them
		importProfile.setIdentityTables(getIdentityTables());

		// Get the source schema version
		final UsageVersion sourceSchemaVersion = importProfile
				.getSourceSchemaVersion();

		// Import audit and action executor tables if source schema is lower
		// than 4.0.0
		if (sourceSchemaVersion
				.compareTo(WIPDbSchemaVersions.VERSION_4_0_0) < 0) {
			// A single audit importer instance handles both SAS_AUDIT and SAS_ACTION_EXECUTOR, so
			// it shares one import profile across them.
			final TableImporterInterface auditTableImporter = new TableImporterSASAudit();
			auditTableImporter.setImportProfile(importProfile);
			tableImporters.put("SAS_AUDIT",
					auditTableImporter);
			tableImporters.put("SAS_ACTION_EXECUTOR",
					auditTableImporter);
		}

		// Import workflow related tables if source schema is lower than 6.0.0
		if (sourceSchemaVersion
				.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0) {
			// Import the SAS_JES_JOBS table
			final TableImporterInterface jesJobsTableImporter = new TableImporterSASJESJobs();
			// The workflow importers below are added only when the source is older than 6.0.0. For
			// a 6.0.0 source none of these tables get a special importer.
			jesJobsTableImporter.setImportProfile(importProfile);
			tableImporters.put("SAS_JES_JOBS",
					jesJobsTableImporter);

			// Import the SAS_JES_TASKS table
			final TableImporterInterface jesTasksTableImporter = new TableImporterSASJESTasks();
			jesTasksTableImporter.setImportProfile(importProfile);
			tableImporters.put("SAS_JES_TASKS",
					jesTasksTableImporter);

			// Import the SAS_WF_OPERAND and SAS_WF_OPERAND_ATTRIBUTES tables
			final TableImporterInterface tableImporterWFOperand = new TableImporterSASWFOperand();
			// One operand importer is mapped to both operand tables.
			tableImporterWFOperand.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_OPERAND",
					tableImporterWFOperand);
			tableImporters.put("SAS_WF_OPERAND_ATTRIBUTES",
					tableImporterWFOperand);

			// Import the SAS_WF_OPERAND_METADATA table
			final TableImporterInterface tableImporterWFOperandMetadata = new TableImporterSASWFOperandMetadata();
			tableImporterWFOperandMetadata.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_OPERAND_METADATA",
					tableImporterWFOperandMetadata);

			// Import the SAS_WF_QZ_FIRED_TRIGGERS table
			final TableImporterInterface tableImporterWfQzFiredTriggers = new TableImporterSASWFQZFiredTriggers();
			tableImporterWfQzFiredTriggers.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_QZ_FIRED_TRIGGERS",
					tableImporterWfQzFiredTriggers);

			// Import the SAS_WF_QZ_JOB_DETAILS table
			final TableImporterInterface tableImporterWfQzJobDetails = new TableImporterSASWFQZJobDetails();
			tableImporterWfQzJobDetails.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_QZ_JOB_DETAILS",
					tableImporterWfQzJobDetails);

			// Import the SAS_WF_QZ_TRIGGERS table
			final TableImporterInterface tableImporterWfQzTriggers = new TableImporterSASWFQZTriggers();
			tableImporterWfQzTriggers.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_QZ_TRIGGERS",
					tableImporterWfQzTriggers);

			// Import the SAS_WF_CONDITIONAL_CHANGE table
			final TableImporterInterface tableImporterSASWFConditionalChange = new TableImporterSASWFConditionalChange();
			tableImporterSASWFConditionalChange.setImportProfile(importProfile);
			tableImporters.put(
					"SAS_WF_CONDITIONAL_CHANGE",
					tableImporterSASWFConditionalChange);

			// Import the SAS_WF_PROCESS table
			final TableImporterInterface tableImporterSASWFProcess = new TableImporterSASWFProcess();
			tableImporterSASWFProcess.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_PROCESS",
					tableImporterSASWFProcess);

			// Import the SAS_WF_PROCESS_ATTR table
			final TableImporterInterface tableImporterSASWFProcessAttr = new TableImporterSASWFProcessAttr();
			tableImporterSASWFProcessAttr.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_PROCESS_ATTR",
					tableImporterSASWFProcessAttr);

			// Import the SAS_WF_PROCESS_METADATA table
			final TableImporterInterface tableImporterSASWFProcessMetadata = new TableImporterSASWFProcessMetadata();
			tableImporterSASWFProcessMetadata.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_PROCESS_METADATA",
					tableImporterSASWFProcessMetadata);

			// Import the SAS_WF_POLICY_LP_EVENT_ATTR table
			final TableImporterInterface tableImporterSASWFPolicyLpEventAttr = new TableImporterSASWFPolicyLpEventAttr();
			tableImporterSASWFPolicyLpEventAttr.setImportProfile(importProfile);
			tableImporters.put(
					"SAS_WF_POLICY_LP_EVENT_ATTR",
					tableImporterSASWFPolicyLpEventAttr);

			// Import the SAS_WF_POLICY_STR_EVENT_ATTR table
			final TableImporterInterface tableImporterSASWFPolicyStrEventAttr = new TableImporterSASWFPolicyStrEventAttr();
			tableImporterSASWFPolicyStrEventAttr
					.setImportProfile(importProfile);
			tableImporters.put(
					"SAS_WF_POLICY_STR_EVENT_ATTR",
					tableImporterSASWFPolicyStrEventAttr);

			// Import the SAS_WF_POLICY_ATTRIBUTES table
			final TableImporterInterface tableImporterSASWFPolicyAttributes = new TableImporterSASWFPolicyAttributes();
			tableImporterSASWFPolicyAttributes.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_POLICY_ATTRIBUTES",
					tableImporterSASWFPolicyAttributes);

			// Import the SAS_WF_POLICY_METADATA table
			final TableImporterInterface tableImporterSASWFPolicyMetadata = new TableImporterSASWFPolicyMetadata();
			tableImporterSASWFPolicyMetadata.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_POLICY_METADATA",
					tableImporterSASWFPolicyMetadata);

			// Import the SAS_WF_POLICY table
			final TableImporterInterface tableImporterSASWFPolicy = new TableImporterSASWFPolicy();
			tableImporterSASWFPolicy.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_POLICY",
					tableImporterSASWFPolicy);

			// Import the SAS_WF_STATUS table
			final TableImporterInterface tableImporterSASWFStatus = new TableImporterSASWFStatus();
			tableImporterSASWFStatus.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_STATUS",
					tableImporterSASWFStatus);

			// Import the SAS_WF_STATUS_ATTRIBUTES table
			final TableImporterInterface tableImporterSASWFStatusAttributes = new TableImporterSASWFStatusAttributes();
			tableImporterSASWFStatusAttributes.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_STATUS_ATTRIBUTES",
					tableImporterSASWFStatusAttributes);

			// Import the SAS_WF_STATUS_METADATA table
			final TableImporterInterface tableImporterSASWFStatusMetadata = new TableImporterSASWFStatusMetadata();
			tableImporterSASWFStatusMetadata.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_STATUS_METADATA",
					tableImporterSASWFStatusMetadata);

			// Import the SAS_WF_TIMERSPEC, SAS_WF_EVENT, and
			// SAS_WF_TIMER_LP_EVENT_ATTR, and SAS_WF_TIMER_STRING_EVENT_ATTR
			// tables
			final TableImporterInterface tableImporterSASWFTimerSpec = new TableImporterSASWFTimerSpec();
			// One timer-spec importer instance serves all four timer and event tables.
			tableImporterSASWFTimerSpec.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_TIMERSPEC",
					tableImporterSASWFTimerSpec);
			tableImporters.put("SAS_WF_EVENT",
					tableImporterSASWFTimerSpec);
			tableImporters.put("SAS_WF_TIMER_LP_EVENT_ATTR",
					tableImporterSASWFTimerSpec);
			tableImporters.put(
					"SAS_WF_TIMER_STRING_EVENT_ATTR",
					tableImporterSASWFTimerSpec);
		}

		// Import authorization records
		final TableImporterInterface tableImporterSASAuthorities = new TableImporterSASAuthorization();
		tableImporterSASAuthorities.setImportProfile(importProfile);
		// Mixed-case names such as acl_class are upper-cased so they match the other keys. For
		// example, "acl_sid" becomes "ACL_SID".
		for (String tableName : SAS_AUTHORIZATION_TABLES) {
			tableImporters.put(tableName.toUpperCase(Locale.US),
					tableImporterSASAuthorities);
		}

		// Import the SAS_REL_TYPE table
		final TableImporterInterface tableImporterSASRelType = new TableImporterSASRelType();
		tableImporterSASRelType.setImportProfile(importProfile);
		tableImporters.put("SAS_REL_TYPE",
				tableImporterSASRelType);

		// Just for Oracle, import the SAS_COMMENT table
		if (DbVendor.ORACLE == importProfile.getDbConfig().getDatabaseVendor()) {
			final TableImporterInterface tableImporterSASComment = new TableImporterSASComment();
			tableImporterSASComment.setImportProfile(importProfile);
			tableImporters.put("SAS_COMMENT",
					tableImporterSASComment);
		}

		// Import key generation sequence
		final TableImporterInterface tableImporterSASKeyGen = new TableImporterSASKeyGen();
		tableImporterSASKeyGen.setImportProfile(importProfile);
		tableImporters.put("SAS_KEYGEN",
				tableImporterSASKeyGen);

		// Set the table profiles which will eventually be used by the table
		// importers
		importProfile.setTableProfiles(TABLES);

		return tableImporters;
	}

	/**
	 * Returns the table profiles that have an identity column, keyed by the
	 * upper case table name.
	 */
	private Map<String, TableProfile> getIdentityTables() throws DbException {
		// Sized to TABLES, which is an upper bound, since only tables with an identity column are
		// kept.
		Map<String, TableProfile> identityTables = new HashMap<String, TableProfile>(
				TABLES.size());
		for (TableProfile tableProfile : TABLES) {
			if (tableProfile.hasIdentityColumn()) {
				identityTables.put(
						tableProfile.getName().toUpperCase(Locale.US),
						tableProfile);
			}
		}

		return identityTables;
	}

	/**
	 * Returns a copy of the table profiles.
	 */
	public List<TableProfile> getTableProfiles() {
		// A new list of copies of the TableProfile objects is returned, so callers, and the import
		// removing uses links, can change it without touching TABLES or its profiles.
		final List<TableProfile> tableProfiles = new ArrayList<TableProfile>(
				TABLES.size());
		for (TableProfile tableProfile : TABLES) {
			tableProfiles.add(new TableProfile(tableProfile));
		}
		return tableProfiles;
	}
}

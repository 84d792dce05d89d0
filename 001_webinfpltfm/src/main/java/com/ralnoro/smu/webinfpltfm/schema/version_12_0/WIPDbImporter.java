/*
 * Builds this importer's table profiles from a validating parse of an XML migration profile on the
 * classpath, then, for each import, chooses per-table importers that suit the source schema
 * version. The constructor declares the supported file and schema versions, passes the parsed
 * profiles to the base class and collects pre/post commands by upper-case table name.
 * getTableImporters first calls discardTableProfiles, which trims the shared profile list in place
 * using the source and target versions held by the base class's import profile. The identity
 * tables and the profile list handed to the import profile are then read from that trimmed list.
 * Workflow importers created in one call share a single WorkFlowKeyGenHelper.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_12_0;

import com.ralnoro.smu.webinfpltfm.ConfigurationException;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbFileVersions;
import com.ralnoro.smu.webinfpltfm.schema.PrePostCommandsInterface;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.smu.webinfpltfm.schema.version_10_0.TableImporterSASAttachment;
import com.ralnoro.smu.webinfpltfm.schema.version_11_0.TableImporterSASComment;
import com.ralnoro.smu.webinfpltfm.schema.version_4_0.TableImporterSASAudit;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASAuthorization;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASJESJobs;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASJESTasks;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASRelType;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFQZJobDetails;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFQZTriggers;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASKeyGen;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFConditionalChange;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFConditionalChangePre6;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFOperand;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFOperandAttribute;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFOperandMetadata;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFPolicy;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFPolicyAttribute;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFPolicyAttributes;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFPolicyLpEventAttr;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFPolicyMetadata;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFPolicyStrEventAttr;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFProcess;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFProcessACE;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFProcessAttr;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFProcessAttribute;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFProcessMetadata;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFStatus;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFStatusAttribute;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFStatusAttributes;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFStatusMetadata;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFTIMERSPEC;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFTags;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFTimerspecAttribute;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.WorkFlowKeyGenHelper;
import com.ralnoro.smu.webinfpltfm.wip.TableImporterInterface;
import com.ralnoro.util.UsageVersion;

public class WIPDbImporter extends com.ralnoro.smu.webinfpltfm.wip.AbstractDbImporter {
	private static final org.apache.logging.log4j.Logger LOGGER =
		org.apache.logging.log4j.LogManager.getLogger(
		WIPDbImporter.class);

	/**
	 * Each of these tables is served by one shared TableImporterSASAuthorization. The names are
	 * upper-cased with Locale.US before they become map keys, so acl_class becomes ACL_CLASS and
	 * matches the upper-case keys used for every other importer.
	 */
	private static final String[] SAS_AUTHORIZATION_TABLES =
		{"acl_class",
		 "acl_entry",
		 "acl_object_identity",
		 "acl_sid",
		 "SAS_AUTHORITIES",
		 "SAS_AUTHORITY_ASSIGN",
		 "SAS_GRANTED_AUTHS"};

	/**
	 * Runs once per instance, through the _tableProfiles field initializer. It finds the XML
	 * resource, parses it with a namespace-aware validating parser, wraps the resulting profiles
	 * in a Topology, and returns the topology's nodes once validate accepts them. A missing
	 * resource, or a ConfigurationException, is logged and rethrown as IllegalStateException, so a
	 * bad profile makes construction of the importer fail.
	 */
	private static java.util.List<com.ralnoro.smu.webinfpltfm.TableProfile> newTableProfiles() {
		// Starts empty but is replaced by the topology's nodes on success; every failure path
		// throws, so this empty list is never returned.
		java.util.List<com.ralnoro.smu.webinfpltfm.TableProfile> tableProfileTopology =
			new java.util.ArrayList<>(0);

		final String migrationProfileConfiguration = "/com/ralnoro/smu/webinfpltfm/schema/version_12_0/migration_profile.xml";

		// With a leading slash, Class.getResource resolves the path from the classpath root rather
		// than from this class's package, and it returns null when nothing is found there.
		final java.net.URL configFileURL = WIPDbImporter.class.getResource(
		migrationProfileConfiguration);
		
		if (null == configFileURL) {
			final String errorMsg = "Unable to get the migration profile configuration resource " + migrationProfileConfiguration + " from the class path.";
			LOGGER.error(errorMsg);
			throw new IllegalStateException(errorMsg);
		}

		try {
			final com.ralnoro.smu.webinfpltfm.schema.MigrationProfileParserInterface parser = new com.ralnoro.smu.webinfpltfm.schema.MigrationProfileParser();

			parser.setEntityResolver(new com.ralnoro.smu.webinfpltfm.schema.SchemaMetaInfEntityResolver());
			parser.setErrorHandler(new com.ralnoro.smu.webinfpltfm.schema.SchemaErrorHandler(LOGGER));
			parser.setIsNameSpaceAware(true);
			parser.setIsValidatingParser(true);

            // Despite its name, setTableProfiles parses the resource at the given URL and returns
            // the profiles it read.
            final java.util.List<com.ralnoro.smu.webinfpltfm.TableProfile> tableProfiles = parser.setTableProfiles(configFileURL);

            final com.ralnoro.smu.webinfpltfm.Topology topology = new com.ralnoro.smu.webinfpltfm.Topology(tableProfiles);

            tableProfileTopology = topology.getNodes();

            // Only ConfigurationException from parsing, getNodes or validate is caught and wrapped
            // below; any unchecked exception passes through without being logged here.
            topology.validate(tableProfileTopology);
			
			return tableProfileTopology;
		} catch (ConfigurationException e) {
			final String msg = "Unable to parse the table profiles obtained from class path resource " + migrationProfileConfiguration;
			LOGGER.error(msg,
						 e);
			throw new IllegalStateException(msg,
											e);
		}
	}

	/**
	 * Field initializers run before the constructor body, so this list is already filled when the
	 * constructor calls setTables. The list is changed in place: each getTableImporters call
	 * removes entries through discardTableProfiles, and those removals last for the life of the
	 * instance.
	 */
	private final java.util.List<com.ralnoro.smu.webinfpltfm.TableProfile> _tableProfiles = newTableProfiles();

	/**
	 * Declares the database file versions 1.0.0 to 3.0.0 and the schema versions 1.0.0 to 12.0.0
	 * that this importer supports.
	 */
	public WIPDbImporter() {
		setSupportedDbFileVersions(java.util.Arrays.asList(DbFileVersions.VERSION_1_0_0,
														   DbFileVersions.VERSION_2_0_0,
														   DbFileVersions.VERSION_3_0_0));
		setSupportedDbSchemaVersions(java.util.Arrays.asList(WIPDbSchemaVersions.VERSION_1_0_0,
															 WIPDbSchemaVersions.VERSION_2_0_0,
															 WIPDbSchemaVersions.VERSION_3_0_0,
															 WIPDbSchemaVersions.VERSION_4_0_0,
															 WIPDbSchemaVersions.VERSION_5_0_0,
															 WIPDbSchemaVersions.VERSION_6_0_0,
															 WIPDbSchemaVersions.VERSION_7_0_0,
															 WIPDbSchemaVersions.VERSION_8_0_0,
															 WIPDbSchemaVersions.VERSION_9_0_0,
															 WIPDbSchemaVersions.VERSION_10_0_0,
															 WIPDbSchemaVersions.VERSION_11_0_0,
															 WIPDbSchemaVersions.VERSION_12_0_0));
		// Set the tables
        setTables(getTableProfiles());

        // Add any included pre/post commands to the importer.
        final java.util.Map<String, PrePostCommandsInterface> prePostCommandsMap = new java.util.HashMap<>(5);

        // This loop runs over getImportTables from the base class, after setTables. Only tables
        // whose profile carries pre/post commands get an entry, keyed by the name upper-cased with
        // Locale.US so the key does not depend on the platform locale. If two names upper-case
        // alike, the later table replaces the earlier entry.
        for (final com.ralnoro.smu.webinfpltfm.TableProfile tableProfile : getImportTables()) {
        	final PrePostCommandsInterface prePostCommands = tableProfile.getPrePostCommands();

        	if (null != prePostCommands) {
        		prePostCommandsMap.put(tableProfile.getName().toUpperCase(java.util.Locale.US),
        							   prePostCommands);
        	}
        }

        setPrePostCommands(prePostCommandsMap);
	}

	/**
	 * Returns a map from upper-case table name to the importer for that table, chosen by the
	 * source schema version. Several keys can map to one importer instance, so the map's values
	 * are not distinct, and a table whose name is absent from the map gets no importer here.
	 */
	@Override
	protected java.util.Map<String, com.ralnoro.smu.webinfpltfm.wip.TableImporterInterface> getTableImporters(final com.ralnoro.smu.webinfpltfm.wip.ImportProfile importProfile) throws DbException {
		// Must come first. It trims _tableProfiles and the uses/used-by links to match the source
		// and target versions, and both getIdentityTables below and the final setTableProfiles
		// call read that trimmed list.
		discardTableProfiles();

		final java.util.Map<String, com.ralnoro.smu.webinfpltfm.wip.TableImporterInterface> tableImporters =
			new java.util.HashMap<>(6);
		importProfile.setIdentityTables(getIdentityTables());

		final UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
		
		// One helper per call, handed to every importer below that takes setSASWFHelper, so those
		// importers share its state for this import only; a later call starts with a fresh helper.
		final WorkFlowKeyGenHelper sasWFHelper = new WorkFlowKeyGenHelper();

		// A compareTo result below zero means the source is older than the named version. Each
		// threshold is exclusive, so a 4.0.0 source skips this block. One TableImporterSASAudit
		// instance serves both SAS_AUDIT and SAS_ACTION_EXECUTOR.
		if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_4_0_0) < 0) {
			com.ralnoro.smu.webinfpltfm.wip.TableImporterInterface auditTableImporter =
				new TableImporterSASAudit();
			auditTableImporter.setImportProfile(importProfile);
			tableImporters.put("SAS_AUDIT",
							   auditTableImporter);
			tableImporters.put("SAS_ACTION_EXECUTOR",
							   auditTableImporter);
		}

		// Sources before 6.0.0 take this block and skip the else-if. For example, a 5.0.0 source
		// fails the 4.0.0 test, takes this block, and then also passes the 11.0.0 and 12.0.0 tests
		// below.
		if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0) {
			com.ralnoro.smu.webinfpltfm.wip.TableImporterInterface jesJobsTableImporter =
				new TableImporterSASJESJobs();
			jesJobsTableImporter.setImportProfile(importProfile);
			tableImporters.put("SAS_JES_JOBS",
							   jesJobsTableImporter);

			com.ralnoro.smu.webinfpltfm.wip.TableImporterInterface jesTasksTableImporter =
				new TableImporterSASJESTasks();
			jesTasksTableImporter.setImportProfile(importProfile);
			tableImporters.put("SAS_JES_TASKS",
							   jesTasksTableImporter);
			
			// One operand importer is registered under both SAS_WF_OPERAND and
			// SAS_WF_OPERAND_ATTRIBUTES.
			TableImporterSASWFOperand tableImporterWFOperand = new TableImporterSASWFOperand();
			tableImporterWFOperand.setSASWFHelper(sasWFHelper);
			tableImporterWFOperand.setImportProfile(importProfile);
			
			tableImporters.put("SAS_WF_OPERAND",
							   tableImporterWFOperand);
			tableImporters.put("SAS_WF_OPERAND_ATTRIBUTES",
							   tableImporterWFOperand);
			
			TableImporterSASWFOperandMetadata tableImporterWFOperandMetadata = new TableImporterSASWFOperandMetadata();
			tableImporterWFOperandMetadata.setSASWFHelper(sasWFHelper);
			tableImporterWFOperandMetadata.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_OPERAND_METADATA",
							   tableImporterWFOperandMetadata);
			
			// Every source that reaches this block is also below 12.0.0, so the 12.0.0 block puts
			// a second TableImporterSASWFQZFiredTriggers under this key, and HashMap.put keeps
			// only that later instance.
			com.ralnoro.smu.webinfpltfm.wip.TableImporterInterface tableImporterWfQzFiredTriggers = new TableImporterSASWFQZFiredTriggers();
			tableImporterWfQzFiredTriggers.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_QZ_FIRED_TRIGGERS",
							   tableImporterWfQzFiredTriggers);
			
			com.ralnoro.smu.webinfpltfm.wip.TableImporterInterface tableImporterWfQzJobDetails = new TableImporterSASWFQZJobDetails();
			tableImporterWfQzJobDetails.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_QZ_JOB_DETAILS",
							   tableImporterWfQzJobDetails);
			
			com.ralnoro.smu.webinfpltfm.wip.TableImporterInterface tableImporterWfQzTriggers = new TableImporterSASWFQZTriggers();
			tableImporterWfQzTriggers.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_QZ_TRIGGERS",
							   tableImporterWfQzTriggers);

			// Pre-6 sources get the Pre6 variant under SAS_WF_CONDITIONAL_CHANGE, while the 6.0.0
			// to 8.0.0 branch uses TableImporterSASWFConditionalChange for the same key.
			TableImporterSASWFConditionalChangePre6 tableImporterSASWFConditionalChange = new TableImporterSASWFConditionalChangePre6();
			tableImporterSASWFConditionalChange.setSASWFHelper(sasWFHelper);
			tableImporterSASWFConditionalChange.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_CONDITIONAL_CHANGE",
							   tableImporterSASWFConditionalChange);
		
			TableImporterSASWFProcess tableImporterSASWFProcess = new TableImporterSASWFProcess();
			tableImporterSASWFProcess.setSASWFHelper(sasWFHelper);
			tableImporterSASWFProcess.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_PROCESS",
							   tableImporterSASWFProcess);
			
			TableImporterSASWFProcessAttr tableImporterSASWFProcessAttr = new TableImporterSASWFProcessAttr();
			tableImporterSASWFProcessAttr.setSASWFHelper(sasWFHelper);
			tableImporterSASWFProcessAttr.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_PROCESS_ATTR",
							   tableImporterSASWFProcessAttr);
			
			// Unlike most of its neighbours, the process metadata importer is not given the shared
			// helper, and neither are the JES and QZ importers above.
			com.ralnoro.smu.webinfpltfm.wip.TableImporterInterface tableImporterSASWFProcessMetadata = new TableImporterSASWFProcessMetadata();
			tableImporterSASWFProcessMetadata.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_PROCESS_METADATA",
							   tableImporterSASWFProcessMetadata);
			
			TableImporterSASWFProcessACE tableImporterSASWFProcessACE = new TableImporterSASWFProcessACE();
			tableImporterSASWFProcessACE.setSASWFHelper(sasWFHelper);
			tableImporterSASWFProcessACE.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_PROCESS_ACE",
							   tableImporterSASWFProcessACE);
			
			TableImporterSASWFPolicyLpEventAttr tableImporterSASWFPolicyLpEventAttr = new TableImporterSASWFPolicyLpEventAttr();
			tableImporterSASWFPolicyLpEventAttr.setSASWFHelper(sasWFHelper);
			tableImporterSASWFPolicyLpEventAttr.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_POLICY_LP_EVENT_ATTR",
							   tableImporterSASWFPolicyLpEventAttr);
			
			TableImporterSASWFPolicyStrEventAttr tableImporterSASWFPolicyStrEventAttr = new TableImporterSASWFPolicyStrEventAttr();
			tableImporterSASWFPolicyStrEventAttr.setSASWFHelper(sasWFHelper);
			tableImporterSASWFPolicyStrEventAttr.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_POLICY_STR_EVENT_ATTR",
							   tableImporterSASWFPolicyStrEventAttr);
			
			TableImporterSASWFPolicyAttributes tableImporterSASWFPolicyAttributes = new TableImporterSASWFPolicyAttributes();
			tableImporterSASWFPolicyAttributes.setSASWFHelper(sasWFHelper);
			tableImporterSASWFPolicyAttributes.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_POLICY_ATTRIBUTES",
							   tableImporterSASWFPolicyAttributes);
			
			TableImporterSASWFPolicyMetadata tableImporterSASWFPolicyMetadata = new TableImporterSASWFPolicyMetadata();
			tableImporterSASWFPolicyMetadata.setSASWFHelper(sasWFHelper);
			tableImporterSASWFPolicyMetadata.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_POLICY_METADATA",
							   tableImporterSASWFPolicyMetadata);
	
			TableImporterSASWFPolicy tableImporterSASWFPolicy = new TableImporterSASWFPolicy();
			tableImporterSASWFPolicy.setSASWFHelper(sasWFHelper);
			tableImporterSASWFPolicy.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_POLICY",
							   tableImporterSASWFPolicy);
			
			TableImporterSASWFStatus tableImporterSASWFStatus = new TableImporterSASWFStatus();
			tableImporterSASWFStatus.setSASWFHelper(sasWFHelper);
			tableImporterSASWFStatus.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_STATUS",
							   tableImporterSASWFStatus);
			
			TableImporterSASWFStatusAttributes tableImporterSASWFStatusAttributes = new TableImporterSASWFStatusAttributes();
			tableImporterSASWFStatusAttributes.setSASWFHelper(sasWFHelper);
			tableImporterSASWFStatusAttributes.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_STATUS_ATTRIBUTES",
							   tableImporterSASWFStatusAttributes);
			
			TableImporterSASWFStatusMetadata tableImporterSASWFStatusMetadata = new TableImporterSASWFStatusMetadata();
			tableImporterSASWFStatusMetadata.setSASWFHelper(sasWFHelper);
			tableImporterSASWFStatusMetadata.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_STATUS_METADATA",
							   tableImporterSASWFStatusMetadata);
			
			// Here one timer spec importer covers four keys, while the 6.0.0 to 8.0.0 branch
			// registers the same type under SAS_WF_TIMERSPEC alone.
			TableImporterSASWFTIMERSPEC tableImporterSASWFTimerSpec = new TableImporterSASWFTIMERSPEC();
			tableImporterSASWFTimerSpec.setSASWFHelper(sasWFHelper);
			tableImporterSASWFTimerSpec.setImportProfile(importProfile);
			
			tableImporters.put("SAS_WF_TIMERSPEC",
							   tableImporterSASWFTimerSpec);
			tableImporters.put("SAS_WF_EVENT",
							   tableImporterSASWFTimerSpec);
			tableImporters.put("SAS_WF_TIMER_LP_EVENT_ATTR",
							   tableImporterSASWFTimerSpec);
			tableImporters.put("SAS_WF_TIMER_STRING_EVENT_ATTR",
							   tableImporterSASWFTimerSpec);			
		}
		else if(sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_8_0_0) < 0) {
			//here sourceversion higher than 6 but less than 8
			TableImporterSASWFOperand tableImporterWFOperand = new TableImporterSASWFOperand();
			// This branch covers sources from 6.0.0 inclusive up to but not including 8.0.0. A
			// source at 8.0.0 or later gets no workflow importers at all, only the blocks after
			// this one. The attribute tables here use singular _ATTRIBUTE names instead of the
			// pre-6 _ATTRIBUTES, _ATTR and event-attribute names.
			tableImporterWFOperand.setSASWFHelper(sasWFHelper);
			tableImporterWFOperand.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_OPERAND",
							   tableImporterWFOperand);

			TableImporterSASWFConditionalChange tableImporterSASWFConditionalChange = new TableImporterSASWFConditionalChange();
			tableImporterSASWFConditionalChange.setSASWFHelper(sasWFHelper);
			tableImporterSASWFConditionalChange.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_CONDITIONAL_CHANGE",
							   tableImporterSASWFConditionalChange);
		
			TableImporterSASWFProcess tableImporterSASWFProcess = new TableImporterSASWFProcess();
			tableImporterSASWFProcess.setSASWFHelper(sasWFHelper);
			tableImporterSASWFProcess.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_PROCESS",
							   tableImporterSASWFProcess);
	
			TableImporterSASWFPolicy tableImporterSASWFPolicy = new TableImporterSASWFPolicy();
			tableImporterSASWFPolicy.setSASWFHelper(sasWFHelper);
			tableImporterSASWFPolicy.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_POLICY",
							   tableImporterSASWFPolicy);
			
			TableImporterSASWFStatus tableImporterSASWFStatus = new TableImporterSASWFStatus();
			tableImporterSASWFStatus.setSASWFHelper(sasWFHelper);
			tableImporterSASWFStatus.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_STATUS",
							   tableImporterSASWFStatus);
			
			TableImporterSASWFTIMERSPEC tableImporterSASWFTimerSpec = new TableImporterSASWFTIMERSPEC();
			tableImporterSASWFTimerSpec.setSASWFHelper(sasWFHelper);
			tableImporterSASWFTimerSpec.setImportProfile(importProfile);
			
			tableImporters.put("SAS_WF_TIMERSPEC",
							   tableImporterSASWFTimerSpec);
		
			TableImporterSASWFProcessACE tableImporterSASWFProcessACE = new TableImporterSASWFProcessACE();
			tableImporterSASWFProcessACE.setSASWFHelper(sasWFHelper);
			tableImporterSASWFProcessACE.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_PROCESS_ACE",
							   tableImporterSASWFProcessACE);
			
			TableImporterSASWFProcessAttribute tableImporterSASWFProcessAttribute = new TableImporterSASWFProcessAttribute();
			tableImporterSASWFProcessAttribute.setSASWFHelper(sasWFHelper);
			tableImporterSASWFProcessAttribute.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_PROCESS_ATTRIBUTE",
							   tableImporterSASWFProcessAttribute);
			
			TableImporterSASWFPolicyAttribute tableImporterSASWFPolicyAttribute = new TableImporterSASWFPolicyAttribute();
			tableImporterSASWFPolicyAttribute.setSASWFHelper(sasWFHelper);
			tableImporterSASWFPolicyAttribute.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_POLICY_ATTRIBUTE",
							   tableImporterSASWFPolicyAttribute);
			
			TableImporterSASWFStatusAttribute tableImporterSASWFStatusAttribute = new TableImporterSASWFStatusAttribute();
			tableImporterSASWFStatusAttribute.setSASWFHelper(sasWFHelper);
			tableImporterSASWFStatusAttribute.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_STATUS_ATTRIBUTE",
							   tableImporterSASWFStatusAttribute);
			
			TableImporterSASWFOperandAttribute tableImporterSASWFOperandAttribute = new TableImporterSASWFOperandAttribute();
			tableImporterSASWFOperandAttribute.setSASWFHelper(sasWFHelper);
			tableImporterSASWFOperandAttribute.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_OPERAND_ATTRIBUTE",
							   tableImporterSASWFOperandAttribute);
			
			TableImporterSASWFTimerspecAttribute tableImporterSASWFTimerspecAttribute = new TableImporterSASWFTimerspecAttribute();
			tableImporterSASWFTimerspecAttribute.setSASWFHelper(sasWFHelper);
			tableImporterSASWFTimerspecAttribute.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_TIMERSPEC_ATTRIBUTE",
							   tableImporterSASWFTimerspecAttribute);     
			
			// SAS_WF_TAGS gets an importer only in this branch; no pre-6 source registers it.
			TableImporterSASWFTags tableImporterSASWFTags = new TableImporterSASWFTags();
			tableImporterSASWFTags.setSASWFHelper(sasWFHelper);
			tableImporterSASWFTags.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_TAGS",
							   tableImporterSASWFTags);
		}

		// Sources before 11.0.0, whichever workflow branch they took, also get attachment and
		// comment importers; a source at 11.0.0 or later gets neither.
		if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_11_0_0) < 0) {
			com.ralnoro.smu.webinfpltfm.wip.TableImporterInterface tableImporterSASAttachment = new TableImporterSASAttachment();
			tableImporterSASAttachment.setImportProfile(importProfile);
			tableImporters.put("SAS_ATTACHMENT",
							   tableImporterSASAttachment);
			com.ralnoro.smu.webinfpltfm.wip.TableImporterInterface tableImporterSASComment = new TableImporterSASComment();
			tableImporterSASComment.setImportProfile(importProfile);
			tableImporters.put("SAS_COMMENT",
							   tableImporterSASComment);
		}
		
		// Every source before 12.0.0 gets this importer, and for sources from 6.0.0 up to 12.0.0
		// this is its only registration.
		if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_12_0_0) < 0) {
			com.ralnoro.smu.webinfpltfm.wip.TableImporterInterface tableImporterSASWFQZFiredTriggers = new TableImporterSASWFQZFiredTriggers();
			tableImporterSASWFQZFiredTriggers.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_QZ_FIRED_TRIGGERS",
							   tableImporterSASWFQZFiredTriggers);
		}

		// Build a TableImporter for the SAS Authorization domain
		TableImporterInterface tableImporterSASAuthorities = new TableImporterSASAuthorization();
		// The same TableImporterSASAuthorization instance is put under all seven upper-cased
		// names, whatever the source version.
		tableImporterSASAuthorities.setImportProfile(importProfile);
		for (final String tableName : SAS_AUTHORIZATION_TABLES) {
			tableImporters.put(tableName.toUpperCase(java.util.Locale.US),
							   tableImporterSASAuthorities);
		}
		
		// Build a TableImporter for the SAS REL Type
		TableImporterInterface tableImporterSASRelType = new TableImporterSASRelType();
		// Added for every source version, as is the key generator importer below. For a 12.0.0
		// source, every version test above fails, so these nine keys (seven authorization tables,
		// SAS_REL_TYPE and SAS_KEYGEN) make up the whole map.
		tableImporterSASRelType.setImportProfile(importProfile);
		tableImporters.put("SAS_REL_TYPE",
							tableImporterSASRelType);		
		
		// Build a TableImporter for the key generator
		TableImporterInterface tableImporterSASKeyGen = new TableImporterSASKeyGen();
		tableImporterSASKeyGen.setImportProfile(importProfile);
		tableImporters.put("SAS_KEYGEN",
							tableImporterSASKeyGen);		
				
		// Passes the field's own list, not a copy, after the trimming done at the start of this
		// method.
		importProfile.setTableProfiles(getTableProfiles());

		return tableImporters;
	}

	///////////////////////////////////////////////////////////////////
	//
	// Main Methods
	//
	///////////////////////////////////////////////////////////////////
	private java.util.Map<String, com.ralnoro.smu.webinfpltfm.TableProfile> getIdentityTables() throws DbException {
		// Filters the current, possibly trimmed, _tableProfiles to those that report an identity
		// column, and keys them by name upper-cased with Locale.US. Returns an empty map if none
		// qualify; if two names upper-case alike, only the later profile is kept.
		final java.util.Map<String, com.ralnoro.smu.webinfpltfm.TableProfile>identityTables =
			new java.util.HashMap<>(_tableProfiles.size());
		
		for (com.ralnoro.smu.webinfpltfm.TableProfile tableProfile : _tableProfiles) {
			if (tableProfile.hasIdentityColumn()) {
				identityTables.put(tableProfile.getName().toUpperCase(java.util.Locale.US),
								   tableProfile);
			}
		}
		
		return identityTables;
	}

	/**
	 * Returns the field itself rather than a copy, so callers see the removals made by
	 * discardTableProfiles, and any change a caller makes affects this importer.
	 */
	public final java.util.List<com.ralnoro.smu.webinfpltfm.TableProfile> getTableProfiles() {
		return _tableProfiles;
	}

	///////////////////////////////////////////////////////////////////
	//
	// Utility Methods
	//
	///////////////////////////////////////////////////////////////////

	/**
	 * Remove the TableProfiles that are defined in neither the source nor the target
	 * database schema, and drop the uses/used-by links to tables absent from the source schema.
	 * @return the TableProfiles that have been discarded.
	 */
	private java.util.Set<com.ralnoro.smu.webinfpltfm.TableProfile> discardTableProfiles() {
		// Source and target versions come from the base class's getImportProfile(), not from the
		// profile passed to getTableImporters, so a null profile there fails with a
		// NullPointerException.
		final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();

		final com.ralnoro.smu.webinfpltfm.wip.ImportProfile importProfile = getImportProfile();

		final UsageVersion srcSchemaVersion = importProfile.getSourceSchemaVersion();
		final UsageVersion targetSchemaVersion = importProfile.getTargetSchemaVersion();
		
		final java.util.Set<com.ralnoro.smu.webinfpltfm.TableProfile> discardedTableProfiles =
			new java.util.HashSet<>(_tableProfiles.size());

		java.util.Iterator<com.ralnoro.smu.webinfpltfm.TableProfile> iter = _tableProfiles.iterator();

		while (iter.hasNext()) {
			final com.ralnoro.smu.webinfpltfm.TableProfile tableProfile = iter.next();

			// isDefinedInSchemaVersion returns a Boolean that may be null. Null counts as unknown
			// and never causes a discard, so only an explicit false for both versions removes the
			// table. For example, false for source 5.0.0 and false for target 12.0.0 removes it,
			// while false and null keeps it.
			final Boolean isDefinedInSrcSchema = tableProfile.isDefinedInSchemaVersion(srcSchemaVersion);
			final Boolean isDefinedInTargetSchema = tableProfile.isDefinedInSchemaVersion(targetSchemaVersion);

			if ((null != isDefinedInSrcSchema) && (!isDefinedInSrcSchema.booleanValue()) && (null != isDefinedInTargetSchema) && (!isDefinedInTargetSchema.booleanValue())) {
				if (isDebugLogEnabled) {
    				LOGGER.debug("Skipping table[name=" + tableProfile.toString() + "] since it is not defined in the source database schema[version=" + srcSchemaVersion.toString() + " or the target database schema[version=" + targetSchemaVersion.toString() + ']');
            	}

				discardedTableProfiles.add(tableProfile);
				// Removing through the iterator avoids the ConcurrentModificationException that a
				// direct list remove would raise in the middle of the loop with the standard list
				// types. The returned set holds exactly the profiles removed here.
				iter.remove();
			} else {
				// Verify that the tables 'used' by this table are present in the source schema
				for (final String usesTableName : tableProfile.getUses()) {
					// A link is dropped when getTable finds no profile under the upper-cased name,
					// or when the profile it finds lacks the source version in getSchemaVersions.
					// Links to tables absent only from the target are kept. This test uses the
					// version list directly rather than isDefinedInSchemaVersion, so it has no
					// null case.
					final com.ralnoro.smu.webinfpltfm.TableProfile usesTableProfile = getTable(usesTableName.toUpperCase()); 
					if ((null == usesTableProfile) || (!usesTableProfile.getSchemaVersions().contains(srcSchemaVersion))) {
						tableProfile.removeUses(usesTableName);
					}
				}

				// Verify that the tables which 'use' this table are present in the source schema
				for (final String usedByTableName : tableProfile.getUsedBy()) {
					// The same pruning, applied in the reverse direction. After both loops, a kept
					// profile's uses and used-by lists name only tables whose schema versions
					// include the source version.
					final com.ralnoro.smu.webinfpltfm.TableProfile usedByTableProfile = getTable(usedByTableName.toUpperCase()); 
					if ((null == usedByTableProfile) || (!usedByTableProfile.getSchemaVersions().contains(srcSchemaVersion))) {
						tableProfile.removeUsedBy(usedByTableName);
					}
				}
			}
		}

		return discardedTableProfiles;
	}
}

package com.ralnoro.smu.webinfpltfm.schema.version_7_0;

import com.ralnoro.smu.webinfpltfm.ConfigurationException;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbFileVersions;
import com.ralnoro.smu.webinfpltfm.DbVendor;
import com.ralnoro.smu.webinfpltfm.TableProfile;
import com.ralnoro.smu.webinfpltfm.Topology;
import com.ralnoro.smu.webinfpltfm.schema.MigrationProfileParser;
import com.ralnoro.smu.webinfpltfm.schema.MigrationProfileParserInterface;
import com.ralnoro.smu.webinfpltfm.schema.PrePostCommandsInterface;
import com.ralnoro.smu.webinfpltfm.schema.SchemaErrorHandler;
import com.ralnoro.smu.webinfpltfm.schema.SchemaMetaInfEntityResolver;
import com.ralnoro.smu.webinfpltfm.schema.WIPDbSchemaVersions;
import com.ralnoro.smu.webinfpltfm.schema.version_4_0.TableImporterSASAudit;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASAuthorization;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASComment;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASJESJobs;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASJESTasks;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASRelType;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFConditionalChange;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFOperand;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFOperandMetadata;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFPolicy;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFPolicyAttributes;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFPolicyLpEventAttr;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFPolicyMetadata;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFPolicyStrEventAttr;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFProcess;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFProcessAttr;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFProcessMetadata;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFQZFiredTriggers;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFQZJobDetails;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFQZTriggers;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFStatus;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFStatusAttributes;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFStatusMetadata;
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
 * This class imports data into a SAS Web Infrastructure Platform database.
 * A list of {@link TableProfile} objects, read from the migration profile
 * and arranged by a {@link Topology}, is used to drive the import.
 * <p>
 * Most tables can use a default importer. For tables that need special
 * handling, this importer creates dedicated {@link TableImporterInterface}
 * instances depending on the source schema version and the database vendor.
 * </p>
 */
public final class WIPDbImporter extends AbstractDbImporter {

    private static final Logger LOGGER = Logger.getLogger(WIPDbImporter.class);

    /**
     * Tables handled by the SAS authorization importer
     */
    private static final String[] SAS_AUTHORIZATION_TABLES = { "acl_class",
            "acl_entry", "acl_object_identity", "acl_sid", "SAS_AUTHORITIES",
            "SAS_AUTHORITY_ASSIGN", "SAS_GRANTED_AUTHS" };

    /**
     * Validated table profiles read from the version 7.0 migration profile.
     */
    static List<TableProfile> TABLES;
    static {
        // Loaded once per class load. Any failure here throws IllegalStateException, so the class
        // fails to initialize and every later use of WIPDbImporter fails with it.
        String migrationProfileConfiguration =
                "/com/ralnoro/smu/webinfpltfm/schema/version_7_0/migration_profile.xml";
        URL configFileURL =
                WIPDbImporter.class.getResource(migrationProfileConfiguration);
        // Get the URL - it should never be null
        if (null == configFileURL) {
            // A missing resource is treated as fatal rather than leaving TABLES null, which would
            // otherwise surface later as a NullPointerException in the constructor or
            // getIdentityTables.
            String errorMsg =
                    "Unable to get the migration profile configuration resource "
                            + migrationProfileConfiguration
                            + " from the class path.";
            LOGGER.error(errorMsg);
            throw new IllegalStateException(errorMsg);
        }
        // Parse the document
        try {
            // Initialize the parser
            MigrationProfileParserInterface parser =
                    new MigrationProfileParser();
            // The entity resolver and error handler are set before parsing, so validation problems
            // are reported through LOGGER and external entities are resolved by
            // SchemaMetaInfEntityResolver.
            parser.setEntityResolver(new SchemaMetaInfEntityResolver());
            parser.setErrorHandler(new SchemaErrorHandler(LOGGER));

            // Namespace awareness and validation are both turned on before setTableProfiles is
            // called, so the profile is checked against its schema while it is read.
            parser.setIsNameSpaceAware(true);
            parser.setIsValidatingParser(true);

            // Get the parsed table profiles
            List<TableProfile> tableProfiles =
                    parser.setTableProfiles(configFileURL);

            // Set the table profiles in the topology
            Topology topology = new Topology(tableProfiles);
            // The nodes come back in the order the Topology arranges them, and that order, not the
            // file order, is what the parent class receives as the import order.
            List<TableProfile> tableProfileTopology = topology.getNodes();

            // Validate the table profile topology
            topology.validate(tableProfileTopology);

            // The list of table profiles is acceptable.
            TABLES = tableProfileTopology;
        } catch (ConfigurationException e) {
            // Only ConfigurationException is caught and rewrapped; other runtime exceptions from
            // the parser or Topology also abort class initialization, but without this message.
            String msg =
                    "Unable to parse the table profiles obtained from class path resource "
                            + migrationProfileConfiguration;
            LOGGER.error(msg, e);
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * Constructor.
     */
    public WIPDbImporter() {
        // Determine the supported import file versions
        setSupportedDbFileVersions(Arrays.asList(new UsageVersion[] {
                DbFileVersions.VERSION_1_0_0, DbFileVersions.VERSION_2_0_0 }));

        // Determine the supported import schema versions
        setSupportedDbSchemaVersions(Arrays.asList(new UsageVersion[] {
                WIPDbSchemaVersions.VERSION_1_0_0,
                WIPDbSchemaVersions.VERSION_2_0_0,
                WIPDbSchemaVersions.VERSION_3_0_0,
                WIPDbSchemaVersions.VERSION_4_0_0,
                WIPDbSchemaVersions.VERSION_5_0_0,
                WIPDbSchemaVersions.VERSION_6_0_0,
                WIPDbSchemaVersions.VERSION_7_0_0 }));

        // Pass to the parent class
        setTables(getTableProfiles());

        // Pass to the parent class the list of tables with pre- and post-table
        // import commands.
        Map<String, PrePostCommandsInterface> prePostCommandsMap =
                new HashMap<String, PrePostCommandsInterface>(5);
        // Keys are upper-cased with Locale.US so lookups do not depend on the default locale;
        // tables without pre- or post-commands are left out of the map. getImportTables is read
        // after setTables above, so this loop must stay after that call.
        for (TableProfile tableProfile : getImportTables()) {
            PrePostCommandsInterface prePostCommands =
                    tableProfile.getPrePostCommands();
            if (null != prePostCommands) {
                prePostCommandsMap.put(
                    tableProfile.getName().toUpperCase(Locale.US),
                    prePostCommands);
            }
        }
        // The initial capacity of 5 is only a sizing hint; the map grows if more tables carry
        // commands.
        setPrePostCommands(prePostCommandsMap);
    }


    /**
     * Gets the map of special TableImporter instances keyed by upper-case
     * table name. Which importers are created depends on the source schema
     * version and the database vendor.
     * 
     * @param importProfile The container of table importers.
     * @return The map of table importers.
     */
    @Override
    protected Map<String, TableImporterInterface> getTableImporters(
            ImportProfile importProfile) throws DbException {
        // Create the collection and return it
        Map<String, TableImporterInterface> tableImporters =
                new HashMap<String, TableImporterInterface>(6);

        // Set the tables having an identity column in the import profile
        importProfile.setIdentityTables(getIdentityTables());

        // Determine the source schema version
        UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();

        // Schemas older than 4.0 import SAS_AUDIT and SAS_ACTION_EXECUTOR
        // through a single importer
        if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_4_0_0) < 0) {
            // Create the TableImporterSASAudit instance to import data into the
            // the following tables: SAS_AUDIT and SAS_ACTION_EXECUTOR. 
            TableImporterInterface auditTableImporter =
                new TableImporterSASAudit();
            // Each importer is given the import profile before it is registered. One instance may
            // be registered under several table names and then shares its state across those
            // tables.
            auditTableImporter.setImportProfile(importProfile);
            // Map keys are upper-case table names, matching the keys used for identity tables and
            // pre- and post-commands.
            tableImporters.put("SAS_AUDIT", auditTableImporter);
            tableImporters.put("SAS_ACTION_EXECUTOR", auditTableImporter);
        }

        // Determine if the importer must handle older schemas
        if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0) {

            // Sources older than 6.0 get dedicated importers for the JES and workflow tables; from
            // 6.0 on, these tables are left to the default importer.
            TableImporterInterface jesJobsTableImporter =
                    new TableImporterSASJESJobs();
            jesJobsTableImporter.setImportProfile(importProfile);
            tableImporters.put("SAS_JES_JOBS", jesJobsTableImporter);

            TableImporterInterface jesTasksTableImporter =
                    new TableImporterSASJESTasks();
            jesTasksTableImporter.setImportProfile(importProfile);
            tableImporters.put("SAS_JES_TASKS", jesTasksTableImporter);

            // The same operand importer handles both SAS_WF_OPERAND and SAS_WF_OPERAND_ATTRIBUTES.
            TableImporterInterface tableImporterWFOperand =
                    new TableImporterSASWFOperand();
            tableImporterWFOperand.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_OPERAND", tableImporterWFOperand);
            tableImporters.put("SAS_WF_OPERAND_ATTRIBUTES",
                tableImporterWFOperand);

            TableImporterInterface tableImporterWFOperandMetadata =
                    new TableImporterSASWFOperandMetadata();
            tableImporterWFOperandMetadata.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_OPERAND_METADATA",
                tableImporterWFOperandMetadata);

            // Create the importer for SAS_WF_QZ_FIRED_TRIGGERS
            TableImporterInterface tableImporterWfQzFiredTriggers =
                    new TableImporterSASWFQZFiredTriggers();
            tableImporterWfQzFiredTriggers.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_QZ_FIRED_TRIGGERS",
                tableImporterWfQzFiredTriggers);

            // Create the importer for SAS_WF_QZ_JOB_DETAILS
            TableImporterInterface tableImporterWfQzJobDetails =
                    new TableImporterSASWFQZJobDetails();
            tableImporterWfQzJobDetails.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_QZ_JOB_DETAILS",
                tableImporterWfQzJobDetails);

            // Create the importer for SAS_WF_QZ_TRIGGERS
            TableImporterInterface tableImporterWfQzTriggers =
                    new TableImporterSASWFQZTriggers();
            tableImporterWfQzTriggers.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_QZ_TRIGGERS",
                tableImporterWfQzTriggers);

            TableImporterInterface tableImporterSASWFConditionalChange =
                    new TableImporterSASWFConditionalChange();
            tableImporterSASWFConditionalChange.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_CONDITIONAL_CHANGE",
                tableImporterSASWFConditionalChange);

            TableImporterInterface tableImporterSASWFProcess =
                    new TableImporterSASWFProcess();
            tableImporterSASWFProcess.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_PROCESS", tableImporterSASWFProcess);

            TableImporterInterface tableImporterSASWFProcessAttr =
                    new TableImporterSASWFProcessAttr();
            tableImporterSASWFProcessAttr.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_PROCESS_ATTR",
                tableImporterSASWFProcessAttr);

            TableImporterInterface tableImporterSASWFProcessMetadata =
                    new TableImporterSASWFProcessMetadata();
            tableImporterSASWFProcessMetadata.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_PROCESS_METADATA",
                tableImporterSASWFProcessMetadata);

            TableImporterInterface tableImporterSASWFPolicyLpEventAttr =
                    new TableImporterSASWFPolicyLpEventAttr();
            tableImporterSASWFPolicyLpEventAttr.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_POLICY_LP_EVENT_ATTR",
                tableImporterSASWFPolicyLpEventAttr);

            TableImporterInterface tableImporterSASWFPolicyStrEventAttr =
                    new TableImporterSASWFPolicyStrEventAttr();
            tableImporterSASWFPolicyStrEventAttr.setImportProfile(
                importProfile);
            tableImporters.put("SAS_WF_POLICY_STR_EVENT_ATTR",
                tableImporterSASWFPolicyStrEventAttr);

            TableImporterInterface tableImporterSASWFPolicyAttributes =
                    new TableImporterSASWFPolicyAttributes();
            tableImporterSASWFPolicyAttributes.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_POLICY_ATTRIBUTES",
                tableImporterSASWFPolicyAttributes);

            TableImporterInterface tableImporterSASWFPolicyMetadata =
                    new TableImporterSASWFPolicyMetadata();
            tableImporterSASWFPolicyMetadata.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_POLICY_METADATA",
                tableImporterSASWFPolicyMetadata);

            TableImporterInterface tableImporterSASWFPolicy =
                    new TableImporterSASWFPolicy();
            tableImporterSASWFPolicy.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_POLICY", tableImporterSASWFPolicy);

            TableImporterInterface tableImporterSASWFStatus =
                    new TableImporterSASWFStatus();
            tableImporterSASWFStatus.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_STATUS", tableImporterSASWFStatus);
            
            TableImporterInterface tableImporterSASWFStatusAttributes =
                    new TableImporterSASWFStatusAttributes();
            tableImporterSASWFStatusAttributes.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_STATUS_ATTRIBUTES",
                tableImporterSASWFStatusAttributes);
            
            TableImporterInterface tableImporterSASWFStatusMetadata =
                    new TableImporterSASWFStatusMetadata();
            tableImporterSASWFStatusMetadata.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_STATUS_METADATA", tableImporterSASWFStatusMetadata);
            
            // One shared instance covers the timer spec, event and timer attribute tables.
            TableImporterInterface tableImporterSASWFTimerSpec =
                    new TableImporterSASWFTIMERSPEC();
            tableImporterSASWFTimerSpec.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_TIMERSPEC", tableImporterSASWFTimerSpec);
            tableImporters.put("SAS_WF_EVENT", tableImporterSASWFTimerSpec);
            tableImporters.put("SAS_WF_TIMER_LP_EVENT_ATTR", tableImporterSASWFTimerSpec);
            tableImporters.put("SAS_WF_TIMER_STRING_EVENT_ATTR", tableImporterSASWFTimerSpec);
            }
        
        // This test uses <= and not <, so a 6.0 source also gets the SAS_WF_PROCESS_ACE importer,
        // although it gets none of the importers in the block above.
        if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) <= 0) {
                // Create the importer for SAS_WF_PROCESS_ACE
                TableImporterInterface tableImporterSASWFProcessACE =
                        new TableImporterSASWFProcessACE();
                tableImporterSASWFProcessACE.setImportProfile(importProfile);
                tableImporters.put("SAS_WF_PROCESS_ACE",
                        tableImporterSASWFProcessACE);
        }
        
        // Create one shared importer for all authorization tables
        TableImporterInterface tableImporterSASAuthorities =
                new TableImporterSASAuthorization();
        // SAS_AUTHORIZATION_TABLES mixes lower-case and upper-case names; upper-casing them with
        // Locale.US makes every key match the convention used elsewhere. These importers are
        // registered for every source version.
        tableImporterSASAuthorities.setImportProfile(importProfile);
        for ( String tableName : SAS_AUTHORIZATION_TABLES ) {
            tableImporters.put(tableName.toUpperCase(Locale.US),
                tableImporterSASAuthorities);
        }

        // Create the importer for SAS_REL_TYPE
        TableImporterInterface tableImporterSASRelType =
                new TableImporterSASRelType();
        tableImporterSASRelType.setImportProfile(importProfile);
        tableImporters.put("SAS_REL_TYPE", tableImporterSASRelType);

        // Create the importer for SAS_COMMENT
        if (DbVendor.ORACLE == importProfile.getDbConfig().getDatabaseVendor()) {
            // The SAS_COMMENT importer is registered only when the target vendor is Oracle; for
            // other vendors the default importer is used.
            TableImporterInterface tableImporterSASComment =
                    new TableImporterSASComment();
            tableImporterSASComment.setImportProfile(importProfile);
            tableImporters.put("SAS_COMMENT", tableImporterSASComment);
        }

        // Create the importer for SAS_KEYGEN
        TableImporterInterface tableImporterSASKeyGen =
                new TableImporterSASKeyGen();
        // The SAS_KEYGEN importer is registered regardless of source version or vendor.
        tableImporterSASKeyGen.setImportProfile(importProfile);
        tableImporters.put("SAS_KEYGEN", tableImporterSASKeyGen);

        // Set the table profiles in the import profile
        importProfile.setTableProfiles(getTableProfiles());

        // A new map is built on every call, so importers are never shared between separate import
        // profiles.
        return tableImporters;
    }

    /**
     * Gets the map of tables having an identity column.
     */
    private Map<String, TableProfile> getIdentityTables() throws DbException {
        // Determine the set of source schema tables having an identity column
        Map<String, TableProfile> identityTables =
                new HashMap<String, TableProfile>(TABLES.size());
        // Names are upper-cased with Locale.US so they match the importer keys; if two profiles
        // differ only by case, the later one replaces the earlier.
        for ( TableProfile tableProfile : TABLES ) {
            if (tableProfile.hasIdentityColumn()) {
                identityTables.put(tableProfile.getName().toUpperCase(Locale.US),
                    tableProfile);
            }
        }
        return identityTables;
    }

    /**
     * Gets a copy of the list of table profiles for this DB schema version.
     */
    public List<TableProfile> getTableProfiles() {
        // A copy of the list and of its TableProfile objects is returned, so that callers, and the
        // import removing uses links, cannot change the shared static TABLES list or its profiles.
        List<TableProfile> tableProfiles = new ArrayList<TableProfile>(TABLES.size());
        for ( TableProfile tableProfile : TABLES ) {
            tableProfiles.add(new TableProfile(tableProfile));
        }
        return tableProfiles;
    }
}

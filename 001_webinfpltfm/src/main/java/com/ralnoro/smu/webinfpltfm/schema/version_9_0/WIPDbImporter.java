/*
 * Builds, once per class, the list of tables to import for the 9.0 schema from a migration profile
 * on the class path, and gives each importer instance its own copies of those profiles, its
 * supported file and schema versions, and any per-table pre/post commands. For each import,
 * getTableImporters first trims this instance's profiles against the source and target schema
 * versions with discardTableProfiles. It then puts a map of identity tables on the import profile
 * and returns a map from upper-case table names to specialised table importers. Which importers go
 * into that map depends on the source schema version and on the database vendor, and all workflow
 * importers made in one call share a single WorkFlowKeyGenHelper. Last, the trimmed profile list
 * is stored on the import profile.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_9_0;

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
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFQZFiredTriggers;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFQZJobDetails;
import com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASWFQZTriggers;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASKeyGen;
import com.ralnoro.smu.webinfpltfm.schema.version_8_0.TableImporterSASWFConditionalChange;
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
import com.ralnoro.smu.webinfpltfm.wip.AbstractDbImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.TableImporterInterface;
import com.ralnoro.util.UsageVersion;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * The {@link WIPDbImporter} class populates the WebInfrastructurePlatform database with previously exported data.
 */
public class WIPDbImporter extends AbstractDbImporter {

    /*
     * The logger to use in this class
     */
    private final static Logger LOGGER = Logger.getLogger(WIPDbImporter.class);
    /**
     * Every table here is handled by one shared authorization importer. The names are upper-cased
     * with Locale.US before they become map keys, so a lower-case entry such as acl_class is
     * registered as ACL_CLASS.
     */
    private final static String[] SAS_AUTHORIZATION_TABLES = new String[]{"acl_class", "acl_entry", "acl_object_identity", "acl_sid", "SAS_AUTHORITIES", "SAS_AUTHORITY_ASSIGN", "SAS_GRANTED_AUTHS"};
    /**
     * Shared by all instances and filled only by the static initializer below, in the order that
     * Topology.getNodes returns after validation. 150 is only an initial capacity, not a limit.
     * getIdentityTables reads this static list directly rather than an instance's trimmed copy.
     */
    static final List<TableProfile> TABLES = new ArrayList<TableProfile>(150);
    /**
     * Each importer instance copies the shared static list and its TableProfile objects. Discarding
     * profiles or removing uses/usedBy links for one import therefore leaves TABLES and every other
     * instance intact.
     */
    private final List<TableProfile> _tableProfiles = new ArrayList<TableProfile>(WIPDbImporter.TABLES.size());

    /*
     * Initalize the TABLES field with the TableProfile entries parsed from the WIP DB migration_profile.xml file.
     */
    static {
        /*
         * Parse the migration profile and build the list of tables to import.
         */
        String migrationProfileConfiguration = "/com/ralnoro/smu/webinfpltfm/schema/version_9_0/migration_profile.xml";
        // A path that starts with a slash makes Class.getResource resolve it from the class path
        // root, not relative to this class's package.
        URL configFileURL = WIPDbImporter.class.getResource(migrationProfileConfiguration);
        // A missing resource aborts class initialization. An exception thrown from a static
        // initializer surfaces as ExceptionInInitializerError, and later uses of the class in the
        // same class loader fail with NoClassDefFoundError, so no importer can exist without a
        // table list.
        if (null == configFileURL) {
            final String errorMsg = "Unable to get the migration profile configuration resource " + migrationProfileConfiguration + " from the class path.";
            LOGGER.error(errorMsg);
            throw new IllegalStateException(errorMsg);
        }

        /*
         * Setup the MigrationProfileParser and start the parsing.
         */
        try {
            // The entity resolver, error handler, namespace awareness and validation are all set
            // before setTableProfiles starts parsing. Problems are reported through
            // SchemaErrorHandler to this class's logger.
            final MigrationProfileParserInterface parser = new MigrationProfileParser();
            parser.setEntityResolver(new SchemaMetaInfEntityResolver());
            parser.setErrorHandler(new SchemaErrorHandler(LOGGER));
            parser.setIsNameSpaceAware(true);
            parser.setIsValidatingParser(true);
            // Reads the resource at configFileURL and returns the table profiles found in it.
            final List<TableProfile> tableProfiles = parser.setTableProfiles(configFileURL);
            // Only the node list produced by Topology reaches TABLES, and only after validate has
            // run on it. Any ConfigurationException from parsing or from these steps leaves TABLES
            // unfilled and fails class initialization.
            final Topology topology = new Topology(tableProfiles);
            final List<TableProfile> tableProfileTopology = topology.getNodes();
            topology.validate(tableProfileTopology);
            TABLES.addAll(tableProfileTopology);
        } catch (ConfigurationException e) {
            final String msg = "Unable to parse the table profiles obtained from class path resource " + migrationProfileConfiguration;
            LOGGER.error(msg, e);
            // The ConfigurationException is kept as the cause, so the parser's or validator's
            // message stays in the stack trace.
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * The constructor defines which {@link DbFileVersions} and {@link WIPDbSchemaVersions} are supported by this importer.
     */
    public WIPDbImporter() {
        super();

        // This runs before setTables below, which is handed this list. The copies are made in the
        // same order as TABLES.
        for (TableProfile tableProfile : TABLES) {
            _tableProfiles.add(new TableProfile(tableProfile));
        }

        /*
         * Supported file versions
         */
        setSupportedDbFileVersions(Arrays.asList(new UsageVersion[] {DbFileVersions.VERSION_1_0_0, DbFileVersions.VERSION_2_0_0, DbFileVersions.VERSION_3_0_0}));

        /*
         * Supported schema versions
         */
        setSupportedDbSchemaVersions(Arrays.asList(new UsageVersion[] {WIPDbSchemaVersions.VERSION_1_0_0, WIPDbSchemaVersions.VERSION_2_0_0, WIPDbSchemaVersions.VERSION_3_0_0, WIPDbSchemaVersions.VERSION_4_0_0, WIPDbSchemaVersions.VERSION_5_0_0, WIPDbSchemaVersions.VERSION_6_0_0, WIPDbSchemaVersions.VERSION_7_0_0, WIPDbSchemaVersions.VERSION_8_0_0, WIPDbSchemaVersions.VERSION_9_0_0}));

        /*
         * Populate the tables list.
         */
        setTables(getTableProfiles());

        /*
         * Collect any pre/post processing commands that have to be executed before/after table import is performed.
         */
        final Map<String, PrePostCommandsInterface> prePostCommandsMap = new HashMap<String, PrePostCommandsInterface>(5);
        // The import tables are read back from the superclass only after setTables has been called
        // above.
        for (TableProfile tableProfile : getImportTables()) {
            final PrePostCommandsInterface prePostCommands = tableProfile.getPrePostCommands();
            if (null != prePostCommands) {
                // Keys are upper-cased with Locale.US so that the result does not depend on the
                // default locale; under a Turkish default, for example, i would become a dotted
                // capital I. If two profiles have names that differ only in case, their keys
                // collide and the later profile's commands replace the earlier ones.
                prePostCommandsMap.put(tableProfile.getName().toUpperCase(Locale.US), prePostCommands);
            }
        }
        // Tables with no pre/post commands get no entry, so this map can be empty.
        setPrePostCommands(prePostCommandsMap);
    }

    /**
     * Called once per import. It trims this instance's profiles, places the identity tables and
     * then the trimmed profile list on importProfile, and returns the importers keyed by
     * upper-case table name. One importer instance may be registered under several keys; for
     * example, the audit importer serves both SAS_AUDIT and SAS_ACTION_EXECUTOR. Each importer
     * receives importProfile before it is put into the map.
     */
    @Override
    protected Map<String, TableImporterInterface> getTableImporters(final ImportProfile importProfile) throws DbException {
        /*
         * Remove any table profiles that are defined in neither the source nor the target schema version being imported.
         */
        discardTableProfiles();

        /*
         * Build a map of all tables that produce identity columns and inject it into the import profile.
         */
        final Map<String, TableImporterInterface> tableImporters = new HashMap<String, TableImporterInterface>(6);
        // The identity tables come from the static TABLES list, not from the trimmed instance
        // list, so a table that discardTableProfiles has just removed can still appear in this
        // map.
        importProfile.setIdentityTables(getIdentityTables());

        /*
         * Create a TableImporterSASAudit table importer.
         */
        final UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();
        // A new helper is made on each call, and every workflow importer created in this call
        // shares it, so they all work through the same WorkFlowKeyGenHelper state. It is created
        // even when the source schema is 8.0 or later, where no importer receives it.
        final WorkFlowKeyGenHelper sasWFHelper = new WorkFlowKeyGenHelper();
        // Only source schemas below 4.0 get the audit importer. For example, a 3.0 source compares
        // below 4.0 and gets it, while 4.0 or 9.0 sources do not.
        if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_4_0_0) < 0) {
            TableImporterInterface auditTableImporter = new TableImporterSASAudit();
            auditTableImporter.setImportProfile(importProfile);
            tableImporters.put("SAS_AUDIT", auditTableImporter);
            tableImporters.put("SAS_ACTION_EXECUTOR", auditTableImporter);
        }

        /*
         * Create the table importers needed for source schemas older than 6.0.
         */
        if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0) {
            /*
             * Create a TableImporterSASJESJobs table importer.
             */
            TableImporterInterface jesJobsTableImporter = new TableImporterSASJESJobs();
            // This branch runs for source schemas below 6.0, such as 3.0 or 5.0. A 3.0 source
            // therefore gets both the audit importer above and this whole set.
            jesJobsTableImporter.setImportProfile(importProfile);
            tableImporters.put("SAS_JES_JOBS", jesJobsTableImporter);

            /*
             * Create a TableImporterSASJESTasks table importer.
             */
            TableImporterInterface jesTasksTableImporter = new TableImporterSASJESTasks();
            jesTasksTableImporter.setImportProfile(importProfile);
            tableImporters.put("SAS_JES_TASKS", jesTasksTableImporter);

            /*
             * Create a TableImporterSASWFOperand table importer.
             */
            TableImporterSASWFOperand tableImporterWFOperand = new TableImporterSASWFOperand();
            // The setter calls for the shared helper appear only on importers that are typed by
            // their concrete class; the JES, QZ and process metadata importers in this branch get
            // none.
            tableImporterWFOperand.setSASWFHelper(sasWFHelper);
            tableImporterWFOperand.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_OPERAND", tableImporterWFOperand);
            // A single operand importer is registered for both SAS_WF_OPERAND and
            // SAS_WF_OPERAND_ATTRIBUTES, so rows from both tables go through the same instance.
            tableImporters.put("SAS_WF_OPERAND_ATTRIBUTES", tableImporterWFOperand);

            /*
             * Create a TableImporterSASWFOperandMetadata table importer.
             */
            TableImporterSASWFOperandMetadata tableImporterWFOperandMetadata = new TableImporterSASWFOperandMetadata();
            tableImporterWFOperandMetadata.setSASWFHelper(sasWFHelper);
            tableImporterWFOperandMetadata.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_OPERAND_METADATA", tableImporterWFOperandMetadata);

            /*
             * Create a TableImporterSASWFQZFiredTriggers table importer.
             */
            TableImporterInterface tableImporterWfQzFiredTriggers = new TableImporterSASWFQZFiredTriggers();
            // Like the JES importers above, the three QZ importers take only the import profile.
            tableImporterWfQzFiredTriggers.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_QZ_FIRED_TRIGGERS", tableImporterWfQzFiredTriggers);

            /*
             * Create a TableImporterSASWFQZJobDetails table importer.
             */
            TableImporterInterface tableImporterWfQzJobDetails = new TableImporterSASWFQZJobDetails();
            tableImporterWfQzJobDetails.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_QZ_JOB_DETAILS", tableImporterWfQzJobDetails);

            /*
             * Create a TableImporterSASWFQZTriggers table importer.
             */
            TableImporterInterface tableImporterWfQzTriggers = new TableImporterSASWFQZTriggers();
            tableImporterWfQzTriggers.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_QZ_TRIGGERS", tableImporterWfQzTriggers);

            /*
             * Create a TableImporterSASWFConditionalChange table importer.
             */
            TableImporterSASWFConditionalChange tableImporterSASWFConditionalChange = new TableImporterSASWFConditionalChange();
            tableImporterSASWFConditionalChange.setSASWFHelper(sasWFHelper);
            tableImporterSASWFConditionalChange.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_CONDITIONAL_CHANGE", tableImporterSASWFConditionalChange);

            /*
             * Create a TableImporterSASWFProcess table importer.
             */
            TableImporterSASWFProcess tableImporterSASWFProcess = new TableImporterSASWFProcess();
            tableImporterSASWFProcess.setSASWFHelper(sasWFHelper);
            tableImporterSASWFProcess.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_PROCESS", tableImporterSASWFProcess);

            /*
             * Create a TableImporterSASWFProcessAttr table importer.
             */
            TableImporterSASWFProcessAttr tableImporterSASWFProcessAttr = new TableImporterSASWFProcessAttr();
            tableImporterSASWFProcessAttr.setSASWFHelper(sasWFHelper);
            tableImporterSASWFProcessAttr.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_PROCESS_ATTR", tableImporterSASWFProcessAttr);

            /*
             * Create a TableImporterSASWFProcessMetadata table importer.
             */
            TableImporterInterface tableImporterSASWFProcessMetadata = new TableImporterSASWFProcessMetadata();
            // This importer is declared through the interface and is not given sasWFHelper, unlike
            // the other SAS_WF importers in this branch.
            tableImporterSASWFProcessMetadata.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_PROCESS_METADATA", tableImporterSASWFProcessMetadata);

            /*
             * Create a TableImporterSASWFProcessACE table importer.
             */
            TableImporterSASWFProcessACE tableImporterSASWFProcessACE = new TableImporterSASWFProcessACE();
            tableImporterSASWFProcessACE.setSASWFHelper(sasWFHelper);
            tableImporterSASWFProcessACE.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_PROCESS_ACE", tableImporterSASWFProcessACE);

            /*
             * Create a TableImporterSASWFPolicyLpEventAttr table importer.
             */
            TableImporterSASWFPolicyLpEventAttr tableImporterSASWFPolicyLpEventAttr = new TableImporterSASWFPolicyLpEventAttr();
            tableImporterSASWFPolicyLpEventAttr.setSASWFHelper(sasWFHelper);
            tableImporterSASWFPolicyLpEventAttr.setImportProfile(importProfile);
            // The policy event attribute, attributes and metadata importers are separate
            // instances, but all three share sasWFHelper with the policy importer below.
            tableImporters.put("SAS_WF_POLICY_LP_EVENT_ATTR", tableImporterSASWFPolicyLpEventAttr);

            /*
             * Create a TableImporterSASWFPolicyStrEventAttr table importer.
             */
            TableImporterSASWFPolicyStrEventAttr tableImporterSASWFPolicyStrEventAttr = new TableImporterSASWFPolicyStrEventAttr();
            tableImporterSASWFPolicyStrEventAttr.setSASWFHelper(sasWFHelper);
            tableImporterSASWFPolicyStrEventAttr.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_POLICY_STR_EVENT_ATTR", tableImporterSASWFPolicyStrEventAttr);

            /*
             * Create a TableImporterSASWFPolicyAttributes table importer.
             */
            TableImporterSASWFPolicyAttributes tableImporterSASWFPolicyAttributes = new TableImporterSASWFPolicyAttributes();
            tableImporterSASWFPolicyAttributes.setSASWFHelper(sasWFHelper);
            tableImporterSASWFPolicyAttributes.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_POLICY_ATTRIBUTES", tableImporterSASWFPolicyAttributes);

            /*
             * Create a TableImporterSASWFPolicyMetadata table importer.
             */
            TableImporterSASWFPolicyMetadata tableImporterSASWFPolicyMetadata = new TableImporterSASWFPolicyMetadata();
            tableImporterSASWFPolicyMetadata.setSASWFHelper(sasWFHelper);
            tableImporterSASWFPolicyMetadata.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_POLICY_METADATA", tableImporterSASWFPolicyMetadata);

            /*
             * Create a TableImporterSASWFPolicy table importer.
             */
            TableImporterSASWFPolicy tableImporterSASWFPolicy = new TableImporterSASWFPolicy();
            tableImporterSASWFPolicy.setSASWFHelper(sasWFHelper);
            tableImporterSASWFPolicy.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_POLICY", tableImporterSASWFPolicy);

            /*
             * Create a TableImporterSASWFStatus table importer.
             */
            TableImporterSASWFStatus tableImporterSASWFStatus = new TableImporterSASWFStatus();
            tableImporterSASWFStatus.setSASWFHelper(sasWFHelper);
            tableImporterSASWFStatus.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_STATUS", tableImporterSASWFStatus);

            /*
             * Create a TableImporterSASWFStatusAttributes table importer.
             */
            TableImporterSASWFStatusAttributes tableImporterSASWFStatusAttributes = new TableImporterSASWFStatusAttributes();
            tableImporterSASWFStatusAttributes.setSASWFHelper(sasWFHelper);
            tableImporterSASWFStatusAttributes.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_STATUS_ATTRIBUTES", tableImporterSASWFStatusAttributes);

            /*
             * Create a TableImporterSASWFStatusMetadata table importer.
             */
            TableImporterSASWFStatusMetadata tableImporterSASWFStatusMetadata = new TableImporterSASWFStatusMetadata();
            tableImporterSASWFStatusMetadata.setSASWFHelper(sasWFHelper);
            tableImporterSASWFStatusMetadata.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_STATUS_METADATA", tableImporterSASWFStatusMetadata);

            /*
             * Create a TableImporterSASWFTIMERSPEC table importer.
             */
            TableImporterSASWFTIMERSPEC tableImporterSASWFTimerSpec = new TableImporterSASWFTIMERSPEC();
            tableImporterSASWFTimerSpec.setSASWFHelper(sasWFHelper);
            tableImporterSASWFTimerSpec.setImportProfile(importProfile);
            // One timer-spec importer covers four keys: SAS_WF_TIMERSPEC, SAS_WF_EVENT and both
            // timer event attribute tables.
            tableImporters.put("SAS_WF_TIMERSPEC", tableImporterSASWFTimerSpec);
            tableImporters.put("SAS_WF_EVENT", tableImporterSASWFTimerSpec);
            tableImporters.put("SAS_WF_TIMER_LP_EVENT_ATTR", tableImporterSASWFTimerSpec);
            tableImporters.put("SAS_WF_TIMER_STRING_EVENT_ATTR", tableImporterSASWFTimerSpec);
        } else if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_8_0_0) < 0) {
            /*
             * Create a TableImporterSASWFOperand table importer.
             */
            TableImporterSASWFOperand tableImporterWFOperand = new TableImporterSASWFOperand();
            // This set is reached only for sources from 6.0 up to but not including 8.0. For a 7.0
            // source, the 4.0 and 6.0 checks fail and the 8.0 check passes. Every importer in this
            // branch receives the shared sasWFHelper.
            tableImporterWFOperand.setSASWFHelper(sasWFHelper);
            tableImporterWFOperand.setImportProfile(importProfile);
            // Unlike in the branch for sources below 6.0, this operand importer is registered only
            // under SAS_WF_OPERAND.
            tableImporters.put("SAS_WF_OPERAND", tableImporterWFOperand);

            /*
             * Create a TableImporterSASWFConditionalChange table importer.
             */
            TableImporterSASWFConditionalChange tableImporterSASWFConditionalChange = new TableImporterSASWFConditionalChange();
            tableImporterSASWFConditionalChange.setSASWFHelper(sasWFHelper);
            tableImporterSASWFConditionalChange.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_CONDITIONAL_CHANGE", tableImporterSASWFConditionalChange);

            /*
             * Create a TableImporterSASWFProcess table importer.
             */
            TableImporterSASWFProcess tableImporterSASWFProcess = new TableImporterSASWFProcess();
            tableImporterSASWFProcess.setSASWFHelper(sasWFHelper);
            tableImporterSASWFProcess.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_PROCESS", tableImporterSASWFProcess);

            /*
             * Create a TableImporterSASWFPolicy table importer.
             */
            TableImporterSASWFPolicy tableImporterSASWFPolicy = new TableImporterSASWFPolicy();
            tableImporterSASWFPolicy.setSASWFHelper(sasWFHelper);
            tableImporterSASWFPolicy.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_POLICY", tableImporterSASWFPolicy);

            /*
             * Create a TableImporterSASWFStatus table importer.
             */
            TableImporterSASWFStatus tableImporterSASWFStatus = new TableImporterSASWFStatus();
            tableImporterSASWFStatus.setSASWFHelper(sasWFHelper);
            tableImporterSASWFStatus.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_STATUS", tableImporterSASWFStatus);

            /*
             * Create a TableImporterSASWFTIMERSPEC table importer.
             */
            TableImporterSASWFTIMERSPEC tableImporterSASWFTimerSpec = new TableImporterSASWFTIMERSPEC();
            tableImporterSASWFTimerSpec.setSASWFHelper(sasWFHelper);
            tableImporterSASWFTimerSpec.setImportProfile(importProfile);
            // Here the timer-spec importer has a single key. Timer attributes go to the separate
            // SAS_WF_TIMERSPEC_ATTRIBUTE importer below.
            tableImporters.put("SAS_WF_TIMERSPEC", tableImporterSASWFTimerSpec);

            /*
             * Create a TableImporterSASWFProcessACE table importer.
             */
            TableImporterSASWFProcessACE tableImporterSASWFProcessACE = new TableImporterSASWFProcessACE();
            tableImporterSASWFProcessACE.setSASWFHelper(sasWFHelper);
            tableImporterSASWFProcessACE.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_PROCESS_ACE", tableImporterSASWFProcessACE);

            /*
             * Create a TableImporterSASWFProcessAttribute table importer.
             */
            TableImporterSASWFProcessAttribute tableImporterSASWFProcessAttribute = new TableImporterSASWFProcessAttribute();
            tableImporterSASWFProcessAttribute.setSASWFHelper(sasWFHelper);
            tableImporterSASWFProcessAttribute.setImportProfile(importProfile);
            // The attribute tables in this branch are singular (SAS_WF_PROCESS_ATTRIBUTE and the
            // like), each with its own importer, whereas the branch for sources below 6.0 uses the
            // plural or ATTR tables.
            tableImporters.put("SAS_WF_PROCESS_ATTRIBUTE", tableImporterSASWFProcessAttribute);

            /*
             * Create a TableImporterSASWFPolicyAttribute table importer.
             */
            TableImporterSASWFPolicyAttribute tableImporterSASWFPolicyAttribute = new TableImporterSASWFPolicyAttribute();
            tableImporterSASWFPolicyAttribute.setSASWFHelper(sasWFHelper);
            tableImporterSASWFPolicyAttribute.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_POLICY_ATTRIBUTE", tableImporterSASWFPolicyAttribute);

            /*
             * Create a TableImporterSASWFStatusAttribute table importer.
             */
            TableImporterSASWFStatusAttribute tableImporterSASWFStatusAttribute = new TableImporterSASWFStatusAttribute();
            tableImporterSASWFStatusAttribute.setSASWFHelper(sasWFHelper);
            tableImporterSASWFStatusAttribute.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_STATUS_ATTRIBUTE", tableImporterSASWFStatusAttribute);

            /*
             * Create a TableImporterSASWFOperandAttribute table importer.
             */
            TableImporterSASWFOperandAttribute tableImporterSASWFOperandAttribute = new TableImporterSASWFOperandAttribute();
            tableImporterSASWFOperandAttribute.setSASWFHelper(sasWFHelper);
            tableImporterSASWFOperandAttribute.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_OPERAND_ATTRIBUTE", tableImporterSASWFOperandAttribute);

            /*
             * Create a TableImporterSASWFTimerspecAttribute table importer.
             */
            TableImporterSASWFTimerspecAttribute tableImporterSASWFTimerspecAttribute = new TableImporterSASWFTimerspecAttribute();
            tableImporterSASWFTimerspecAttribute.setSASWFHelper(sasWFHelper);
            tableImporterSASWFTimerspecAttribute.setImportProfile(importProfile);
            tableImporters.put("SAS_WF_TIMERSPEC_ATTRIBUTE", tableImporterSASWFTimerspecAttribute);

            /*
             * Create a SAS_WF_TAGS table importer.
             */
            TableImporterSASWFTags tableImporterSASWFTags = new TableImporterSASWFTags();
            tableImporterSASWFTags.setSASWFHelper(sasWFHelper);
            tableImporterSASWFTags.setImportProfile(importProfile);
            // SAS_WF_TAGS gets an importer only in this branch. Sources of 8.0 or later skip both
            // branches, so none of the SAS_WF importers above is registered for them.
            tableImporters.put("SAS_WF_TAGS", tableImporterSASWFTags);
        }

        /*
         * Create a TableImporterSASAuthorities table importer.
         */
        TableImporterInterface tableImporterSASAuthorities = new TableImporterSASAuthorization();
        // Registered for every source version. The one instance is shared by all seven
        // authorization table keys.
        tableImporterSASAuthorities.setImportProfile(importProfile);
        for (String tableName : SAS_AUTHORIZATION_TABLES) {
            // For example, "acl_entry" becomes "ACL_ENTRY", while names that are already
            // upper-case, such as SAS_AUTHORITIES, stay the same.
            tableImporters.put(tableName.toUpperCase(Locale.US), tableImporterSASAuthorities);
        }

        /*
         * Create a TableImporterSASRelType table importer.
         */
        TableImporterInterface tableImporterSASRelType = new TableImporterSASRelType();
        // Registered for every source version and vendor.
        tableImporterSASRelType.setImportProfile(importProfile);
        tableImporters.put("SAS_REL_TYPE", tableImporterSASRelType);

        /*
         * The SAS_COMMENT table importer is only used for Oracle databases.
         */
        if (DbVendor.ORACLE == importProfile.getDbConfig().getDatabaseVendor()) {
            // Only an Oracle database configuration gets a SAS_COMMENT importer; for other vendors
            // the map has no SAS_COMMENT key.
            TableImporterInterface tableImporterSASComment = new TableImporterSASComment();
            tableImporterSASComment.setImportProfile(importProfile);
            tableImporters.put("SAS_COMMENT", tableImporterSASComment);
        }

        /*
         * Create a TableImporterSASKeyGen table importer.
         */
        TableImporterInterface tableImporterSASKeyGen = new TableImporterSASKeyGen();
        // Like the relation type and authorization importers, this one is added on every call,
        // whatever the source version.
        tableImporterSASKeyGen.setImportProfile(importProfile);
        tableImporters.put("SAS_KEYGEN", tableImporterSASKeyGen);

        // This must come after discardTableProfiles. The import profile then receives this
        // instance's trimmed list, the same list object that getTableProfiles returns.
        importProfile.setTableProfiles(getTableProfiles());

        // For a source of 8.0 or later on a non-Oracle database, the map holds only the
        // authorization, SAS_REL_TYPE and SAS_KEYGEN entries.
        return tableImporters;
    }

    /**
     * Obtain the tables that have an identity column.
     * 
     * @return a map of upper case table names to the profiles of the tables that have an identity column.
     * @throws DbException thrown if a database error occurs.
     */
    private Map<String, TableProfile> getIdentityTables() throws DbException {

        // The initial capacity is sized to all of TABLES, but only profiles that report an
        // identity column are added.
        final Map<String, TableProfile> identityTables = new HashMap<String, TableProfile>(TABLES.size());
        for (TableProfile tableProfile : TABLES) {
            if (tableProfile.hasIdentityColumn()) {
                // Keys are upper-cased with Locale.US, the same way as the importer and pre/post
                // command keys. A later profile whose name differs only in case would replace an
                // earlier one.
                identityTables.put(tableProfile.getName().toUpperCase(Locale.US), tableProfile);
            }
        }
        return identityTables;
    }

    /**
     * Returns the live instance list, not a copy. Removals made by discardTableProfiles, and any
     * changes a caller makes, are seen by everything that holds this list.
     */
    public final List<TableProfile> getTableProfiles() {
        return _tableProfiles;
    }

    /**
     * Remove the table profiles that are defined in neither the source nor the target schema version, and drop the
     * uses/usedBy references to tables that are not part of the source schema version.
     * 
     * @return the discarded table profiles.
     */
    private Set<TableProfile> discardTableProfiles() {
        // Checked once before the loop, so the debug message is built only when debug logging is
        // on.
        final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
        // The profile is read through getImportProfile() rather than passed in, so it has to be
        // set on this importer before getTableImporters runs; if it is null, the next line throws
        // NullPointerException.
        final ImportProfile importProfile = getImportProfile();
        final UsageVersion srcSchemaVersion = importProfile.getSourceSchemaVersion();
        final UsageVersion targetSchemaVersion = importProfile.getTargetSchemaVersion();
        // Collects the profiles removed from the instance list. It stays empty if every profile is
        // kept.
        final Set<TableProfile> discardedTableProfiles = new HashSet<TableProfile>(_tableProfiles.size());
        // An explicit Iterator lets iter.remove() delete entries during the loop without a
        // ConcurrentModificationException.
        final Iterator<TableProfile> iter = _tableProfiles.iterator();
        while (iter.hasNext()) {
            final TableProfile tableProfile = iter.next();
            // isDefinedInSchemaVersion returns a Boolean that may be null, and a null answer for
            // either version keeps the profile.
            final Boolean isDefinedInSrcSchema = tableProfile.isDefinedInSchemaVersion(srcSchemaVersion);
            final Boolean isDefinedInTargetSchema = tableProfile.isDefinedInSchemaVersion(targetSchemaVersion);
            // A profile is discarded only when both answers are non-null and false. Example: with
            // source 5.0 and target 9.0, a table that answers false for both is removed, while one
            // that answers true for 9.0, or null for either version, stays.
            if (null != isDefinedInSrcSchema && !isDefinedInSrcSchema && null != isDefinedInTargetSchema
                    && !isDefinedInTargetSchema) {
                if (isDebugLogEnabled) {
                    LOGGER.debug("Skipping table[name=" + tableProfile.toString()
                            + "] since it is not defined in the source database schema[version="
                            + srcSchemaVersion.toString() + " or the target database schema[version="
                            + targetSchemaVersion.toString() + ']');
                }
                discardedTableProfiles.add(tableProfile);
                // Removes the profile only from this instance's list; TABLES still holds its own
                // profile.
                iter.remove();
                // Skips the link pruning below, since this profile is no longer in the list.
                continue;
            }

            /*
             * Drop references to tables that are unknown or absent from the source schema version.
             */
            for (String usesTableName : tableProfile.getUses()) {
                // Links are pruned for every kept profile, including one that exists only in the
                // target schema. A uses link survives only if getTable finds the named table and
                // that table's schema versions contain the source version. For example, with a 6.0
                // source, a link to a table whose versions lack 6.0 is removed.
                final TableProfile usesTableProfile = getTable(usesTableName.toUpperCase());
                // This test uses getSchemaVersions().contains rather than
                // isDefinedInSchemaVersion, so a linked table whose definition for the source
                // version cannot be decided is still judged by list membership alone.
                if (null != usesTableProfile && usesTableProfile.getSchemaVersions().contains(srcSchemaVersion)) {
                    continue;
                }
                tableProfile.removeUses(usesTableName);
            }
            for (String usedByTableName : tableProfile.getUsedBy()) {
                // usedBy links are pruned by the same rule. Afterwards, a kept profile links only
                // to tables that getTable finds and that list the source version.
                final TableProfile usedByTableProfile = getTable(usedByTableName.toUpperCase());
                if (null != usedByTableProfile && usedByTableProfile.getSchemaVersions().contains(srcSchemaVersion)) {
                    continue;
                }
                tableProfile.removeUsedBy(usedByTableName);
            }
        }
        // When no profile was discarded, the returned set is empty.
        return discardedTableProfiles;
    }
}

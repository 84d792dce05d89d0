/*
 * Builds the importer that loads database export files into a WIP database at the version 10.0
 * schema. A static initializer parses and validates the migration profile XML once, orders the
 * table profiles by their dependency topology and stores them in TABLES. Each constructor call
 * copies those profiles, registers the supported file and schema versions, hands the copies to the
 * base class and collects per-table pre/post commands. When getTableImporters is called, the
 * instance first drops profiles that exist in neither the source nor the target schema. It then
 * chooses importers by source schema version and database vendor, and passes the pruned profiles
 * back through the ImportProfile.
 */
package com.ralnoro.smu.webinfpltfm.schema.version_10_0;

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
 * The <code>WIPDbImporter</code> class overrides the base class <code>AbstractDbImporter</code> and imports
 * the content of database files into a WIP database which adheres to the version 10.0.0 database schema.
 *
 * <p>
 * See {@link com.ralnoro.smu.webinfpltfm.wip.AbstractDbImporter}
 * </p>
 *
 */
public class WIPDbImporter extends AbstractDbImporter
{
    /**
	 * Apache log4j logger
	 */
	private static final Logger LOGGER = Logger.getLogger(WIPDbImporter.class);

    /**
     * SAS Authorization tables
     */
    private static final String[] SAS_AUTHORIZATION_TABLES = {"acl_class", "acl_entry", "acl_object_identity", "acl_sid", "SAS_AUTHORITIES", "SAS_AUTHORITY_ASSIGN", "SAS_GRANTED_AUTHS"};

    /**
     * The table profiles read from the migration profile configuration file, ordered by the table topology.
     *
     * see {@link com.ralnoro.smu.webinfpltfm.TableProfile} for a description of the topology for this list of tables
     */
    static final List<TableProfile> TABLES = new ArrayList<TableProfile>(150);

    /**
     * Static initializer
     *
     * Called when this class is loaded.
     *
     * Constructs and validates the table profiles.
     * XML is validated in the file.
     *
     */
    static
    {
        // The migration profile is loaded once per class load; every instance starts from copies of
        // the profiles in the resulting TABLES list.
        final String migrationProfileConfiguration = "/com/ralnoro/smu/webinfpltfm/schema/version_10_0/migration_profile.xml";

        // The leading slash makes getResource resolve the path from the class path root rather
        // than relative to this class's package.
        final URL configFileURL = WIPDbImporter.class.getResource(migrationProfileConfiguration);

        // A missing resource is fatal. An exception thrown from a static initializer surfaces as
        // ExceptionInInitializerError, and the class cannot be used afterwards in this class
        // loader.
        if (null == configFileURL)
        {
            final String errorMsg = "Unable to get the migration profile configuration resource " + migrationProfileConfiguration + " from the class path.";
            LOGGER.error(errorMsg);
            throw new IllegalStateException(errorMsg);
        }

        try
        {
            // Entity resolution, error reporting to this class's logger, namespace awareness and
            // validation are all configured on the parser before setTableProfiles reads the URL.
            final MigrationProfileParserInterface parser = new MigrationProfileParser();
            parser.setEntityResolver(new SchemaMetaInfEntityResolver());
            parser.setErrorHandler(new SchemaErrorHandler(LOGGER));
            parser.setIsNameSpaceAware(true);
            parser.setIsValidatingParser(true);

            final List<TableProfile> tableProfiles = parser.setTableProfiles(configFileURL);

            // The topology is built from every parsed profile and validated before anything is
            // added to TABLES, so a failed parse or validation leaves TABLES empty rather than
            // partly filled.
            final Topology topology = new Topology(tableProfiles);
            final List<TableProfile> tableProfileTopology = topology.getNodes();

            topology.validate(tableProfileTopology);

            // TABLES is filled only here; the per-instance copies made by the constructor and the
            // scan in getIdentityTables both read from it.
            TABLES.addAll(tableProfileTopology);
        }
        catch (final ConfigurationException e)
        {

            // We can't recover from this problem

            final String msg = "Unable to parse the table profiles obtained from class path resource " + migrationProfileConfiguration;
            LOGGER.error(msg, e);
            // The cause is kept on the exception so the parser's ConfigurationException detail
            // reaches whoever sees the class initialization failure.
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * Holds the table profiles that represent the metadata content for the version 10.0 schema
     * this tool can import/export metadata from/to.
     *
     * Do not try to reference by index the TableProfile object in this list
     */
    private final List<TableProfile> _tableProfiles;

    public WIPDbImporter()
    {
        super();

        // A per-instance copy of the list and of its TableProfile elements, so that
        // discardTableProfiles and the import can remove entries and uses/usedBy links without
        // changing the static TABLES list or the profiles of any other instance.
        _tableProfiles = new ArrayList<TableProfile>(TABLES.size());
        // With N profiles in TABLES, the list is sized to N up front, and each element is copied
        // with the TableProfile copy constructor.
        for (final TableProfile tableProfile : TABLES)
        {
            _tableProfiles.add(new TableProfile(tableProfile));
        }

        // Export files at file format versions 1.0.0, 2.0.0 and 3.0.0 are accepted.
        setSupportedDbFileVersions(Arrays.asList(new UsageVersion[]{DbFileVersions.VERSION_1_0_0, DbFileVersions.VERSION_2_0_0, DbFileVersions.VERSION_3_0_0}));

        // Ten schema versions, 1.0.0 through 10.0.0, are registered as supported;
        // getTableImporters branches on the source version within this range.
        setSupportedDbSchemaVersions(Arrays.asList(new UsageVersion[]{WIPDbSchemaVersions.VERSION_1_0_0, WIPDbSchemaVersions.VERSION_2_0_0, WIPDbSchemaVersions.VERSION_3_0_0, WIPDbSchemaVersions.VERSION_4_0_0, WIPDbSchemaVersions.VERSION_5_0_0, WIPDbSchemaVersions.VERSION_6_0_0, WIPDbSchemaVersions.VERSION_7_0_0, WIPDbSchemaVersions.VERSION_8_0_0, WIPDbSchemaVersions.VERSION_9_0_0, WIPDbSchemaVersions.VERSION_10_0_0}));

        // getTableProfiles returns the instance's _tableProfiles list itself, not a copy.
        setTables(getTableProfiles());

        final Map<String, PrePostCommandsInterface> prePostCommandsMap = new HashMap<String, PrePostCommandsInterface>(5);

        for (final TableProfile tableProfile : getImportTables())
        {
            final PrePostCommandsInterface prePostCommands = tableProfile.getPrePostCommands();

            if (null != prePostCommands)
            {
                // Only profiles that carry pre/post commands get an entry. Keys are upper-cased
                // with Locale.US so they do not depend on the default locale; for example
                // sas_audit becomes SAS_AUDIT.
                prePostCommandsMap.put(tableProfile.getName().toUpperCase(Locale.US), prePostCommands);
            }
        }

        // An empty map is passed when no import table has pre/post commands.
        setPrePostCommands(prePostCommandsMap);
    }

    /**
     * Return the table importers, keyed by upper case table name, that process the contents of an
     * export file and insert rows into the wip database.
     *
     * @param importProfile
     *            an instance of this class contains information from the GUI and content types from a file
     * @return a Map of <code>TableImporterInterface</code> instances keyed by table name
     *
     * @throws DbException
     */
    @Override
	protected Map<String, TableImporterInterface> getTableImporters(final ImportProfile importProfile) throws DbException
    {
        // Pruning runs before any importer is built and before the profiles are handed to
        // importProfile at the end. It reads the schema versions from getImportProfile(), the
        // profile the base class holds, not from this method's argument.
        discardTableProfiles();

        final Map<String, TableImporterInterface> tableImporters = new HashMap<String, TableImporterInterface>(6);

        // Identity tables come from the static TABLES list, so they include every profile with an
        // identity column, whether or not discardTableProfiles just removed it from this
        // instance's list.
        importProfile.setIdentityTables(getIdentityTables());

        // The branches below compare this version with fixed thresholds. A 5.0 source matches the
        // under-6.0 and under-10.0 branches but not under-4.0. A 7.0 source takes the 6.0-to-8.0
        // branch and the under-10.0 branch.
        final UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();

		// This one helper object is given to every workflow importer that takes a helper in this
		// call; each call creates a new helper object.
		WorkFlowKeyGenHelper sasWFHelper = new WorkFlowKeyGenHelper();

        // Source schemas older than 4.0 -- SAS_AUDIT and SAS_ACTION_EXECUTOR
        if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_4_0_0) < 0)
        {
            final TableImporterInterface auditTableImporter = new TableImporterSASAudit();
			auditTableImporter.setImportProfile(importProfile);
            // Both table names map to the same importer object.
            tableImporters.put("SAS_AUDIT", auditTableImporter);
            tableImporters.put("SAS_ACTION_EXECUTOR", auditTableImporter);
        }

        // Source schemas older than 6.0 -- SAS_JES_JOBS, SAS_JES_TASKS and the workflow tables
        if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_6_0_0) < 0)
        {
            // Sources older than 6.0 get importers for the job tables and the older workflow
            // layout. That layout includes tables such as SAS_WF_OPERAND_ATTRIBUTES and
            // SAS_WF_POLICY_ATTRIBUTES, which the 6.0-to-8.0 branch does not register.
            TableImporterInterface jesJobsTableImporter = new TableImporterSASJESJobs();
			jesJobsTableImporter.setImportProfile(importProfile);
			tableImporters.put("SAS_JES_JOBS", jesJobsTableImporter);

            TableImporterInterface jesTasksTableImporter = new TableImporterSASJESTasks();
			jesTasksTableImporter.setImportProfile(importProfile);
			tableImporters.put("SAS_JES_TASKS", jesTasksTableImporter);

            // Workflow importers that need the helper are declared with their concrete type so
            // setSASWFHelper can be called on them.
            TableImporterSASWFOperand tableImporterWFOperand = new TableImporterSASWFOperand();
            tableImporterWFOperand.setSASWFHelper(sasWFHelper);
            tableImporterWFOperand.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_OPERAND", tableImporterWFOperand);
            // SAS_WF_OPERAND and SAS_WF_OPERAND_ATTRIBUTES share one importer object.
            tableImporters.put("SAS_WF_OPERAND_ATTRIBUTES", tableImporterWFOperand);

            TableImporterSASWFOperandMetadata tableImporterWFOperandMetadata = new TableImporterSASWFOperandMetadata();
            tableImporterWFOperandMetadata.setSASWFHelper(sasWFHelper);
            tableImporterWFOperandMetadata.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_OPERAND_METADATA", tableImporterWFOperandMetadata);

            // The three QZ trigger and job-detail importers and the process-metadata importer are
            // typed as the interface and receive no helper.
            TableImporterInterface tableImporterWfQzFiredTriggers = new TableImporterSASWFQZFiredTriggers();
            tableImporterWfQzFiredTriggers.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_QZ_FIRED_TRIGGERS", tableImporterWfQzFiredTriggers);

            TableImporterInterface tableImporterWfQzJobDetails = new TableImporterSASWFQZJobDetails();
            tableImporterWfQzJobDetails.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_QZ_JOB_DETAILS", tableImporterWfQzJobDetails);

            TableImporterInterface tableImporterWfQzTriggers = new TableImporterSASWFQZTriggers();
            tableImporterWfQzTriggers.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_QZ_TRIGGERS", tableImporterWfQzTriggers);

            TableImporterSASWFConditionalChange tableImporterSASWFConditionalChange = new TableImporterSASWFConditionalChange();
            tableImporterSASWFConditionalChange.setSASWFHelper(sasWFHelper);
            tableImporterSASWFConditionalChange.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_CONDITIONAL_CHANGE", tableImporterSASWFConditionalChange);

            TableImporterSASWFProcess tableImporterSASWFProcess = new TableImporterSASWFProcess();
            tableImporterSASWFProcess.setSASWFHelper(sasWFHelper);
            tableImporterSASWFProcess.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_PROCESS", tableImporterSASWFProcess);

            TableImporterSASWFProcessAttr tableImporterSASWFProcessAttr = new TableImporterSASWFProcessAttr();
            tableImporterSASWFProcessAttr.setSASWFHelper(sasWFHelper);
            tableImporterSASWFProcessAttr.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_PROCESS_ATTR", tableImporterSASWFProcessAttr);

            TableImporterInterface tableImporterSASWFProcessMetadata = new TableImporterSASWFProcessMetadata();
			tableImporterSASWFProcessMetadata.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_PROCESS_METADATA", tableImporterSASWFProcessMetadata);

            TableImporterSASWFProcessACE tableImporterSASWFProcessACE = new TableImporterSASWFProcessACE();
            tableImporterSASWFProcessACE.setSASWFHelper(sasWFHelper);
            tableImporterSASWFProcessACE.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_PROCESS_ACE", tableImporterSASWFProcessACE);

        	TableImporterSASWFPolicyLpEventAttr tableImporterSASWFPolicyLpEventAttr = new TableImporterSASWFPolicyLpEventAttr();
            tableImporterSASWFPolicyLpEventAttr.setSASWFHelper(sasWFHelper);
            tableImporterSASWFPolicyLpEventAttr.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_POLICY_LP_EVENT_ATTR", tableImporterSASWFPolicyLpEventAttr);

        	TableImporterSASWFPolicyStrEventAttr tableImporterSASWFPolicyStrEventAttr = new TableImporterSASWFPolicyStrEventAttr();
            tableImporterSASWFPolicyStrEventAttr.setSASWFHelper(sasWFHelper);
            tableImporterSASWFPolicyStrEventAttr.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_POLICY_STR_EVENT_ATTR", tableImporterSASWFPolicyStrEventAttr);

            TableImporterSASWFPolicyAttributes tableImporterSASWFPolicyAttributes = new TableImporterSASWFPolicyAttributes();
			tableImporterSASWFPolicyAttributes.setSASWFHelper(sasWFHelper);
            tableImporterSASWFPolicyAttributes.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_POLICY_ATTRIBUTES", tableImporterSASWFPolicyAttributes);

            TableImporterSASWFPolicyMetadata tableImporterSASWFPolicyMetadata = new TableImporterSASWFPolicyMetadata();
            tableImporterSASWFPolicyMetadata.setSASWFHelper(sasWFHelper);
            tableImporterSASWFPolicyMetadata.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_POLICY_METADATA", tableImporterSASWFPolicyMetadata);

            TableImporterSASWFPolicy tableImporterSASWFPolicy = new TableImporterSASWFPolicy();
            tableImporterSASWFPolicy.setSASWFHelper(sasWFHelper);
            tableImporterSASWFPolicy.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_POLICY", tableImporterSASWFPolicy);

            TableImporterSASWFStatus tableImporterSASWFStatus = new TableImporterSASWFStatus();
            tableImporterSASWFStatus.setSASWFHelper(sasWFHelper);
            tableImporterSASWFStatus.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_STATUS", tableImporterSASWFStatus);

            TableImporterSASWFStatusAttributes tableImporterSASWFStatusAttributes = new TableImporterSASWFStatusAttributes();
            tableImporterSASWFStatusAttributes.setSASWFHelper(sasWFHelper);
            tableImporterSASWFStatusAttributes.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_STATUS_ATTRIBUTES", tableImporterSASWFStatusAttributes);

            TableImporterSASWFStatusMetadata tableImporterSASWFStatusMetadata = new TableImporterSASWFStatusMetadata();
            tableImporterSASWFStatusMetadata.setSASWFHelper(sasWFHelper);
            tableImporterSASWFStatusMetadata.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_STATUS_METADATA", tableImporterSASWFStatusMetadata);

            TableImporterSASWFTIMERSPEC tableImporterSASWFTimerSpec = new TableImporterSASWFTIMERSPEC();
            tableImporterSASWFTimerSpec.setSASWFHelper(sasWFHelper);
            tableImporterSASWFTimerSpec.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_TIMERSPEC", tableImporterSASWFTimerSpec);
        	// SAS_WF_TIMERSPEC, SAS_WF_EVENT, SAS_WF_TIMER_LP_EVENT_ATTR and
        	// SAS_WF_TIMER_STRING_EVENT_ATTR all map to this single importer.
        	tableImporters.put("SAS_WF_EVENT", tableImporterSASWFTimerSpec);
        	tableImporters.put("SAS_WF_TIMER_LP_EVENT_ATTR",  tableImporterSASWFTimerSpec);
        	tableImporters.put("SAS_WF_TIMER_STRING_EVENT_ATTR", tableImporterSASWFTimerSpec);
        }
        else if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_8_0_0) < 0)
        {
            // Sources from 6.0 up to but not including 8.0 take this branch; as an else, it never
            // runs with the pre-6.0 branch. It registers singular attribute tables such as
            // SAS_WF_PROCESS_ATTRIBUTE, plus SAS_WF_TAGS, instead of the plural or _ATTR tables
            // above. A source at 8.0 or later skips both workflow branches.
            TableImporterSASWFOperand tableImporterWFOperand = new TableImporterSASWFOperand();
            tableImporterWFOperand.setSASWFHelper(sasWFHelper);
            tableImporterWFOperand.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_OPERAND", tableImporterWFOperand);

            TableImporterSASWFConditionalChange tableImporterSASWFConditionalChange = new TableImporterSASWFConditionalChange();
            tableImporterSASWFConditionalChange.setSASWFHelper(sasWFHelper);
            tableImporterSASWFConditionalChange.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_CONDITIONAL_CHANGE", tableImporterSASWFConditionalChange);

            TableImporterSASWFProcess tableImporterSASWFProcess = new TableImporterSASWFProcess();
            tableImporterSASWFProcess.setSASWFHelper(sasWFHelper);
            tableImporterSASWFProcess.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_PROCESS", tableImporterSASWFProcess);

            TableImporterSASWFPolicy tableImporterSASWFPolicy = new TableImporterSASWFPolicy();
            tableImporterSASWFPolicy.setSASWFHelper(sasWFHelper);
            tableImporterSASWFPolicy.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_POLICY", tableImporterSASWFPolicy);

            TableImporterSASWFStatus tableImporterSASWFStatus = new TableImporterSASWFStatus();
            tableImporterSASWFStatus.setSASWFHelper(sasWFHelper);
            tableImporterSASWFStatus.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_STATUS", tableImporterSASWFStatus);

            TableImporterSASWFTIMERSPEC tableImporterSASWFTimerSpec = new TableImporterSASWFTIMERSPEC();
            tableImporterSASWFTimerSpec.setSASWFHelper(sasWFHelper);
            tableImporterSASWFTimerSpec.setImportProfile(importProfile);
			tableImporters.put("SAS_WF_TIMERSPEC", tableImporterSASWFTimerSpec);

            TableImporterSASWFProcessACE tableImporterSASWFProcessACE = new TableImporterSASWFProcessACE();
            tableImporterSASWFProcessACE.setSASWFHelper(sasWFHelper);
            tableImporterSASWFProcessACE.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_PROCESS_ACE", tableImporterSASWFProcessACE);

            TableImporterSASWFProcessAttribute tableImporterSASWFProcessAttribute = new TableImporterSASWFProcessAttribute();
            tableImporterSASWFProcessAttribute.setSASWFHelper(sasWFHelper);
            tableImporterSASWFProcessAttribute.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_PROCESS_ATTRIBUTE", tableImporterSASWFProcessAttribute);

            TableImporterSASWFPolicyAttribute tableImporterSASWFPolicyAttribute = new TableImporterSASWFPolicyAttribute();
            tableImporterSASWFPolicyAttribute.setSASWFHelper(sasWFHelper);
            tableImporterSASWFPolicyAttribute.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_POLICY_ATTRIBUTE", tableImporterSASWFPolicyAttribute);

            TableImporterSASWFStatusAttribute tableImporterSASWFStatusAttribute = new TableImporterSASWFStatusAttribute();
            tableImporterSASWFStatusAttribute.setSASWFHelper(sasWFHelper);
            tableImporterSASWFStatusAttribute.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_STATUS_ATTRIBUTE", tableImporterSASWFStatusAttribute);

            TableImporterSASWFOperandAttribute tableImporterSASWFOperandAttribute = new TableImporterSASWFOperandAttribute();
            tableImporterSASWFOperandAttribute.setSASWFHelper(sasWFHelper);
            tableImporterSASWFOperandAttribute.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_OPERAND_ATTRIBUTE", tableImporterSASWFOperandAttribute);

            TableImporterSASWFTimerspecAttribute tableImporterSASWFTimerspecAttribute = new TableImporterSASWFTimerspecAttribute();
            tableImporterSASWFTimerspecAttribute.setSASWFHelper(sasWFHelper);
            tableImporterSASWFTimerspecAttribute.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_TIMERSPEC_ATTRIBUTE", tableImporterSASWFTimerspecAttribute);

            TableImporterSASWFTags tableImporterSASWFTags = new TableImporterSASWFTags();
            tableImporterSASWFTags.setSASWFHelper(sasWFHelper);
            tableImporterSASWFTags.setImportProfile(importProfile);
        	tableImporters.put("SAS_WF_TAGS", tableImporterSASWFTags);
		}

        // Sources below 10.0 get this package's SAS_ATTACHMENT and SAS_COMMENT importers. A 10.0
        // source gets none for these tables unless the vendor in the profile's DbConfig is Oracle.
        if (sourceSchemaVersion.compareTo(WIPDbSchemaVersions.VERSION_10_0_0) < 0)
        {
        	// Source schemas older than 10.0 -- SAS_ATTACHMENT and SAS_COMMENT
            TableImporterInterface tableImporterSASAttachment = new TableImporterSASAttachment();
            tableImporterSASAttachment.setImportProfile(importProfile);
        	tableImporters.put("SAS_ATTACHMENT", tableImporterSASAttachment);

            TableImporterInterface tableImporterSASComment = new TableImporterSASComment();
            tableImporterSASComment.setImportProfile(importProfile);
        	tableImporters.put("SAS_COMMENT", tableImporterSASComment);
		}
        else if (DbVendor.ORACLE == importProfile.getDbConfig().getDatabaseVendor())
        {
        	// Oracle targets use the version 6.0 SAS_COMMENT importer
            TableImporterInterface  tableImporterSASComment = new com.ralnoro.smu.webinfpltfm.schema.version_6_0.TableImporterSASComment();
			tableImporterSASComment.setImportProfile(importProfile);
        	tableImporters.put("SAS_COMMENT",  tableImporterSASComment);
		}

        //registering importers for following authorization entities
        TableImporterInterface tableImporterSASAuthorities = new TableImporterSASAuthorization();
        // A single authorization importer object serves all seven authorization tables, for every
        // source version.
        tableImporterSASAuthorities.setImportProfile(importProfile);

        for (String tableName : SAS_AUTHORIZATION_TABLES)
        {
            // Names such as acl_class become ACL_CLASS with Locale.US, matching the upper-case
            // keys used elsewhere in this map.
            tableImporters.put(tableName.toUpperCase(Locale.US), tableImporterSASAuthorities);
        }

        // The SAS_REL_TYPE and SAS_KEYGEN importers are registered regardless of source version or
        // vendor.
        TableImporterInterface tableImporterSASRelType = new TableImporterSASRelType();
        tableImporterSASRelType.setImportProfile(importProfile);
        tableImporters.put("SAS_REL_TYPE", tableImporterSASRelType);

        // Table importer for key generation
        TableImporterInterface tableImporterSASKeyGen = new TableImporterSASKeyGen();
        tableImporterSASKeyGen.setImportProfile(importProfile);
        tableImporters.put("SAS_KEYGEN", tableImporterSASKeyGen);

        // The pruned per-instance list is passed on; it is the same list object this instance
        // holds.
        importProfile.setTableProfiles(getTableProfiles());

        return tableImporters;
    }

    /**
     * Get the tables that have identity (auto increment) columns.
     *
     * @return a Map containing the table profile keyed by name for identity tables
     * @throws DbException
     */
    private Map<String, TableProfile> getIdentityTables() throws DbException
    {
        // Every profile in the static TABLES list is scanned, not the pruned per-instance copy.
        // Each profile with an identity column is keyed by its upper-case name.
        final Map<String, TableProfile> identityTables = new HashMap<String, TableProfile>(TABLES.size());
        for (final Iterator<TableProfile> itr = TABLES.iterator(); itr.hasNext();)
        {
            final TableProfile tableProfile = itr.next();

            if (tableProfile.hasIdentityColumn())
            {
                identityTables.put(tableProfile.getName().toUpperCase(Locale.US), tableProfile);
            }
        }

        // The map is empty when no profile has an identity column.
        return identityTables;
    }

    /**
     * Return the list of <code>TableProfile</code> objects representing the tables
     *
     * @return List of SMU table profiles
     */
    public final List<TableProfile> getTableProfiles()
    {
        // The live list is returned, so callers see removals made by discardTableProfiles and can
        // change the list themselves.
        return _tableProfiles;
    }

    /**
     * Discard the table profiles that are defined in neither the source nor the target schema.
     *
     * Called by the getTableImporters method
     *
     * @return the discarded table profiles
     */
    private Set<TableProfile> discardTableProfiles()
    {
        // The debug flag is read once so the message string is built only when debug logging is
        // on.
        final boolean isDebugLogEnabled = LOGGER.isDebugEnabled();

        // The base class's import profile must already be set; a null here fails with
        // NullPointerException on the next line.
        final ImportProfile importProfile = getImportProfile();

        final UsageVersion srcSchemaVersion = importProfile.getSourceSchemaVersion();
        final UsageVersion targetSchemaVersion = importProfile.getTargetSchemaVersion();
        final Set<TableProfile> discardedTableProfiles = new HashSet<TableProfile>(_tableProfiles.size());

        // Removal goes through the iterator so the list can shrink during the loop without a
        // ConcurrentModificationException.
        for (Iterator<TableProfile> iter = _tableProfiles.iterator(); iter.hasNext();)
        {
            TableProfile tableProfile = iter.next();

            // isDefinedInSchemaVersion returns a Boolean that may be null; null counts as unknown
            // and never causes a discard.
            final Boolean isDefinedInSrcSchema = tableProfile.isDefinedInSchemaVersion(srcSchemaVersion);
            final Boolean isDefinedInTargetSchema = tableProfile.isDefinedInSchemaVersion(targetSchemaVersion);

            // A profile is dropped only when it is known to be absent from both versions. A table
            // defined only in 9.0 is dropped for a 6.0 source and an 8.0 target. It is kept for a
            // 9.0 source, a 9.0 target, or when either answer is null.
            if ((null != isDefinedInSrcSchema && !isDefinedInSrcSchema) && (null != isDefinedInTargetSchema && !isDefinedInTargetSchema))
            {
                if (isDebugLogEnabled)
                {
                    final String msg = "Skipping table[name=" + tableProfile.toString() + "] since it is not defined in the" +
                            " source database schema[version=" + srcSchemaVersion.toString() + " or the target database schema[version=" + targetSchemaVersion.toString() + ']';
                    LOGGER.debug(msg);
                }

                discardedTableProfiles.add(tableProfile);

                iter.remove();

                // Discarded profiles skip the link pruning below.
                continue;
            }

            // Remove tables from the list of tables that this tableProfile table uses
            // and tables from the list of depended tables for this table
            // that are not defined in the source schema since there is no data to load

            for (String usesTableName : tableProfile.getUses())
            {
                // A uses link survives only if getTable finds the referenced table by its
                // upper-case name and that table's schema versions include the source version. If
                // this table uses one defined in 8.0 to 10.0 and the source is 6.0, the link is
                // removed.
                final TableProfile usesTableProfile = getTable(usesTableName.toUpperCase());

                if (null != usesTableProfile && usesTableProfile.getSchemaVersions().contains(srcSchemaVersion))
                {
                    continue;
                }

                // This changes this instance's own copy of the TableProfile, not the static TABLES
                // element.
                tableProfile.removeUses(usesTableName);
            }

            for (String usedByTableName : tableProfile.getUsedBy())
            {
                // usedBy links, naming the tables that depend on this one, are pruned by the same
                // rule.
                final TableProfile usedByTableProfile = getTable(usedByTableName.toUpperCase());

                if (null != usedByTableProfile && usedByTableProfile.getSchemaVersions().contains(srcSchemaVersion))
                {
                    continue;
                }

                tableProfile.removeUsedBy(usedByTableName);
            }
        }

        // The set holds each removed profile once and is empty when nothing was dropped.
        return discardedTableProfiles;
    }
}

package com.ralnoro.smu.webinfpltfm.schema.version_8_0;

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
 * Importer for platform database schema version 8.0. It migrates data from source schemas 1.0.0
 * through 8.0.0 and database files 1.0.0 through 3.0.0, and picks table importers by the source
 * schema version.
 */
public class WIPDbImporter extends AbstractDbImporter {
   
  /** Logger for the class */
  private static final Logger LOGGER = Logger.getLogger(WIPDbImporter.class);
  
  /** Tables that uses SAS Authorization Table importer  */
  private static final String[] SAS_AUTHORIZATION_TABLES = 
    new String[] { "acl_class", "acl_entry", "acl_object_identity", "acl_sid", "SAS_AUTHORITIES", 
                   "SAS_AUTHORITY_ASSIGN", "SAS_GRANTED_AUTHS" };
  
  /** list of tables defined for the platform */
  static final List<TableProfile> TABLES = new ArrayList<TableProfile>( 150 );
  
  static {
    final String migrationProfileConfiguration = "/com/ralnoro/smu/webinfpltfm/schema/version_8_0/migration_profile.xml";
    // This runs during class loading. An IllegalStateException thrown here makes the class fail to
    // initialise, so no importer can be built until the resource is fixed.
    URL configFileURL = WIPDbImporter.class.getResource(migrationProfileConfiguration);
    
    // Ensure the class path resource exists
    if (null == configFileURL) {
      String errorMsg = "Unable to get the migration profile configuration resource " + migrationProfileConfiguration + " from the class path.";
      LOGGER.error(errorMsg);
      throw new IllegalStateException(errorMsg);
    }
    
    
    try {
      MigrationProfileParserInterface parser = new MigrationProfileParser();
      parser.setEntityResolver(new SchemaMetaInfEntityResolver());
      parser.setErrorHandler(new SchemaErrorHandler(LOGGER));
      parser.setIsNameSpaceAware( true );
      parser.setIsValidatingParser( true );
      final List<TableProfile> tableProfiles = parser.setTableProfiles( configFileURL );
      
      // The order of TABLES is the order returned by the topology. Code that walks TABLES or
      // copies it depends on that order.
      final Topology topology = new Topology(tableProfiles);
      final List<TableProfile> tableProfileTopology = topology.getNodes(); 
      
      /*
       * Ensure relationships are valid
       */
      topology.validate(tableProfileTopology);
      
      /*
       * add the table profiles in topological order
       */
      TABLES.addAll(tableProfileTopology);
    }
    catch (ConfigurationException e) {
      final String msg = "Unable to parse the table profiles obtained from class path resource " + migrationProfileConfiguration;
      LOGGER.error(msg, e);
      // This is raised from the static block, so a bad profile file stops the class from loading
      // at all.
      throw new IllegalStateException(msg, e);
    }
  }

  /** list of table profiles used to migrate data for the current database schema */
  private final List<TableProfile> _tableProfiles;
  
  /**
   * Default constructor
   */
  public WIPDbImporter() {
    
    // This is a new list of copies of the TableProfile objects, so discardTableProfiles and the
    // import can remove entries and uses/usedBy links without touching the static TABLES.
    _tableProfiles = new ArrayList<TableProfile>( TABLES.size() );
    for (TableProfile tableProfile : TABLES) {
      _tableProfiles.add( new TableProfile( tableProfile ) );
    }
     
    // Set supported database file versions
    setSupportedDbFileVersions( Arrays.asList( new UsageVersion[] {
        DbFileVersions.VERSION_1_0_0,
        DbFileVersions.VERSION_2_0_0,
        DbFileVersions.VERSION_3_0_0
      } ) );

    // Set supported database schema versions
    setSupportedDbSchemaVersions( Arrays.asList( new UsageVersion[] {
        WIPDbSchemaVersions.VERSION_1_0_0,
        WIPDbSchemaVersions.VERSION_2_0_0,
        WIPDbSchemaVersions.VERSION_3_0_0,
        WIPDbSchemaVersions.VERSION_4_0_0,
        WIPDbSchemaVersions.VERSION_5_0_0,
        WIPDbSchemaVersions.VERSION_6_0_0,
        WIPDbSchemaVersions.VERSION_7_0_0,
        WIPDbSchemaVersions.VERSION_8_0_0
      } ) );

    /*
     * Initialize the tables.
     */
    setTables( getTableProfiles() );
    
    // Keys are upper-cased with Locale.US so that lookups do not depend on the default locale.
    // Only tables that define pre/post commands get an entry.
    Map<String, PrePostCommandsInterface> prePostCommandsMap = new HashMap<String, PrePostCommandsInterface>( 5 );
    for (TableProfile tableProfile : getImportTables()) {
      PrePostCommandsInterface prePostCommands = tableProfile.getPrePostCommands();
      if ( null != prePostCommands ) {
        prePostCommandsMap.put( tableProfile.getName().toUpperCase( Locale.US ), prePostCommands );
      }
    }
    // This must run after setTables, because getImportTables depends on the tables set just above.
    setPrePostCommands( prePostCommandsMap );
  }

  /**
   * 
   * @param importProfile the import profile
   * @return map of table importers used to transfer data for the configured
   *         database schema
   * @throws DbException
   */
  @Override
  protected Map<String, TableImporterInterface> getTableImporters( ImportProfile importProfile ) throws DbException {    
    
    // Set the profiles for the tables for the source schema and target schema versions
    discardTableProfiles();
    
    // Only the importers for the source database schema version are needed.
    Map<String, TableImporterInterface> tableImporters =
        new HashMap<String, TableImporterInterface>( 6 );
    
    // Add the identity tables
    importProfile.setIdentityTables( getIdentityTables() );
    
    
    // The branches below depend on the source version. Below 4.0.0 the audit importer is added,
    // and so is the below-6.0.0 set. Below 6.0.0 the first workflow set is used. From 6.0.0 up to
    // but not including 8.0.0 the second set is used. From 8.0.0 no workflow importers are added.
    // For example, source 3.0.0 gets the audit and first workflow sets, 5.0.0 gets only the first
    // workflow set, and 7.0.0 gets only the second.
    UsageVersion sourceSchemaVersion = importProfile.getSourceSchemaVersion();

    //Instantiate the SAS WF Helper class.
    WorkFlowKeyGenHelper sasWFHelper = new WorkFlowKeyGenHelper();
    
    
    //Add the logic to instantiate the table importers according to version.
    
    // Source schema older than version 4.0.0
    if ( sourceSchemaVersion.compareTo( WIPDbSchemaVersions.VERSION_4_0_0 ) < 0 ) {
      
      // Create table importer for SAS_AUDIT and SAS_ACTION_EXECUTOR
      TableImporterInterface tableImporter = new TableImporterSASAudit();
      tableImporter.setImportProfile( importProfile );
      // The same importer instance is registered under two table names, so state it keeps covers
      // both tables.
      tableImporters.put( "SAS_AUDIT", tableImporter );
      
      /*
       * The audit importer also handles the SAS_ACTION_EXECUTOR table.
      */
      tableImporters.put("SAS_ACTION_EXECUTOR", tableImporter );
    }
    
    
    // Source schema older than version 6.0.0
    if ( sourceSchemaVersion.compareTo( WIPDbSchemaVersions.VERSION_6_0_0 ) < 0 ) {
      TableImporterInterface tableImporterInterface = new TableImporterSASJESJobs();
      tableImporterInterface.setImportProfile( importProfile );
      tableImporters.put("SAS_JES_JOBS",tableImporterInterface);
  
      tableImporterInterface = new TableImporterSASJESTasks();
      tableImporterInterface.setImportProfile( importProfile );
      tableImporters.put("SAS_JES_TASKS",tableImporterInterface);
      
      /* Add Workflow Operand Importer*/
      TableImporterSASWFOperand tableImporterWFOperand = new TableImporterSASWFOperand();
      tableImporterWFOperand.setSASWFHelper(sasWFHelper);
      tableImporterWFOperand.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_OPERAND",tableImporterWFOperand);
      // One operand importer serves both the operand table and its attributes table.
      tableImporters.put("SAS_WF_OPERAND_ATTRIBUTES", tableImporterWFOperand);
      /* Add Workflow Operand Metadata Importer*/
      TableImporterSASWFOperandMetadata tableImporterWFOperandMetadata = new TableImporterSASWFOperandMetadata();
      tableImporterWFOperandMetadata.setSASWFHelper(sasWFHelper);
      tableImporterWFOperandMetadata.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_OPERAND_METADATA",tableImporterWFOperandMetadata);
      
      /* Add Workflow QZ Fired Triggers Importer */
      tableImporterInterface = new TableImporterSASWFQZFiredTriggers();
      tableImporterInterface.setImportProfile( importProfile );
      tableImporters.put("SAS_WF_QZ_FIRED_TRIGGERS", tableImporterInterface);
      
      /* Add Workflow QZ Job Details Importer */
      tableImporterInterface = new TableImporterSASWFQZJobDetails();
      tableImporterInterface.setImportProfile( importProfile );
      tableImporters.put("SAS_WF_QZ_JOB_DETAILS", tableImporterInterface);
      
      /* Add Workflow QZ Triggers Importer */
      tableImporterInterface = new TableImporterSASWFQZTriggers();
      tableImporterInterface.setImportProfile( importProfile );
      tableImporters.put("SAS_WF_QZ_TRIGGERS", tableImporterInterface);
      
      /* Add Workflow TableImporter for SAS_WF_CONDITIONAL_CHANGE */
      TableImporterSASWFConditionalChange tableImporterSASWFConditionalChange = new TableImporterSASWFConditionalChange();
      tableImporterSASWFConditionalChange.setSASWFHelper(sasWFHelper);
      tableImporterSASWFConditionalChange.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_CONDITIONAL_CHANGE",tableImporterSASWFConditionalChange);

      /* Add Workflow TableImporter for SAS_WF_PROCESS */
      TableImporterSASWFProcess tableImporterSASWFProcess = new TableImporterSASWFProcess();
      tableImporterSASWFProcess.setSASWFHelper(sasWFHelper);
      tableImporterSASWFProcess.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_PROCESS",tableImporterSASWFProcess);

      /* Add Workflow TableImporter for SAS_WF_PROCESS_ATTR */
      TableImporterSASWFProcessAttr tableImporterSASWFProcessAttr = new TableImporterSASWFProcessAttr();
      tableImporterSASWFProcessAttr.setSASWFHelper(sasWFHelper);
      tableImporterSASWFProcessAttr.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_PROCESS_ATTR",tableImporterSASWFProcessAttr);

      /* Add Workflow Metadata Importer */
      TableImporterSASWFProcessMetadata tableImporterSASWFProcessMetadata = new TableImporterSASWFProcessMetadata();
      // This is the only workflow importer in this branch that is not given the shared helper.
      tableImporterSASWFProcessMetadata.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_PROCESS_METADATA",tableImporterSASWFProcessMetadata);
      
      /* Add Workflow TableImporter for the SAS_WF_PROCESS_ACE */
      TableImporterSASWFProcessACE tableImporterSASWFProcessACE = new TableImporterSASWFProcessACE();
      tableImporterSASWFProcessACE.setSASWFHelper(sasWFHelper);
      tableImporterSASWFProcessACE.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_PROCESS_ACE",tableImporterSASWFProcessACE);

      /* Add Workflow TableImporter for the SAS_WF_POLICY_LP_EVENT_ATTR */
      TableImporterSASWFPolicyLpEventAttr tableImporterSASWFPolicyLpEventAttr = new TableImporterSASWFPolicyLpEventAttr();
      tableImporterSASWFPolicyLpEventAttr.setSASWFHelper(sasWFHelper);
      tableImporterSASWFPolicyLpEventAttr.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_POLICY_LP_EVENT_ATTR", tableImporterSASWFPolicyLpEventAttr);

      /* Add Workflow TableImporter for the SAS_WF_POLICY_STR_EVENT_ATTR */
      TableImporterSASWFPolicyStrEventAttr tableImporterSASWFPolicyStrEventAttr = new TableImporterSASWFPolicyStrEventAttr();
      tableImporterSASWFPolicyStrEventAttr.setSASWFHelper(sasWFHelper);
      tableImporterSASWFPolicyStrEventAttr.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_POLICY_STR_EVENT_ATTR", tableImporterSASWFPolicyStrEventAttr);

      /****** Add Workflow TableImporter for the SAS_WF_POLICY_ATTRIBUTES *****/
      TableImporterSASWFPolicyAttributes tableImporterSASWFPolicyAttributes = new TableImporterSASWFPolicyAttributes();
      tableImporterSASWFPolicyAttributes.setSASWFHelper(sasWFHelper);
      tableImporterSASWFPolicyAttributes.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_POLICY_ATTRIBUTES", tableImporterSASWFPolicyAttributes);

      /****** Add Workflow TableImporter for the SAS_WF_POLICY_METADATA *****/
      TableImporterSASWFPolicyMetadata tableImporterSASWFPolicyMetadata = new TableImporterSASWFPolicyMetadata();
      tableImporterSASWFPolicyMetadata.setSASWFHelper(sasWFHelper);
      tableImporterSASWFPolicyMetadata.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_POLICY_METADATA", tableImporterSASWFPolicyMetadata);

      /****** Add Workflow TableImporter for the SAS_WF_POLICY *****/
      TableImporterSASWFPolicy tableImporterSASWFPolicy = new TableImporterSASWFPolicy();
      tableImporterSASWFPolicy.setSASWFHelper(sasWFHelper);
      tableImporterSASWFPolicy.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_POLICY", tableImporterSASWFPolicy);

      /****** Add Workflow TableImporter for the SAS_WF_STATUS *****/
      TableImporterSASWFStatus tableImporterSASWFStatus = new TableImporterSASWFStatus();
      tableImporterSASWFStatus.setSASWFHelper(sasWFHelper);
      tableImporterSASWFStatus.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_STATUS", tableImporterSASWFStatus);

      /****** Add Workflow TableImporter for the SAS_WF_STATUS_ATTRIBUTES *****/
      TableImporterSASWFStatusAttributes tableImporterSASWFStatusAttributes = new TableImporterSASWFStatusAttributes();
      tableImporterSASWFStatusAttributes.setSASWFHelper(sasWFHelper);
      tableImporterSASWFStatusAttributes.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_STATUS_ATTRIBUTES", tableImporterSASWFStatusAttributes);

      /****** Add Workflow TableImporter for the SAS_WF_STATUS_METADATA *****/
      TableImporterSASWFStatusMetadata tableImporterSASWFStatusMetadata = new TableImporterSASWFStatusMetadata();
      tableImporterSASWFStatusMetadata.setSASWFHelper(sasWFHelper);
      tableImporterSASWFStatusMetadata.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_STATUS_METADATA", tableImporterSASWFStatusMetadata);

      /****** Add Workflow TableImporter for the SAS_WF_TIMERSPEC *****/
      TableImporterSASWFTIMERSPEC tableImporterSASWFTimerSpec = new TableImporterSASWFTIMERSPEC();
      tableImporterSASWFTimerSpec.setSASWFHelper(sasWFHelper);
      tableImporterSASWFTimerSpec.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_TIMERSPEC", tableImporterSASWFTimerSpec);
      /* Add the above importer for SAS_WF_EVENT as well */
      tableImporters.put("SAS_WF_EVENT", tableImporterSASWFTimerSpec);
      /* Add the above importer for SAS_WF_TIMER_LP_EVENT_ATTR, SAS_WF_TIMER_STRING_EVENT_ATTR */
      tableImporters.put("SAS_WF_TIMER_LP_EVENT_ATTR", tableImporterSASWFTimerSpec);
      tableImporters.put("SAS_WF_TIMER_STRING_EVENT_ATTR", tableImporterSASWFTimerSpec);
      
  
    } // Source schema from version 6.0.0 up to, but not including, version 8.0.0
    else if ( sourceSchemaVersion.compareTo( WIPDbSchemaVersions.VERSION_8_0_0 ) < 0 ) {

      /* Add Workflow Operand Importer*/
      TableImporterSASWFOperand tableImporterWFOperand = new TableImporterSASWFOperand();
      tableImporterWFOperand.setSASWFHelper(sasWFHelper);
      tableImporterWFOperand.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_OPERAND",tableImporterWFOperand);

      /* Add Workflow TableImporter for SAS_WF_CONDITIONAL_CHANGE */
      TableImporterSASWFConditionalChange tableImporterSASWFConditionalChange = new TableImporterSASWFConditionalChange();
      tableImporterSASWFConditionalChange.setSASWFHelper(sasWFHelper);
      tableImporterSASWFConditionalChange.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_CONDITIONAL_CHANGE",tableImporterSASWFConditionalChange);

      /* Add Workflow TableImporter for SAS_WF_PROCESS */
      TableImporterSASWFProcess tableImporterSASWFProcess = new TableImporterSASWFProcess();
      tableImporterSASWFProcess.setSASWFHelper(sasWFHelper);
      tableImporterSASWFProcess.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_PROCESS",tableImporterSASWFProcess);

      /****** Add Workflow TableImporter for the SAS_WF_POLICY *****/
      TableImporterSASWFPolicy tableImporterSASWFPolicy = new TableImporterSASWFPolicy();
      tableImporterSASWFPolicy.setSASWFHelper(sasWFHelper);
      tableImporterSASWFPolicy.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_POLICY", tableImporterSASWFPolicy);

      /****** Add Workflow TableImporter for the SAS_WF_STATUS *****/
      TableImporterSASWFStatus tableImporterSASWFStatus = new TableImporterSASWFStatus();
      tableImporterSASWFStatus.setSASWFHelper(sasWFHelper);
      tableImporterSASWFStatus.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_STATUS", tableImporterSASWFStatus);

      /****** Add Workflow TableImporter for the SAS_WF_TIMERSPEC *****/
      TableImporterSASWFTIMERSPEC tableImporterSASWFTimerSpec = new TableImporterSASWFTIMERSPEC();
      tableImporterSASWFTimerSpec.setSASWFHelper(sasWFHelper);
      tableImporterSASWFTimerSpec.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_TIMERSPEC", tableImporterSASWFTimerSpec);


      /* Add Workflow TableImporter for the SAS_WF_PROCESS_ACE */
      TableImporterSASWFProcessACE tableImporterSASWFProcessACE = new TableImporterSASWFProcessACE();
      tableImporterSASWFProcessACE.setSASWFHelper(sasWFHelper);
      tableImporterSASWFProcessACE.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_PROCESS_ACE",tableImporterSASWFProcessACE);


      /* Add Workflow TableImporter for the SAS_WF_PROCESS_ATTRIBUTE */
      TableImporterSASWFProcessAttribute tableImporterSASWFProcessAttribute = new TableImporterSASWFProcessAttribute();
      tableImporterSASWFProcessAttribute.setSASWFHelper(sasWFHelper);
      tableImporterSASWFProcessAttribute.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_PROCESS_ATTRIBUTE",tableImporterSASWFProcessAttribute);


      /* Add Workflow TableImporter for the SAS_WF_POLICY_ATTRIBUTE */
      TableImporterSASWFPolicyAttribute tableImporterSASWFPolicyAttribute = new TableImporterSASWFPolicyAttribute();
      tableImporterSASWFPolicyAttribute.setSASWFHelper(sasWFHelper);
      tableImporterSASWFPolicyAttribute.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_POLICY_ATTRIBUTE",tableImporterSASWFPolicyAttribute);

      
      /* Add Workflow TableImporter for the SAS_WF_STATUS_ATTRIBUTE */
      TableImporterSASWFStatusAttribute tableImporterSASWFStatusAttribute = new TableImporterSASWFStatusAttribute();
      tableImporterSASWFStatusAttribute.setSASWFHelper(sasWFHelper);
      tableImporterSASWFStatusAttribute.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_STATUS_ATTRIBUTE",tableImporterSASWFStatusAttribute);


      /* Add Workflow TableImporter for the SAS_WF_OPERAND_ATTRIBUTE */
      TableImporterSASWFOperandAttribute tableImporterSASWFOperandAttribute = new TableImporterSASWFOperandAttribute();
      tableImporterSASWFOperandAttribute.setSASWFHelper(sasWFHelper);
      tableImporterSASWFOperandAttribute.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_OPERAND_ATTRIBUTE",tableImporterSASWFOperandAttribute);


      /* Add Workflow TableImporter for the SAS_WF_TIMERSPEC_ATTRIBUTE */
      TableImporterSASWFTimerspecAttribute tableImporterSASWFTimerspecAttribute = new TableImporterSASWFTimerspecAttribute();
      tableImporterSASWFTimerspecAttribute.setSASWFHelper(sasWFHelper);
      tableImporterSASWFTimerspecAttribute.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_TIMERSPEC_ATTRIBUTE",tableImporterSASWFTimerspecAttribute);

      /* Add Workflow TableImporter for SAS_WF_TAGS */
      TableImporterSASWFTags tableImporterSASWFTags = new TableImporterSASWFTags();
      tableImporterSASWFTags.setSASWFHelper(sasWFHelper);
      tableImporterSASWFTags.setImportProfile(importProfile);
      tableImporters.put("SAS_WF_TAGS", tableImporterSASWFTags);
      
    }
    
    
    
    // One authorization importer instance covers every name in SAS_AUTHORIZATION_TABLES. It is
    // added for every source version.
    TableImporterInterface tableImporter = new TableImporterSASAuthorization();
    tableImporter.setImportProfile( importProfile );
    for ( String tableName : SAS_AUTHORIZATION_TABLES ) {
      // The array mixes lower-case and upper-case names. Upper-casing here makes the keys match
      // the other upper-case map keys.
      tableImporters.put(tableName.toUpperCase( Locale.US ), tableImporter );
    }
    
    tableImporter = new TableImporterSASRelType();
    tableImporter.setImportProfile( importProfile );
    tableImporters.put( "SAS_REL_TYPE", tableImporter );

    // The table importer for the SAS_COMMENT table is only needed for Oracle.
    if (DbVendor.ORACLE == importProfile.getDbConfig().getDatabaseVendor()) {
      tableImporter = new TableImporterSASComment();
      tableImporter.setImportProfile(importProfile);
      tableImporters.put("SAS_COMMENT", tableImporter);
    }
    
    // A custom importer for the SAS_KEYGEN table.
    tableImporter = new TableImporterSASKeyGen();
    tableImporter.setImportProfile(importProfile);
    tableImporters.put("SAS_KEYGEN", tableImporter);
 
    
    // Set the table profiles for the source database version
    importProfile.setTableProfiles( getTableProfiles() );
    
    
    return tableImporters;
  }
  
  /**
   * @return map of identity tables and corresponding table profiles for the source database schema.
   * @throws DbException
   */
  private Map<String, TableProfile> getIdentityTables() throws DbException {
    // This scans the full static TABLES, not the filtered per-instance list. Identity tables
    // discarded for the current versions are still included.
    Map<String, TableProfile> identityTables = new HashMap<String, TableProfile>( TABLES.size() );
    for (TableProfile tableProfile : TABLES) {
      if (tableProfile.hasIdentityColumn()) {
        // Keys are upper-cased with Locale.US so they match the other table-name maps.
        identityTables.put( tableProfile.getName().toUpperCase( Locale.US ), tableProfile );
      } 
    }
    return identityTables;
  }
  

  /**
   * @return the tableProfiles
   */
  public final List<TableProfile> getTableProfiles() {
    // This returns the live list rather than a copy, so discardTableProfiles's removals are
    // visible to callers.
    return _tableProfiles;
  }
  
  /**
   * Discards table profiles that do not contain schema versions that match the
   * source and target schema versions.
   * 
   * @return set of discarded table profiles
   */
  private Set<TableProfile> discardTableProfiles() {
    
    // The debug flag is read once, before the loop, so the log message is only built when debug
    // logging is on.
    boolean isDebugLogEnabled = LOGGER.isDebugEnabled();
    ImportProfile importProfile = getImportProfile();
    UsageVersion srcSchemaVersion = importProfile.getSourceSchemaVersion();
    UsageVersion targetSchemaVersion = importProfile.getTargetSchemaVersion();
    
    
    // The set is sized for the worst case, where every profile is discarded.
    Set<TableProfile> discardedTableProfiles = new HashSet<TableProfile>( _tableProfiles.size() );
    
    Iterator<TableProfile> iter = _tableProfiles.iterator();
    while (iter.hasNext()) {
      
      TableProfile tableProfile = iter.next();
      // A null result means the profile says nothing about that version. Only an explicit false
      // for both the source and the target version causes the table to be discarded.
      Boolean isDefinedInSrcSchema = tableProfile.isDefinedInSchemaVersion( srcSchemaVersion );
      Boolean isDefinedInTargetSchema = tableProfile.isDefinedInSchemaVersion( targetSchemaVersion );
      
      // The table is not defined for the source schema version and target schema version
      if (null != isDefinedInSrcSchema && !isDefinedInSrcSchema.booleanValue( ) && 
          null != isDefinedInTargetSchema && !isDefinedInTargetSchema.booleanValue( ) ) {

        if (isDebugLogEnabled) {
          LOGGER.debug( "Skipping table[name=" + tableProfile.toString() + "] since it is not defined in the source database schema[version=" + 
              srcSchemaVersion.toString() + " or the target database schema[version=" + targetSchemaVersion.toString() + ']');
        }
        
        // Add to discarded tables
        discardedTableProfiles.add( tableProfile );
        
        // This removes the profile from this instance's list only, not from TABLES. A removed
        // profile stays gone for any later call on the same instance.
        iter.remove();
        
      } else {
        
        /*
         * Remove uses and usedBy entries for tables that are unknown or not
         * defined in the source schema version.
         */
        for ( String usesTableName : tableProfile.getUses() ) {
          
          // A uses entry is kept only if the referenced table is still in the list and belongs to
          // the source schema version. The target version does not count here. The profile objects
          // are this instance's copies, so this edit does not show up in TABLES.
          TableProfile usesTableProfile = getTable( usesTableName.toUpperCase() );
          
          if (null == usesTableProfile ||
              !usesTableProfile.getSchemaVersions().contains( srcSchemaVersion ) ) {
            tableProfile.removeUses( usesTableName );
          }
          
        }
        
        for ( String usedByTableName : tableProfile.getUsedBy() ) {
          
          // Same rule as for uses: a usedBy link is dropped when the other table is unknown or is
          // not in the source schema version.
          TableProfile usedByTableProfile = getTable( usedByTableName.toUpperCase() );
          
          if (null == usedByTableProfile ||
              !usedByTableProfile.getSchemaVersions().contains( srcSchemaVersion ) ) {
            tableProfile.removeUsedBy( usedByTableName );
          }
          
        }
      }
    }
    // The caller in getTableImporters ignores this result. The removal from _tableProfiles is what
    // takes effect.
    return discardedTableProfiles;
  }
}

/*
 * Defines the schema 2.0 database importer. At class load it parses the bundled migration profile
 * XML with a validating, namespace-aware parser, then passes the table profiles through Topology
 * and validates them. The result goes into one static list shared by all instances. The
 * constructor declares source schema versions 1.0.0 and 2.0.0 as supported, installs that list and
 * collects pre- and post-import commands by upper-case table name. getTableImporters adds custom
 * importers for CATEGORY, PROJECT_PROPERTY, CONCEPT and RULE only when the source version is older
 * than 2.0.0.
 */
package com.ralnoro.ta.txtansvc.schema.version_2_0;

import com.ralnoro.smu.webinfpltfm.ConfigurationException;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.TableProfile;
import com.ralnoro.smu.webinfpltfm.Topology;
import com.ralnoro.smu.webinfpltfm.schema.MigrationProfileParser;
import com.ralnoro.smu.webinfpltfm.schema.MigrationProfileParserInterface;
import com.ralnoro.smu.webinfpltfm.schema.PrePostCommandsInterface;
import com.ralnoro.smu.webinfpltfm.schema.SchemaErrorHandler;
import com.ralnoro.smu.webinfpltfm.schema.SchemaMetaInfEntityResolver;
import com.ralnoro.smu.webinfpltfm.wip.AbstractDbImporter;
import com.ralnoro.smu.webinfpltfm.wip.ImportProfile;
import com.ralnoro.smu.webinfpltfm.wip.TableImporterInterface;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.txtansvc.schema.TxtansvcDbSchemaVersions;
import com.ralnoro.util.UsageVersion;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TxtansvcDbImporter extends AbstractDbImporter {

	/**
	 * Filled once by the static initializer and never changed afterwards; every importer and
	 * import profile receives this same list.
	 */
	private static final List<TableProfile> tableProfiles = new ArrayList<TableProfile>();
	
	private static final Logger logger = Logger.getLogger(TxtansvcDbImporter.class);
	
	static {
		String migrationProfileXMLFile = "/com/ralnoro/ta/txtansvc/schema/version_2_0/migration_profile.xml";
		URL migrationProfileXMLFileUrl = TxtansvcDbImporter.class.getResource(migrationProfileXMLFile);
		
		// getResource returns null when the XML is not on the classpath.
		if (null == migrationProfileXMLFileUrl) {
			String errorMessage = ResourceBundle.getString("generic.loadMigrationProfile.error.fmt.txt", migrationProfileXMLFile);
			logger.log(Level.ERROR, errorMessage);
			throw new IllegalStateException(errorMessage);
		}
		
		try {
			MigrationProfileParserInterface migrationProfileParser = new MigrationProfileParser();
			migrationProfileParser.setEntityResolver(new SchemaMetaInfEntityResolver());
			migrationProfileParser.setErrorHandler(new SchemaErrorHandler(logger));
			migrationProfileParser.setIsNameSpaceAware(true);
			migrationProfileParser.setIsValidatingParser(true);
			
			List<TableProfile> parsedTableProfiles = migrationProfileParser.setTableProfiles(migrationProfileXMLFileUrl);
			
			// The profiles kept are the Topology's node list, and they are validated before being
			// stored.
			Topology topology = new Topology(parsedTableProfiles);
			List<TableProfile> topologyTableProfiles = topology.getNodes();
			topology.validate(topologyTableProfiles);
			
			tableProfiles.addAll(topologyTableProfiles);
		} catch (ConfigurationException configurationException) {
			String errorMessage = ResourceBundle.getString("generic.parseTablesMigration.error.fmt.txt", migrationProfileXMLFile);
			logger.log(Level.ERROR, errorMessage);
			throw new IllegalStateException(errorMessage);
		} 
	}

	public TxtansvcDbImporter() {
		List<UsageVersion> supportedDbSchemaVersions = new ArrayList<UsageVersion>(1);
		supportedDbSchemaVersions.add(TxtansvcDbSchemaVersions.VERSION_1_0_0);
		supportedDbSchemaVersions.add(TxtansvcDbSchemaVersions.VERSION_2_0_0);
		setSupportedDbSchemaVersions(supportedDbSchemaVersions);
		setTables(tableProfiles);
		
		// set preimport and postimport commands
		Map<String, PrePostCommandsInterface> prePostCommandsMap = new HashMap<String, PrePostCommandsInterface>();
		
		// Tables without pre- or post-import commands get no map entry; keys are upper-cased with
		// Locale.US so they don't depend on the default locale.
		for (TableProfile tableProfile : getImportTables()) {
			PrePostCommandsInterface prePostCommands = tableProfile.getPrePostCommands();
			
			if (null != prePostCommands) {
				prePostCommandsMap.put(tableProfile.getName().toUpperCase(Locale.US), prePostCommands);
			}
		}
		
		setPrePostCommands(prePostCommandsMap);
	}

	@Override
	protected Map<String, TableImporterInterface> getTableImporters(ImportProfile importProfile) throws DbException {
		Map<String, TableImporterInterface> tableImporters = new HashMap<String, TableImporterInterface>();
		
		// For a 1.0.0 source the four importers are returned. For 2.0.0 or later the map stays
		// empty.
		if (importProfile.getSourceSchemaVersion().compareTo(TxtansvcDbSchemaVersions.VERSION_2_0_0) < 0) {
			TableImporterInterface categoryTableImporter = new CategoryTableImporter();
			categoryTableImporter.setImportProfile(importProfile);
			tableImporters.put("CATEGORY", categoryTableImporter);
			
			TableImporterInterface projectPropertyImporter = new ProjectPropertyTableImporter();
			projectPropertyImporter.setImportProfile(importProfile);
			tableImporters.put("PROJECT_PROPERTY", projectPropertyImporter);
			
			TableImporterInterface conceptTableImporter = new ConceptTableImporter();
			conceptTableImporter.setImportProfile(importProfile);
			tableImporters.put("CONCEPT", conceptTableImporter);
			
			// Registered under RULE but writes into CATEGORY, as shown in RuleTableImporter.
			TableImporterInterface ruleTableImporter = new RuleTableImporter();
			ruleTableImporter.setImportProfile(importProfile);
			tableImporters.put(RuleTableImporter.RULE_TABLE_NAME, ruleTableImporter);
		}

		// The profile receives the shared table profiles whatever the source version is.
		importProfile.setTableProfiles(tableProfiles);
		return tableImporters;
	}
}

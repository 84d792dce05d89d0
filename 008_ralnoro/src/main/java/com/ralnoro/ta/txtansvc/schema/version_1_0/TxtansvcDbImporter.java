/*
 * Sets up a database importer that migrates from schema versions 1.0.0 and 2.0.0 and accepts
 * database file version 3.0.0. A static initializer reads migration_profile.xml from the classpath
 * with a validating, namespace-aware parser. It builds a Topology from the parsed table profiles,
 * validates that topology's nodes and keeps them in one static list. Each constructor call gives
 * that list to the base class and records each table's pre/post commands by upper-cased name. If
 * the profile is missing or cannot be parsed, class initialization fails, and the class cannot be
 * used.
 */
package com.ralnoro.ta.txtansvc.schema.version_1_0;

import com.ralnoro.smu.webinfpltfm.AbstractDbImporter;
import com.ralnoro.smu.webinfpltfm.ConfigurationException;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.DbFileVersions;
import com.ralnoro.smu.webinfpltfm.ImportProfile;
import com.ralnoro.smu.webinfpltfm.TableImporterInterface;
import com.ralnoro.smu.webinfpltfm.TableProfile;
import com.ralnoro.smu.webinfpltfm.Topology;
import com.ralnoro.smu.webinfpltfm.schema.MigrationProfileParser;
import com.ralnoro.smu.webinfpltfm.schema.MigrationProfileParserInterface;
import com.ralnoro.smu.webinfpltfm.schema.PrePostCommandsInterface;
import com.ralnoro.smu.webinfpltfm.schema.SchemaErrorHandler;
import com.ralnoro.smu.webinfpltfm.schema.SchemaMetaInfEntityResolver;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.txtansvc.schema.TxtansvcDbSchemaVersions;
import com.ralnoro.util.UsageVersion;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TxtansvcDbImporter extends AbstractDbImporter {
	private static final List<TableProfile> tableProfiles;
	static {
		// Static initializers run in the order they appear, so this list must exist before the
		// block below adds to it.
		tableProfiles = new ArrayList<TableProfile>();
	}
	private static final String migrationProfileXMLFile="/com/ralnoro/ta/txtansvc/schema/version_1_0/migration_profile.xml";
	private static final Logger logger = Logger.getLogger(TxtansvcDbImporter.class);

	static {
		final URL migrationProfileXMLFileUrl = TxtansvcDbImporter.class.getResource(migrationProfileXMLFile);
		// Throwing here aborts class initialization. The JVM reports it as
		// ExceptionInInitializerError, and later uses of the class fail as well.
		if (null == migrationProfileXMLFileUrl) {
			final String errorMessage = ResourceBundle.getString(
					"generic.loadMigrationProfile.error.fmt.txt",
					migrationProfileXMLFile
			);
			logger.log(Level.ERROR, errorMessage);
			throw new IllegalStateException(errorMessage);
		}
		try {
			MigrationProfileParserInterface migrationProfileParser = new MigrationProfileParser();
			migrationProfileParser.setEntityResolver(new SchemaMetaInfEntityResolver());
			migrationProfileParser.setErrorHandler(new SchemaErrorHandler(logger));
			migrationProfileParser.setIsNameSpaceAware(true);
			migrationProfileParser.setIsValidatingParser(true);
			// A ConfigurationException thrown anywhere in this block, during parsing or
			// validation, is turned into an IllegalStateException below.
			final List<TableProfile> parsedTableProfiles =
					migrationProfileParser.setTableProfiles(migrationProfileXMLFileUrl);
			final Topology topology = new Topology(parsedTableProfiles);
			final List<TableProfile> topologyTableProfiles = topology.getNodes();
			topology.validate(topologyTableProfiles);
			// Only the validated topology nodes are stored, and every instance shares them.
			tableProfiles.addAll(topologyTableProfiles);
		} catch (ConfigurationException e) {
			final String errorMessage = ResourceBundle.getString(
					"generic.parseTablesMigration.error.fmt.txt",
					migrationProfileXMLFile
			);
			logger.log(Level.ERROR, errorMessage);
			throw new IllegalStateException(errorMessage);
		}
	}

	public TxtansvcDbImporter() {
		// Initialize the list of supported db file versions
		List<UsageVersion> supportedDbFileVersions = new ArrayList<UsageVersion>(1);
		supportedDbFileVersions.add(DbFileVersions.VERSION_3_0_0);
		this.setSupportedDbFileVersions(supportedDbFileVersions);
		// Initialize the list of supported db schema versions
		List<UsageVersion> supportedDbSchemaVersions = new ArrayList<UsageVersion>(1);
		// These are the source schema versions this importer accepts.
		supportedDbSchemaVersions.add(TxtansvcDbSchemaVersions.VERSION_1_0_0);
		supportedDbSchemaVersions.add(TxtansvcDbSchemaVersions.VERSION_2_0_0);
		this.setSupportedDbSchemaVersions(supportedDbSchemaVersions);
		// Initialize the list of the imported tables.
		this.setTables(tableProfiles);
		// Initialize the list of pre post commands for each table that needs it
		// before or after import and add it to the database importer.
		Map<String, PrePostCommandsInterface> prePostCommandsMap = new HashMap<String, PrePostCommandsInterface>();
		// Only tables whose profile has pre/post commands get an entry. Keys are upper-cased with
		// Locale.US so the result does not depend on the default locale; for example, category is
		// stored as CATEGORY.
		for (TableProfile tableProfile : this.getImportTables()) {
			PrePostCommandsInterface prePostCommands = tableProfile.getPrePostCommands();
			if (null != prePostCommands) {
				prePostCommandsMap.put(tableProfile.getName().toUpperCase(Locale.US), prePostCommands);
			}
		}
		this.setPrePostCommands(prePostCommandsMap);
	}

	/**
	 * Collections.emptyMap() returns a shared immutable map, so callers cannot add entries to it.
	 */
	@Override
	protected Map<String, TableImporterInterface> getTableImporters(ImportProfile importProfile) throws DbException {
		// return an empty map since all tables are handled by the base or default table importer.
		return Collections.emptyMap();
	}

}

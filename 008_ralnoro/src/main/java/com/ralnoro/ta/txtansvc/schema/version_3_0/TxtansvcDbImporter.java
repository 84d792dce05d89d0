/*
 * Loads the version 3.0 migration profile XML from the classpath once, when the class is
 * initialized, parses it with a validating, namespace-aware parser, validates the result through
 * Topology and keeps the table profiles in a shared static list. Each instance accepts source
 * schemas 1.0.0, 2.0.0 and 3.0.0, registers those profiles and maps each table's pre/post commands
 * by upper-cased table name. getTableImporters adds four version 2.0 table importers only for
 * sources older than 2.0.0, and always attaches the same profile list to the import profile.
 */
package com.ralnoro.ta.txtansvc.schema.version_3_0;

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
import com.ralnoro.ta.txtansvc.schema.version_2_0.CategoryTableImporter;
import com.ralnoro.ta.txtansvc.schema.version_2_0.ConceptTableImporter;
import com.ralnoro.ta.txtansvc.schema.version_2_0.ProjectPropertyTableImporter;
import com.ralnoro.ta.txtansvc.schema.version_2_0.RuleTableImporter;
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
     * Filled once by the static initializer and then given as the same list object to every
     * instance and every ImportProfile, so a change made through any of them is seen by all.
     */
    private static final List<TableProfile> tableProfiles = new ArrayList<TableProfile>();
    private static final Logger logger = Logger.getLogger(TxtansvcDbImporter.class);
    static {
        final String migrationProfileXMLFile = "/com/ralnoro/ta/txtansvc/schema/version_3_0/migration_profile.xml" ;
        // A leading slash makes getResource resolve from the classpath root, not from this
        // package. A null result means the file is not packaged, and throwing from a static
        // initializer makes the first use of the class fail with ExceptionInInitializerError and
        // later uses fail with NoClassDefFoundError.
        final URL migrationProfileXMLFileUrl = TxtansvcDbImporter.class.getResource(migrationProfileXMLFile);
        if (null==migrationProfileXMLFileUrl) {
            final String errorMessage = ResourceBundle.getString("generic.loadMigrationProfile.error.fmt.txt", migrationProfileXMLFile);
            logger.log(Level.ERROR, errorMessage);
            throw new IllegalStateException(errorMessage);
        }

        try {
            final MigrationProfileParserInterface migrationProfileParser = new MigrationProfileParser();
            migrationProfileParser.setEntityResolver(new SchemaMetaInfEntityResolver());
            migrationProfileParser.setErrorHandler(new SchemaErrorHandler(logger));
            migrationProfileParser.setIsNameSpaceAware(true);
            migrationProfileParser.setIsValidatingParser(true);
            final List<TableProfile> parsedTableProfiles = migrationProfileParser.setTableProfiles(migrationProfileXMLFileUrl);
            final Topology topology = new Topology(parsedTableProfiles);
            final List<TableProfile> topologyTableProfiles = topology.getNodes();
            // Only ConfigurationException is caught below, so any other runtime failure from
            // parsing or validation escapes the initializer unchanged.
            topology.validate(topologyTableProfiles);
            tableProfiles.addAll(topologyTableProfiles);
        } catch (ConfigurationException e) {
            final String errorMessage = ResourceBundle.getString("generic.parseTablesMigration.error.fmt.txt", migrationProfileXMLFile);
            logger.log(Level.ERROR, errorMessage);
            throw new IllegalStateException(errorMessage);
        }
    }


    public TxtansvcDbImporter() {
        super();
        final List<UsageVersion> supportedDbSchemaVersions = new ArrayList<>(1);
        // getTableImporters below decides whether a source older than 2.0.0 needs extra importers.
        supportedDbSchemaVersions.add(TxtansvcDbSchemaVersions.VERSION_1_0_0) ;
        supportedDbSchemaVersions.add(TxtansvcDbSchemaVersions.VERSION_2_0_0) ;
        supportedDbSchemaVersions.add(TxtansvcDbSchemaVersions.VERSION_3_0_0) ;
        setSupportedDbSchemaVersions(supportedDbSchemaVersions);
        setTables(tableProfiles);

        final Map<String,PrePostCommandsInterface> prePostCommandsMap = new HashMap<String,PrePostCommandsInterface>();
        for(final TableProfile tableProfile : getImportTables()) {
            final PrePostCommandsInterface prePostCommands = tableProfile.getPrePostCommands() ;
            // Tables without pre/post commands get no map entry at all.
            if (null!=prePostCommands) {
                // map commands by table name
                prePostCommandsMap.put(tableProfile.getName().toUpperCase(Locale.US),prePostCommands) ;
            } // if (null!=prePostCommands)
        }
        setPrePostCommands(prePostCommandsMap);
    }
    protected Map<String,TableImporterInterface> getTableImporters(final ImportProfile importProfile) throws DbException {
        final Map<String,TableImporterInterface> tableImporters = new HashMap<String,TableImporterInterface>();

        // For versions below 2_0, additional table importers are required.
        if (importProfile.getSourceSchemaVersion().compareTo(TxtansvcDbSchemaVersions.VERSION_2_0_0)<0) {
            // For example, a 1.0.0 source compares below 2.0.0 and gets the CATEGORY,
            // PROJECT_PROPERTY, CONCEPT and RULE importers, each bound to this import profile. A
            // 2.0.0 or 3.0.0 source skips this block and gets an empty map.
            TableImporterInterface categoryTableImporter = new CategoryTableImporter();
            categoryTableImporter.setImportProfile(importProfile);
            tableImporters.put("CATEGORY", categoryTableImporter);
            TableImporterInterface projectPropertyImporter = new ProjectPropertyTableImporter();
            projectPropertyImporter.setImportProfile(importProfile);
            tableImporters.put("PROJECT_PROPERTY", projectPropertyImporter);
            TableImporterInterface conceptTableImporter = new ConceptTableImporter();
            conceptTableImporter.setImportProfile(importProfile);
            tableImporters.put("CONCEPT", conceptTableImporter);
            TableImporterInterface ruleTableImporter = new RuleTableImporter();
            ruleTableImporter.setImportProfile(importProfile);
            tableImporters.put("RULE", ruleTableImporter);
        } // if (importProfile.getSourceSchemaVersion().compareTo(TxtansvcDbSchemaVersions.VERSION_2_0_0)<0)

        // Runs for every source version, so the import profile receives the table profiles even
        // when the importer map is empty.
        importProfile.setTableProfiles(tableProfiles);
        return tableImporters;
    }

}

/*
 * Runs a command-line import of a database export file into a JDBC database. importDatabase parses
 * the options, opens a connection, checks that the file is a readable ZIP with a database.ser
 * entry, reads two serialized UsageVersion objects from that entry into an ImportProfile, and
 * passes the profile to an importer built by a factory class loaded by name. The profile helpers
 * read the export-file version first and the source schema version second, so the stream must be
 * positioned at the first of them. Failures are logged, given an exit code and rethrown, while
 * cleanup, usage help and an optional System.exit run in the finally block.
 */
package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.deployment.CLIOptionsConfig;
import com.ralnoro.services.util.UncaughtRuntimeExceptionHandler;
import com.ralnoro.util.UsageVersion;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * Responsible for creating a DbImporter for importing the database from a file.
 * The database importer factory implementation is loaded by its Java class name.
 * 
 * @see DbImporterFactoryInterface
 * @see DbImporterInterface
 */
public class DbImporterFactory extends DbConfig {

  
  /**
   * Builds a fresh profile from the next two objects on a plain ObjectInput, in the same order and
   * with the same null checks as the ObjectInputStream overload below.
   */
  @Deprecated
  public static ImportProfile newImportProfile(ObjectInput objectInput) throws DbException {
    if (null == objectInput) {
      throw new IllegalArgumentException("A object input stream must be specified"
        + " which contains the usage versions of the exported file and the database schema.");
    }
    /**
     * This should be the version of the database export file.
     */
    final UsageVersion exportFileVersion = readUsageVersionFromObjectInput(objectInput);
    // A serialized null comes back as null rather than as an exception, so it is turned into an
    // IllegalArgumentException here.
    if (null == exportFileVersion) {
      throw new IllegalArgumentException("Unable to determine version of the database export file.");
    }
    // The second object on the stream is the source schema version; swapping the read order would
    // store each version in the other's field.
    final UsageVersion fromVersion = readUsageVersionFromObjectInput(objectInput);
    if (null == fromVersion) {
      throw new IllegalArgumentException("Unable to determine schema version for database in file.");
    }
    final ImportProfile importProfile = new ImportProfile();
    importProfile.setDatabaseTableVersion(exportFileVersion);
    importProfile.setSourceSchemaVersion(fromVersion);
    return importProfile;
  }
  
  /**
   * Used by importDatabase. Reads two objects in order and returns a new profile with only the two
   * version fields set; the caller adds the database config, catalog and schema afterwards.
   */
  public static ImportProfile newImportProfile(ObjectInputStream objectInputStream) throws DbException {
    if (null == objectInputStream) {
      throw new IllegalArgumentException("A object input stream must be specified"
        + " which contains the usage versions of the exported file and the database schema.");
    }
    /**
     * This should be the version of the database export file.
     */
    final UsageVersion exportFileVersion = readUsageVersionFromObjectInputStream(objectInputStream);
    if (null == exportFileVersion) {
      throw new IllegalArgumentException("Unable to determine version of the database export file.");
    }
    final UsageVersion fromVersion = readUsageVersionFromObjectInputStream(objectInputStream);
    if (null == fromVersion) {
      throw new IllegalArgumentException("Unable to determine schema version for database in file.");
    }
    final ImportProfile importProfile = new ImportProfile();
    importProfile.setDatabaseTableVersion(exportFileVersion);
    importProfile.setSourceSchemaVersion(fromVersion);
    return importProfile;
  }

  /**
   * Fills an existing profile instead of creating one. Both versions are read before importProfile
   * is touched, so a null profile throws NullPointerException only after the stream has moved past
   * both objects.
   */
  public static void configureImportProfile(ImportProfile importProfile, ObjectInputStream objectInputStream) throws DbException {
    if (null == objectInputStream) {
      throw new IllegalArgumentException("A object input stream must be specified"
        + " which contains the usage versions of the exported file and the database schema.");
    }
    /**
     * This should be the version of the database export file.
     */
    final UsageVersion exportFileVersion = readUsageVersionFromObjectInputStream(objectInputStream);
    if (null == exportFileVersion) {
      throw new IllegalArgumentException("Unable to determine version of the database export file.");
    }
    final UsageVersion fromVersion = readUsageVersionFromObjectInputStream(objectInputStream);
    if (null == fromVersion) {
      throw new IllegalArgumentException("Unable to determine schema version for database in file.");
    }
    importProfile.setDatabaseTableVersion(exportFileVersion);
    importProfile.setSourceSchemaVersion(fromVersion);
  }

  /**
   * Reads one object and casts it; a null object is returned as null, and wrong-class,
   * unknown-class and IO failures are all wrapped in DbException.
   */
  @Deprecated
  public static UsageVersion readUsageVersionFromObjectInput(ObjectInput objectInput) throws DbException {
    UsageVersion usageVersion = null;
    try {
      // The cast is inside the try, so an object of another type becomes a DbException instead of
      // an unchecked ClassCastException.
      usageVersion = (UsageVersion)(objectInput.readObject());
    } catch (ClassCastException e) {
      throw new DbException("A " + UsageVersion.class.getName() + " was expected.", e);
    } catch (ClassNotFoundException e) {
      throw new DbException("A " + UsageVersion.class.getName() + " was expected.", e);
    } catch (IOException e) {
      throw new DbException("Error reading the usage version from the object input stream.", e);
    }
    return usageVersion;
  }
  
  /**
   * Same logic as the ObjectInput variant, for the ObjectInputStream type that importDatabase
   * opens on the ZIP entry.
   */
  public static UsageVersion readUsageVersionFromObjectInputStream(ObjectInputStream objectInputStream) throws DbException {
    UsageVersion usageVersion = null;
    try {
      usageVersion = (UsageVersion)(objectInputStream.readObject());
    } catch (ClassCastException e) {
      throw new DbException("A " + UsageVersion.class.getName() + " was expected.", e);
    } catch (ClassNotFoundException e) {
      throw new DbException("A " + UsageVersion.class.getName() + " was expected.", e);
    } catch (IOException e) {
      throw new DbException("Error reading the usage version from the object input stream.", e);
    }
    return usageVersion;
  }

  /**
   * Create the database importer factory for the specified Java class.
   * 
   * @param dbImporterFactoryJavaClass The Java class. It must be specified.
   * @return A database importer factory implementation.
   */
  static DbImporterFactoryInterface newDbImporterFactory(final String dbImporterFactoryJavaClass)
      throws InstantiationException, IllegalAccessException, ClassNotFoundException {
    final Logger logger = Logger.getLogger(DbImporterFactory.class);
    // The importer class option is not part of the validity check in importDatabase, so leaving it
    // out reaches this branch and ends as exit code 7 there.
    if (null == dbImporterFactoryJavaClass) {
      final String errorMsg = "An implementation class of " + DbImporterFactoryInterface.class.getName() + " must be specified";
      logger.error(errorMsg);
      throw new IllegalArgumentException(errorMsg);
    }

    // Class.newInstance needs an accessible no-argument constructor. A class that does not
    // implement the interface fails the cast with ClassCastException, which no catch in
    // importDatabase handles, so the exit code stays -1.
    final DbImporterFactoryInterface dbImporterFactory = (DbImporterFactoryInterface) DbImporterFactory.class.getClassLoader()
        .loadClass(dbImporterFactoryJavaClass).newInstance();
    if (logger.isInfoEnabled()) {
      logger.info("Database importer factory: " + dbImporterFactory.getClass().getName());
    }
    return dbImporterFactory;
  }

  /**
   * Import database records from an export file into a database.
   * <br>See: DbImporterFactory.importDatabase(String[])
   * 
   * @param args The command line arguments.
   */
  public static void main(String[] args) throws ServiceException, InstantiationException, IllegalAccessException,
      ClassNotFoundException, ParseException, DbException {
    // With the default system-exit setting the JVM stops inside importDatabase, so control never
    // comes back here.
    importDatabase(args);
  }

  /**
   * Import database records from an export file into a database.
   * 
   * @param args The command line arguments.
   */
  public static ImportSummary importDatabase(String[] args)
      throws ServiceException, InstantiationException, IllegalAccessException, ClassNotFoundException, ParseException, DbException {
    // install an uncaught exception handler for any Java threads
    Thread.setDefaultUncaughtExceptionHandler(new UncaughtRuntimeExceptionHandler(true));
    // Stays null unless the import succeeds; it is returned only when system exit is disabled.
    ImportSummary importSummary = null;
    // -1 is kept for failures that no catch clause maps, such as the SQL and IO wrappers below,
    // which throw from their own catch and so skip the later DbException clause.
    int systemExitCode = -1;
    final Logger logger = Logger.getLogger(DbImporterFactory.class);
    // Stays false if parsing fails before it is assigned, so a ParseException also prints the
    // usage text in finally.
    boolean isValid = false;
    final Options options = new Options();

    final CLIOptions cliOptions = new CLIOptions();
    final Option cliOptionDatabaseFile = cliOptions.createOptionDatabaseFile();
    final Option cliOptionDatabaseName = cliOptions.createOptionDatabaseName();
    final Option cliOptionDatabaseDriver = cliOptions.createOptionDatabaseDriver();
    final Option cliOptionDatabaseURL = cliOptions.createOptionDatabaseURL();
    final Option cliOptionDatabaseUserID = cliOptions.createOptionDatabaseUserID();
    final Option cliOptionDatabaseUserPassword = cliOptions.createOptionDatabaseUserPassword();
    final Option cliOptionDatabaseCatalog = cliOptions.createOptionDatabaseCatalog();
    final Option cliOptionDatabaseSchemaPattern = cliOptions.createOptionDatabaseSchemaPattern();
    final Option cliOptionPasswordOnStdin = cliOptions.createOptionPasswordOnStdin();
    final Option cliOptionDbImporterJavaClass = cliOptions.createOptionDatabaseImporterFactoryJavaClass();
    final Option cliOptionSystemExit = cliOptions.createOptionSystemExit();
    ObjectInputStream objectInput = null;
    Connection connection = null;
    DbImporterFactoryInterface dbImporterFactory = null;
    DbImporterInterface dbImporter = null;
    // Exiting is the default; only an explicit option value can turn it off.
    boolean isSystemExit = true;
    ZipFile zipFile = null;
    try {
      // define the allowed command line arguments
      options.addOption(cliOptionDatabaseDriver);
      options.addOption(cliOptionDatabaseFile);
      options.addOption(cliOptionDatabaseName);
      options.addOption(cliOptionDatabaseURL);
      options.addOption(cliOptionDatabaseUserID);
      options.addOption(cliOptionPasswordOnStdin);
      options.addOption(cliOptionDatabaseUserPassword);
      options.addOption(cliOptionDatabaseCatalog);
      options.addOption(cliOptionDatabaseSchemaPattern);
      options.addOption(cliOptionDbImporterJavaClass);
      options.addOption(cliOptionSystemExit);
      // parse the command line used to invoke this class
      final CommandLine cmdLine = new GnuParser().parse(options, args);

      // Get the relevant command line arguments.
      final String importFilename = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseFile());
      final String dbDriver = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseDriver());
      final String dbURL = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseURL());
      final String databaseName = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseName());
      final String dbUser = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseUserID());
      // support passing in the password on System.in (stdin)
      String dbPassword;
      // When the stdin flag is present, the password is read from System.in even if a password
      // option was also given.
      if (cmdLine.hasOption(cliOptions.getNameOfOptionPasswordOnStdin())) {
        dbPassword = CLIOptionsConfig.getOptionValueFromSystemIn('-' + cliOptions.getNameOfOptionDatabaseUserPassword(), null, null);
      } else {
        dbPassword = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseUserPassword());
      }
      final String dbImporterJavaClass = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseImporterFactoryJavaClass());
      final String dbCatalog = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseCatalog());
      final String dbSchemaPattern = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseSchemaPattern());

      final String isSystemExitEnabled = cmdLine.getOptionValue(cliOptions.getNameOfOptionSystemExit());
      // Boolean.parseBoolean is true only for "true" in any case, so a value such as "yes" or "1"
      // disables the exit.
      if (null != isSystemExitEnabled) {
        isSystemExit = Boolean.parseBoolean(isSystemExitEnabled);
      }

      if (logger.isInfoEnabled()) {
        logger.info("Importing database records from file " + importFilename + " into " + dbURL);
        if (null != dbImporterJavaClass) {
          logger.info("Database importer factory's Java class: " + dbImporterJavaClass);
        }
      }

      // confirm that the necessary command line options have been specified,
      isValid =
          cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseFile()) && cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseDriver())
              && cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseURL())
              && cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseName())
              && cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseUserID()) && (cmdLine.hasOption(cliOptions.getNameOfOptionPasswordOnStdin()) || cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseUserPassword()));

      // connection properties for the target database
      final Properties dbProperties = new Properties();
      // Properties.setProperty rejects null values with NullPointerException, so a missing user or
      // password ends here with exit code 5.
      dbProperties.setProperty("user", dbUser);
      dbProperties.setProperty("password", dbPassword);
      // dbPassword is no longer needed. Clear it so it won't be in a heap dump, etc
      dbPassword = null;
      final DbConnectionFactory dbConnectionFactory = new DbConnectionFactory();
      dbConnectionFactory.setDbDriver(dbDriver);
      dbConnectionFactory.setDbURL(dbURL);
      dbConnectionFactory.setDbProperties(dbProperties);
      // The connection is opened before the import file is checked, so bad database settings are
      // reported before a missing file.
      connection = dbConnectionFactory.newConnection();
      // configuration of the target database
      final DbConfig dbConfig = new DbConfig();
      dbConfig.setConnection(connection);
      dbConfig.setDatabaseName(databaseName);
      // The vendor is derived from the configured connection, so a connection must be set on
      // dbConfig before this call.
      AbstractDbImporter.validateDatabaseVendor(dbConfig.getDatabaseVendor());

      // Confirm that the specified import file exists and can be read.
      final File importFile;
      importFile = new File(importFilename);
      // Both failures are IllegalStateException, which the catch below maps to exit code 8.
      if (!importFile.exists()) {
        final String msg = "File " + importFile.getAbsolutePath() + " does not exist.";
        logger.error(msg);
        throw new IllegalStateException(msg);
      } else if (!importFile.canRead()) {
        final String msg = "File " + importFile.getAbsolutePath() + " can not be read.";
        logger.error(msg);
        throw new IllegalStateException(msg);
      }

      zipFile = new ZipFile(importFilename);
      final String databaseEntryName = "database.ser";
      // The export must contain this fixed entry name; a ZIP without it is reported as
      // IllegalArgumentException with exit code 7.
      final ZipEntry zipEntry = zipFile.getEntry(databaseEntryName);
      if (null == zipEntry) {
        final String msg = new StringBuilder().append("File ").append(importFilename).append(" does not contain an entry for '")
            .append(databaseEntryName).append("'.").toString();
        logger.error(msg);
        throw new IllegalArgumentException(msg);
      }
      // database meta-data in zip
      objectInput = new ObjectInputStream(new BufferedInputStream(zipFile.getInputStream(zipEntry)));

      dbImporterFactory = newDbImporterFactory(dbImporterJavaClass);
      // Consumes the first two objects of database.ser: the export-file version and then the
      // source schema version.
      final ImportProfile importProfile = newImportProfile(objectInput);
      importProfile.setDbConfig(dbConfig);
      importProfile.setDatabaseCatalog(dbCatalog);
      importProfile.setDatabaseSchema(dbSchemaPattern);

      dbImporter = dbImporterFactory.newDbImporter(importProfile);
      // Success path: the record counts are logged and the exit code becomes 0.
      importSummary = dbImporter.importDatabase(importFile);
      importSummary.logRecordCountSummary();
      systemExitCode = 0;
    } catch (SQLException e) {
      // SQL and IO failures are rethrown as DbException without changing systemExitCode, so they
      // exit with -1.
      final String msg = "SQL Exception";
      logger.error(msg, e);
      throw new DbException(msg, e);
    } catch (IOException e) {
      final String msg = "IO Exception";
      logger.error(msg, e);
      throw new DbException(msg, e);
    } catch (DbException e) {
      logger.error("An exception was encountered importing the database.", e);
      systemExitCode = 3;
      throw e;
    } catch (ParseException e) {
      // different than java.text.ParseException
      logger.error("The command line arguments are invalid.", e);
      systemExitCode = 4;
      throw e;
      // NullPointerException likely when a required command line option was not specified
    } catch (NullPointerException e) {
      logger.error("The command line arguments are invalid.", e);
      systemExitCode = 5;
      throw e;
    } catch (OutOfMemoryError e) {
      logger.error(
          "Unable to import the database records due to insufficient memory. Increase the maximum allowed heap using the JVM -Xmx argument.",
          e);
      systemExitCode = 6;
      throw e;
    } catch (IllegalArgumentException e) {
      // for example no database entry in the export file
      logger.error("Unable to import the database records due to an an IllegalArgumentException.", e);
      systemExitCode = 7;
      throw e;
    } catch (IllegalStateException e) {
      // for example the import file does not exist or can not be read
      logger.error("Unable to import the database records due to an an IllegalStateException.", e);
      systemExitCode = 8;
      throw e;
    } catch (Error e) {
      logger.error("Unable to import the database records due to an error.", e);
      systemExitCode = 9;
      throw e;
    } finally {
      // Resources are released in reverse order of setup: the entry stream, then the ZIP, then
      // importer and factory, then the connection. Each is null-checked because a failure can
      // occur before it is created.
      CloseUtil.closeObjectInput(objectInput);
      if (null != zipFile) {
        try {
          zipFile.close();
        } catch (IOException e) {
          logger.error("Error closing ZIP file.", e);
        }
      }
      if (null != dbImporter) {
        dbImporter.destroy();
      }
      if (null != dbImporterFactory) {
        dbImporterFactory.destroy();
      }
      SQLUtil.closeConnection(connection);
      // Usage is printed on every run where the required options were missing, including runs that
      // failed before the check was made.
      if (!isValid) {
        // display usage if the required command line options were not specified
        final String nextOption = "> -";
        final String optionArgNamePrefix = " <";
        // Use a String and StringBuilder so the text is on the same line without any Java
        // formatting and white space/indenting which would be part of the String.
        final StringBuilder sb = new StringBuilder(200)
            .append(DbImporterFactory.class.getName())
            .append(" -").append(cliOptionDatabaseName.getOpt())
            .append(optionArgNamePrefix).append(cliOptionDatabaseName.getArgName()).append(nextOption)
            .append(cliOptionDatabaseDriver.getOpt())
            .append(optionArgNamePrefix).append(cliOptionDatabaseDriver.getArgName())  
            .append(nextOption).append(cliOptionDatabaseURL.getOpt())
            .append(optionArgNamePrefix).append(cliOptionDatabaseURL.getArgName())
            .append(nextOption).append(cliOptionDatabaseCatalog.getOpt())
            .append(optionArgNamePrefix).append(cliOptionDatabaseCatalog.getArgName())
            .append(nextOption).append(cliOptionDatabaseSchemaPattern.getOpt())
            .append(optionArgNamePrefix).append(cliOptionDatabaseSchemaPattern.getArgName())
            .append(nextOption).append(cliOptionDatabaseFile.getOpt())
            .append(optionArgNamePrefix).append(cliOptionDatabaseFile.getArgName())
            .append("> [").append("-").append(cliOptionDbImporterJavaClass.getOpt())
            .append(optionArgNamePrefix).append(cliOptionDbImporterJavaClass.getArgName()).append(">]")
            .append(" -").append(cliOptionDatabaseUserID.getOpt())
            .append(optionArgNamePrefix)
            .append(cliOptionDatabaseUserID.getArgName()).append("> ")
            .append("[").append("-").append(cliOptionDatabaseUserPassword.getOpt()).append(optionArgNamePrefix)
            .append(cliOptionDatabaseUserPassword.getArgName()).append("> ")
            .append("or -").append(cliOptionPasswordOnStdin.getOpt()).append(" (").append(cliOptionPasswordOnStdin.getArgName()).append(")")
            .append("]");
        // printHelp prints the hand-built syntax line followed by the description of each
        // registered option.
        new HelpFormatter().printHelp(sb.toString(), options);
      }
      // Because System.exit runs in finally, an exception rethrown above never reaches the caller
      // when exit is enabled; the exit code alone reports the result.
      if (isSystemExit) {
        System.exit(systemExitCode);
      }
    }
    // Reached only when system exit is disabled and no exception was thrown.
    return importSummary;
  }
}

/*
 * Runs a command-line import of database records from an archive file into a database. It parses
 * the options and checks that the import file exists and can be read. It then builds a ZIP
 * strategy and connection-pool settings, and opens one connection to validate the database vendor.
 * Next it fills an ImportProfile from the archive's properties, falling back to two serialized
 * version objects. The profile goes to an importer made by a default or named factory class. A
 * finally block releases the importer, its factory and the connection factory, prints usage when
 * the required options were not all given, and ends the JVM with a status code unless that is
 * turned off.
 */
package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.deployment.CLIOptionsConfig;
import com.ralnoro.services.util.UncaughtRuntimeExceptionHandler;
import com.ralnoro.smu.webinfpltfm.CLIOptions;
import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.wip.schema.WIPDbImporterFactory;
import com.ralnoro.util.UsageVersion;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * Imports the database records from a ZIP file into the users database.
 */
public class DbImporterFactory extends DbConfig
{
	/**
	 * Configures information from the known export file version.
	 * @param importProfile the import profile
	 * @param objectInputStream the object input stream containing the usage versions.
	 * @throws DbException
	 */
	public static void configureImportProfile(ImportProfile importProfile, ObjectInputStream objectInputStream) throws DbException
	{
		// Only the stream is checked here; the profile is first used after both reads, so a null
		// profile fails only once the stream has been consumed.
		if (null == objectInputStream)
		{
			throw new IllegalArgumentException("A object input stream must be specified which contains the usage versions of the exported file and the database schema.");
		}
		// The reads depend on order: the first serialized object is taken as the export file
		// version and the second as the source schema version. A serialized null makes the read
		// return null, which is rejected here.
		final UsageVersion exportFileVersion = readUsageVersionFromObjectInputStream(objectInputStream);
		if (null == exportFileVersion)
		{
			throw new IllegalArgumentException("Unable to determine version of the database export file.");
		}
		
		final UsageVersion fromVersion = readUsageVersionFromObjectInputStream(objectInputStream);
		if (null == fromVersion)
		{
			throw new IllegalArgumentException("Unable to determine schema version for database in file.");
		}
		
		// The profile is changed only after both versions were read and are non-null, so a failed
		// read leaves it untouched.
		importProfile.setDatabaseTableVersion(exportFileVersion);
		importProfile.setSourceSchemaVersion(fromVersion);
	}
	
	/**
	 * Reads exactly one object and casts it. A wrong type, an unknown class or an I/O failure each
	 * becomes a DbException; a serialized null passes the cast and is returned as null.
	 */
	public static UsageVersion readUsageVersionFromObjectInputStream(ObjectInputStream objectInputStream) throws DbException
	{
		UsageVersion usageVersion = null;
  	try
  	{
  		usageVersion = (UsageVersion)objectInputStream.readObject();
  	}
  	catch (ClassCastException cce)
  	{
  		throw new DbException("A " + UsageVersion.class.getName() + " was expected.",cce);
  	}
  	catch (ClassNotFoundException cnfe)
  	{
  		throw new DbException("A " + UsageVersion.class.getName() + " was expected.",cnfe);
  	}
		catch(IOException ioex)
  	{
  		throw new DbException("Error reading the usage version from the object input stream.",ioex);
  	}
  	return usageVersion;
	}
	
	/**
	 * Return a new database importer factory.
	 * @param dbImporterFactoryJavaClass optional name of the Java class used to create new instances of the {@link DbImporterInterface}
	 * @return the new database importer factory.
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 */
	static DbImporterFactoryInterface newDbImporterFactory(final String dbImporterFactoryJavaClass) throws InstantiationException, IllegalAccessException, ClassNotFoundException
	{
		DbImporterFactoryInterface dbImporterFactory = null;
    // A null class name selects WIPDbImporterFactory. Otherwise the class is loaded through this
    // class's loader and built with its no-argument constructor; loading and instantiation errors
    // go to the caller, and a class that does not implement DbImporterFactoryInterface fails the
    // cast with ClassCastException.
    if (null == dbImporterFactoryJavaClass)
    {
    	dbImporterFactory = new WIPDbImporterFactory();
    }
    else
    {
    	final Class<?> clazz = DbImporterFactory.class.getClassLoader().loadClass(dbImporterFactoryJavaClass);
    	dbImporterFactory = (DbImporterFactoryInterface)clazz.newInstance();
    }
    final Logger logger = Logger.getLogger(DbImporterFactory.class);
    if (logger.isInfoEnabled())
    {
    	logger.info("Database importer factory: " + dbImporterFactory.getClass().getName());
    }
    return dbImporterFactory;
	}
	
	/**
	 * Main routine for importing databsae records.
	 * @param args
	 * @throws ServiceException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 * @throws ParseException
	 * @throws DbException
	 */
	public static void main(final String[] args) throws ServiceException, InstantiationException, IllegalAccessException, ClassNotFoundException, ParseException, DbException
	{
		// Exit codes and the System.exit call are handled inside importDatabase, so main only
		// delegates.
		importDatabase(args);
	}
	
	/**
	 * Use a database importer, created by the database importer factory, to import the tables.
	 * @param args the command line argument for the database importer program.
	 * @return the Import summary containing the number of records imported.
	 * @throws ServiceException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ClassNotFoundException
	 * @throws ParseException
	 * @throws DbException
	 */
	public static ImportSummary importDatabase(String[] args) throws ServiceException, InstantiationException, IllegalAccessException, ClassNotFoundException, ParseException, DbException
	{
		// Installed before any other work so that uncaught runtime exceptions in every thread
		// reach the same handler.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtRuntimeExceptionHandler(true));
		ImportSummary importSummary = null;
		// Exit codes: 0 on success, 3 for DbException, 4 for bad arguments, 5 for
		// NullPointerException, 6 for OutOfMemoryError. Any other Throwable leaves -1.
		int systemExitCode = -1;
		final Logger logger = Logger.getLogger(DbImporterFactory.class);
		
		boolean isValid = false;
    final Options options = new Options();
    CLIOptions cliOptions = new CLIOptions();
		final Option optionDatabaseFile = cliOptions.createOptionDatabaseFile();
		final Option optionDatabaseName = cliOptions.createOptionDatabaseName();
		final Option optionDatabaseDriver = cliOptions.createOptionDatabaseDriver();
		final Option optionDatabaseURL = cliOptions.createOptionDatabaseURL();
		final Option optionDatabaseUserID = cliOptions.createOptionDatabaseUserID();
		final Option optionDatabaseUserPassword = cliOptions.createOptionDatabaseUserPassword();
		final Option optionDatabaseCatalog = cliOptions.createOptionDatabaseCatalog();
		final Option optionDatabaseSchemaPattern = cliOptions.createOptionDatabaseSchemaPattern();
		final Option optionPasswordOnStdin = cliOptions.createOptionPasswordOnStdin();
		final Option optionDbImporterJavaClass = cliOptions.createOptionDatabaseImporterFactoryJavaClass();
    final Option optionSystemExit = cliOptions.createOptionSystemExit();
    
    final DbConnectionFactory dbConnectionFactory = new DbConnectionFactory();
    DbImporterFactoryInterface dbImporterFactory = null;
    DbImporterInterface dbImporter = null;
    // Defaults to exiting. Boolean.parseBoolean turns any option value other than a
    // case-insensitive "true" into false, which disables the exit; "false" lets the caller get the
    // summary or the exception.
    boolean isSystemExit = true;
    try
    {
    	options.addOption(optionDatabaseDriver);
    	options.addOption(optionDatabaseFile);
    	options.addOption(optionDatabaseName);
    	options.addOption(optionDatabaseURL);
    	options.addOption(optionDatabaseUserID);
    	options.addOption(optionPasswordOnStdin);
    	options.addOption(optionDatabaseUserPassword);
    	options.addOption(optionDatabaseCatalog);
    	options.addOption(optionDatabaseSchemaPattern);
    	options.addOption(optionDbImporterJavaClass);
      options.addOption(optionSystemExit);
    	
    	// GnuParser throws ParseException for unknown options or a missing option argument, which
    	// leads to exit code 4.
    	final CommandLine cmdLine = new GnuParser().parse(options, args);
    	
    	final String importFilename = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseFile());
    	final String dbDriver = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseDriver());
    	final String dbURL = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseURL());
    	final String databaseName = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseName());
    	final String dbUser = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseUserID());
    	// With the stdin option present, the password option's value is ignored and the password
    	// is read from standard input.
    	String dbPassword = cmdLine.hasOption(cliOptions.getNameOfOptionPasswordOnStdin())
      				? CLIOptionsConfig.getOptionValueFromSystemIn('-' + cliOptions.getNameOfOptionDatabaseUserPassword(),null,null)
      				: cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseUserPassword());
    	final String dbImporterJavaClass = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseImporterFactoryJavaClass());
    	final String dbCatalog = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseCatalog());
    	final String dbSchemaPattern = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseSchemaPattern());
      final String isSystemExitEnabled = cmdLine.getOptionValue(cliOptions.getNameOfOptionSystemExit());
      if (null != isSystemExitEnabled)
      {
        isSystemExit = Boolean.parseBoolean(isSystemExitEnabled);
      }
    	if (logger.isInfoEnabled())
    	{
    		logger.info("Importing database records from file " + importFilename + " into " + dbURL);
    		if (null != dbImporterJavaClass)
    		{
      		logger.info("Database importer factory's Java class: " + dbImporterJavaClass);
    		}
    	}
    	// Validity does not stop execution; it only decides whether usage is printed in the
    	// finally block. A missing file option leaves importFilename null, so new File(null)
    	// throws NullPointerException and the run exits with code 5.
    	isValid = cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseFile())
    							&& cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseDriver())
    							&& cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseURL())
    							&& cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseName())
    							&& cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseUserID())
    							&& (cmdLine.hasOption(cliOptions.getNameOfOptionPasswordOnStdin()) || cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseUserPassword()));
    	cliOptions = null;
    	final File importFile = new File(importFilename);
    	// Both checks run before any archive or database work. IllegalStateException reaches the
    	// Throwable branch and is wrapped in a DbException with exit code -1.
    	if (!importFile.exists())
    	{
    		final String msg = "File " + importFile.getAbsolutePath() + " does not exist.";
    		logger.error(msg);
    		throw new IllegalStateException(msg);
    	}
    	if (!importFile.canRead())
    	{
    		final String msg = "File " + importFile.getAbsolutePath() + " can not be read.";
    		logger.error(msg);
    		throw new IllegalStateException(msg);
    	}
    	
    	final ZIPStrategyFactory zipStrategyFactory = new ZIPStrategyFactory();
  		final ZIPStrategyInterface zipStrategy = zipStrategyFactory.newZIPStrategy(importFile);
  		final String zipFactory = zipStrategy.getProperties().getProperty("zip.factory");
  		// Pool sizes can be raised only when the archive's zip.factory property names the Commons
  		// Compress ArchiveStreamFactory; every other strategy keeps a pool of 1.
  		final boolean isCommonsCompress = "org.apache.commons.compress.archivers.ArchiveStreamFactory".equals(zipFactory);
  		int minPoolSize = 1;
  		int maxPoolSize = 1;
  		if (isCommonsCompress)
  		{
  			String minPool = System.getProperty("importer.pool.min");
  			if (null != minPool)
  			{
  				// A non-numeric system property throws NumberFormatException here, which is
  				// wrapped as a DbException.
  				minPoolSize = Integer.valueOf(minPool);
  			}
  			String maxPool = System.getProperty("importer.pool.max");
  			if (null != maxPool)
  			{
  				maxPoolSize = Integer.valueOf(maxPool);
  			}
  		}
  		final Properties dbProperties = new Properties();
  		// Properties.setProperty rejects null values, so a missing driver, URL, user or password
  		// throws NullPointerException and gives exit code 5.
  		dbProperties.setProperty("db.driver", dbDriver);
  		dbProperties.setProperty("db.url", dbURL);
  		dbProperties.setProperty("user", dbUser);
  		dbProperties.setProperty("password", dbPassword);
  		// The local reference is dropped once the password is held only in dbProperties.
  		dbPassword = null;
  		dbProperties.setProperty("dbconnection.pool.increment", DbConfig.getDefaultValue("dbconnection.pool.increment"));
  		dbProperties.setProperty("dbconnection.pool.min", Integer.toString(minPoolSize));
  		// The pool maximum is twice the importer maximum: importer.pool.max=4 gives
  		// dbconnection.pool.max 8, and the default of 1 gives 2.
  		dbProperties.setProperty("dbconnection.pool.max", Integer.toString(2 * maxPoolSize));
  		dbConnectionFactory.setDbProperties(dbProperties);
  		final DbConfig dbConfig = new DbConfig();
  		dbConfig.setDbConnectionFactory(dbConnectionFactory);
  		dbConfig.setDatabaseName(databaseName);
  		
  		Connection connection = null;
  		try
  		{
  			// This connection serves only the vendor check; the finally block closes it even when
  			// validateDatabaseVendor throws.
  			connection = dbConfig.getConnection(false);
	  		AbstractDbImporter.validateDatabaseVendor(dbConfig.getDatabaseVendor());
  		}
  		finally
  		{
  			SQLUtil.closeConnection(connection);
  			connection = null;
  		}

      final Properties properties = zipStrategy.getProperties();
    	final ImportProfile importProfile = new ImportProfile();
    	importProfile.setProperties(properties);
    	// Archives whose properties lack DatabaseSchemaSourceVersion carry their versions as
    	// serialized objects instead, read by configureImportProfile.
    	if (null == importProfile.getUsageVersion("DatabaseSchemaSourceVersion"))
    	{
        /**
         * The usage versions are not part of the ZIP file properties, so read them from the serialized database properties.
         */
      	ObjectInputStream objectInputStream = null;
      	try
      	{
      		objectInputStream = zipStrategy.newObjectInputStreamForSerializedDatabaseProperties();
        	configureImportProfile(importProfile, objectInputStream);
      	}
      	finally
      	{
      		// Closed even when configureImportProfile throws, so a bad version record does not
      		// leave the archive stream open.
      		CloseUtil.close(objectInputStream);
      		objectInputStream = null;
      	}
    	}
    	// The database, catalog, schema and ZIP strategy are added after the versions are settled,
    	// so the importer receives a complete profile.
    	importProfile.setDbConfig(dbConfig);
    	importProfile.setDatabaseCatalog(dbCatalog);
    	importProfile.setDatabaseSchema(dbSchemaPattern);
    	importProfile.setZIPStrategy(zipStrategy);
    	
      // The factory is created only after all validation, so a failed setup never loads a custom
      // factory class.
      dbImporterFactory = newDbImporterFactory(dbImporterJavaClass);
      dbImporter = dbImporterFactory.newDbImporter(importProfile);
    	importSummary = dbImporter.importDatabase(importFile);
    	importSummary.logRecordCountSummary();
    	// Reached only after the whole import has run and the record counts have been logged.
    	systemExitCode = 0;
    }
    catch (DbException exception)
    {
      // Each specific branch logs, records its exit code and rethrows the same exception, so the
      // finally block sees the code before it may exit.
      logger.error("An exception was encountered importing the database.",exception);
      systemExitCode = 3;
      throw exception;
    }
    catch (ParseException exception)
    {
      logger.error("The command line arguments are invalid.",exception);
      systemExitCode = 4;
      throw exception;
    }
    catch (NullPointerException exception)
    {
      logger.error("The command line arguments are invalid.",exception);
      systemExitCode = 5;
      throw exception;
    }
    catch (OutOfMemoryError exception)
    {
    	logger.error("Unable to import the database records due to insufficient memory. Increase the maximum allowed heap using the JVM -Xmx argument.",exception);
      systemExitCode = 6;
      throw exception;
    }
    catch (Throwable exception)
    {
      logger.error("Exception",exception);
      throw new DbException("An exception was encountered importing the database.",exception);
    }
    finally
    {
    	// The importer is destroyed before the factory that created it. The null checks cover
    	// failures that happen before either object exists.
    	if (null != dbImporter)
    	{
    		dbImporter.destroy();
    	}
    	if (null != dbImporterFactory)
    	{
    		dbImporterFactory.destroy();
    	}
    	// The connection factory is created before the try block, so it is destroyed on every
    	// path.
    	dbConnectionFactory.destroy();
      // Usage is printed whenever the required options were not all present, even when an
      // exception is also propagating.
      if (! isValid)
      {
      	// The synopsis shows required options as "-opt <argName>", bracketed groups for the
      	// optional factory class and for the choice between a password and the stdin option.
      	final String nextOption = "> -";
        final String optionArgNamePrefix = " <";
        
        final StringBuilder sb = new StringBuilder(200);
        sb
        .append(DbImporterFactory.class.getName())
        .append(" -")
        .append(optionDatabaseName.getOpt())
        .append(optionArgNamePrefix)
        .append(optionDatabaseName.getArgName())
        .append(nextOption)
        .append(optionDatabaseDriver.getOpt())
        .append(optionArgNamePrefix)
        .append(optionDatabaseDriver.getArgName())
        .append(nextOption)
        .append(optionDatabaseURL.getOpt())
        .append(optionArgNamePrefix)
        .append(optionDatabaseURL.getArgName())
        .append(nextOption)
        .append(optionDatabaseCatalog.getOpt())
        .append(optionArgNamePrefix)
        .append(optionDatabaseCatalog.getArgName())
        .append(nextOption)
        .append(optionDatabaseSchemaPattern.getOpt())
        .append(optionArgNamePrefix)
        .append(optionDatabaseSchemaPattern.getArgName())
        .append(nextOption)
        .append(optionDatabaseFile.getOpt())
        .append(optionArgNamePrefix)
        .append(optionDatabaseFile.getArgName())
        .append("> [-")
        .append(optionDbImporterJavaClass.getOpt())
        .append(optionArgNamePrefix)
        .append(optionDbImporterJavaClass.getArgName())
        .append(">] -")
        .append(optionDatabaseUserID.getOpt())
        .append(optionArgNamePrefix)
        .append(optionDatabaseUserID.getArgName())
        .append("> [-")
        .append(optionDatabaseUserPassword.getOpt())
        .append(optionArgNamePrefix)
        .append(optionDatabaseUserPassword.getArgName())
        .append("> or -")
        .append(optionPasswordOnStdin.getOpt())
        .append(" (")
        .append(optionPasswordOnStdin.getArgName())
        .append(")]");
        
        final HelpFormatter formatter = new HelpFormatter();
        formatter.printHelp(sb.toString(), options);
      }
    	// System.exit does not return, so with exiting enabled neither the summary nor any pending
    	// exception reaches the caller. Exiting stays enabled when parsing fails before the option
    	// is read.
    	if (isSystemExit)
    	{
      	System.exit(systemExitCode);
    	}
    }
    // Reached only on success with exiting disabled; failures leave by the rethrown exception.
    return importSummary;
	}
}

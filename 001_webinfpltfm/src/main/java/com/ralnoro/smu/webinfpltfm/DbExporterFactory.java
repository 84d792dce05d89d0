package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.deployment.CLIOptionsConfig;
import com.ralnoro.services.util.UncaughtRuntimeExceptionHandler;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

/**
 * The command line utility that uses the factory class {@link #main(String[])
 * main(String[])} that is used to export the database from a model management
 * dependent system.
 * <p>
 * The database file that is exported by this factory class is the database file
 * that is accepted and imported by the model and analytic generators.
 * <p>
 * The command line utility has the following command line.
 * 
 * <pre>
 * MASWebInfPlfmDbExporter -dbdriver com.ralnoro.model.management.db.ScoreCodeDriver -dbfile ModelManagement.xml -dbname ModelRefDatabase -dburl jdbc:sasmm:localhost -catalog config/repository.xml -schemaPattern "TestApp%"
 * </pre>
 * </p>
 * <p>
 * The database in a model management dependent system that this utility
 * exports every JPA entity in every schema. A schema pattern can be specified
 * that limits the JPA entities in a particular schema that will be exported.
 * </p>
 */

public class DbExporterFactory extends DbConfig {

   /**
    * The logger.
    */
   private static final Logger LOGGER = Logger
            .getLogger(DbExporterFactory.class);

   /**
    * Loads the named class through this class's loader and instantiates it with its no-argument
    * constructor; the result must implement DbExporterFactoryInterface or the cast throws
    * ClassCastException.
    */
   static DbExporterFactoryInterface newDbExporterFactory(
            String dbExporterFactoryJavaClass)
            throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
      // A null name is rejected up front so the caller gets a clear message instead of a failure
      // from the class loader.
      if (null == dbExporterFactoryJavaClass) {
         throw new IllegalArgumentException("The fully qualified name of "
                  + "the Java class that implements "
                  + DbExporterFactoryInterface.class.getName()
                  + " must be specified.");
      }

      final DbExporterFactoryInterface dbExporterFactory;

      // Load the desired database exporter factory Java class

      dbExporterFactory = (DbExporterFactoryInterface) (DbExporterFactory.class
               .getClassLoader().loadClass(dbExporterFactoryJavaClass))
               .newInstance();

      // The class actually loaded is logged, which shows whether the default or an override from
      // the command line is in use.
      if (LOGGER.isInfoEnabled()) {
         LOGGER
                  .info("Database exporter factory: "
                           + dbExporterFactory.getClass().getName());
      }

      return dbExporterFactory;
   }

   /**
    * Exports the JPA entities from the given database. The database to be
    * exported with the name and access to the database is determined by
    * command line options.
    * <p>
    * The following command line options are supported.
    * <ul>
    * <li>{@link #OPTION_DATABASE_DRIVER -dbdriver} - The name of the database
    * driver. This is a required option.</li>
    * <li>{@link #OPTION_DATABASE_URL -dburl} - The URL identifier for the
    * database. This is a required option.</li>
    * <li>{@link #OPTION_DATABASE_NAME -dbname} - The user-defined name of the
    * database. This is a required option.</li>
    * <li>{@link #OPTION_DATABASE_FILE -dbfile} - The name of the model
    * repository database specification XML file (database file) that is
    * produced. This is a required option. The format of this file is defined by
    * {@link DbDefinition}.</li>
    * <li>{@link #OPTION_PASSWORD_ON_STDIN} = Indicator that specifies that the
    * SAS Model Manager database password is provided via the standard input. The
    * first line of the standard input is read for the database user password.
    * And either this option, or the option
    * {@link #OPTION_DATABASE_USER_PASSWORD -dbpw}, which specifies the password
    * on the command line, can be specified, but not both.</li>
    * <li>{@link #OPTION_DATABASE_USER_ID -dbuser} - User identifier for logging
    * on to the database. This is a required option.</li>
    * <li>{@link #OPTION_DATABASE_USER_PASSWORD -dbpw} - User password for
    * logging on to the Model Manager database. This password appears in clear
    * text. Either this option, or the option
    * {@link #OPTION_PASSWORD_ON_STDIN -stdinpw} can be specified, but not both.</li>
    * <li>{@link #OPTION_DATABASE_EXPORTER_FACTORY_JAVA_CLASS
    * -dbexporterfactory} The name (object path) of the database exporter
    * factory Java class to load and use. This option is not required and can be
    * used to override the default database exporter factory class.
    * </ul>
    * </p>
    * @param args the command line arguments.
    * @throws DbException Database related error.
    * @throws ServiceException Configuration related error.
    * @throws ParseException Parsing of the command line arguments failed.
    * @throws InstantiationException If the database exporter factory Java class
    *         cannot be instantiated.
    * @throws IllegalAccessException They constructor of the database exporter
    *         factory Java class is not accessible.
    * @throws ClassNotFoundException If the database exporter factory Java class
    *         cannot be found.
    * @throws SQLException an SQL error occurred.
    * @see CLIOptions#OPTION_DATABASE_EXPORTER_FACTORY_JAVA_CLASS
    */

   public static void main(String[] args) throws DbException,
            ServiceException, ParseException, InstantiationException,
            IllegalAccessException, ClassNotFoundException, SQLException {
      // Enable a basic exception logger to catch errors
      Thread.setDefaultUncaughtExceptionHandler(
               new UncaughtRuntimeExceptionHandler(true));
      int systemExitCode;
      DbExporterInterface dbExporter = null;
      boolean isValid = false;
      final Options options;
      final CLIOptions cliOptions;

      final Option cliOptionDatabaseFile;
      final Option cliOptionDatabaseName;
      final Option cliOptionDatabaseDriver;
      final Option cliOptionDatabaseURL;
      final Option cliOptionDatabaseUserID;
      final Option cliOptionDatabaseUserPassword;
      final Option cliOptionDatabaseCatalog;
      final Option cliOptionDatabaseSchemaPattern;
      final Option cliOptionPasswordOnStdin;
      final Option cliOptionProductVersion;
      final Option cliOptionDatabaseExporterFactoryJavaClass;

      final Option cliOptionSystemExit;
      final DbConnectionFactory dbConnectionFactory;
      boolean isSystemExit;
      Connection connection = null;

      // Stays -1 unless every step succeeds, so any exception leaves a non-zero exit code for the
      // caller.
      systemExitCode = -1;

      options = new Options();

      // Exiting is on by default; the system exit option can turn it off, which lets the tool run
      // inside another JVM without ending it.
      isSystemExit = true;

      cliOptions = new CLIOptions();

      dbConnectionFactory = new DbConnectionFactory();

      cliOptionDatabaseFile = cliOptions.createOptionDatabaseFile();
      cliOptionDatabaseName = cliOptions.createOptionDatabaseName();
      cliOptionDatabaseDriver = cliOptions.createOptionDatabaseDriver();
      cliOptionDatabaseURL = cliOptions.createOptionDatabaseURL();
      cliOptionDatabaseUserID = cliOptions.createOptionDatabaseUserID();
      cliOptionDatabaseUserPassword = cliOptions
               .createOptionDatabaseUserPassword();
      cliOptionDatabaseCatalog = cliOptions.createOptionDatabaseCatalog();
      cliOptionDatabaseSchemaPattern = cliOptions
               .createOptionDatabaseSchemaPattern();
      cliOptionPasswordOnStdin = cliOptions.createOptionPasswordOnStdin();
      cliOptionProductVersion = cliOptions.createOptionProductVersion();
      cliOptionDatabaseExporterFactoryJavaClass = cliOptions
               .createOptionDatabaseExporterFactoryJavaClass();
      cliOptionSystemExit = cliOptions.createOptionSystemExit();

      try {
         final CommandLine cmdLine;
         final String exportFilename;
         final String dbDriver;
         final String dbURL;
         String dbPassword;
         final String dbUser;
         final Properties dbProperties;
         final String dbCatalog;
         final String dbSchemaPattern;
         final String databaseName;
         final String productVersion;
         final File exportFile;
         final String dbExporterFactoryJavaClassName;
         final String dbExporterFactoryJavaClass;
         final DbExporterFactoryInterface dbExporterFactory;
         final DbConfig dbConfig;
         final String isSystemExitEnabled;
         final ExportProfile exportProfile;

         options.addOption(cliOptionDatabaseDriver);
         options.addOption(cliOptionDatabaseFile);
         options.addOption(cliOptionDatabaseName);
         options.addOption(cliOptionDatabaseURL);
         options.addOption(cliOptionDatabaseUserID);
         options.addOption(cliOptionPasswordOnStdin);
         options.addOption(cliOptionDatabaseUserPassword);
         options.addOption(cliOptionDatabaseCatalog);
         options.addOption(cliOptionDatabaseSchemaPattern);
         options.addOption(cliOptionProductVersion);
         options.addOption(cliOptionDatabaseExporterFactoryJavaClass);
         options.addOption(cliOptionSystemExit);
         // GnuParser only parses; it does not enforce the required options, so presence is checked
         // separately through isValid below.
         cmdLine = new GnuParser().parse(options, args);

         exportFilename = cmdLine
                  .getOptionValue(cliOptions.getNameOfOptionDatabaseFile());
         dbDriver = cmdLine
                  .getOptionValue(cliOptions.getNameOfOptionDatabaseDriver());
         dbURL = cmdLine
                  .getOptionValue(cliOptions.getNameOfOptionDatabaseURL());
         databaseName = cmdLine
                  .getOptionValue(cliOptions.getNameOfOptionDatabaseName());
         productVersion = cmdLine
                  .getOptionValue(cliOptions.getNameOfOptionProductVersion());
         dbUser = cmdLine
                  .getOptionValue(cliOptions.getNameOfOptionDatabaseUserID());

         // With the stdin option the password is read from standard input and any value given with
         // the password option is ignored; without it, the password option value is used and may
         // be null.
         dbPassword = (cmdLine.hasOption(cliOptions.getNameOfOptionPasswordOnStdin()))
                  ? CLIOptionsConfig
                           .getOptionValueFromSystemIn(
                                    ('-' + cliOptions
                                             .getNameOfOptionDatabaseUserPassword()),
                                    null, null)
                  : cmdLine
                           .getOptionValue(cliOptions
                                    .getNameOfOptionDatabaseUserPassword());

         dbCatalog = cmdLine
                  .getOptionValue(cliOptions.getNameOfOptionDatabaseCatalog());
         dbSchemaPattern = cmdLine
                  .getOptionValue(cliOptions.getNameOfOptionDatabaseSchemaPattern());

         dbExporterFactoryJavaClassName = cmdLine
                  .getOptionValue(cliOptions.getNameOfOptionDatabaseExporterFactoryJavaClass());

         // With no override on the command line, WIPDbExporterFactory is the exporter factory
         // used.
         dbExporterFactoryJavaClass = (null == dbExporterFactoryJavaClassName)
                  ? WIPDbExporterFactory.class.getName()
                  : dbExporterFactoryJavaClassName;

         isSystemExitEnabled = cmdLine
                  .getOptionValue(cliOptions.getNameOfOptionSystemExit());

         // Boolean.parseBoolean yields false for any value other than "true" in any case, so a
         // value such as "yes" disables the exit.
         if (null != isSystemExitEnabled) {
            isSystemExit = Boolean.parseBoolean(isSystemExitEnabled);
         }

         // Only decides whether the usage text is printed in the finally block; an invalid command
         // line still reaches the steps below, where missing values usually make them fail.
         isValid = cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseFile())
                  && cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseDriver())
                  && cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseURL())
                  && cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseName())

                  && cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseUserID())

                  && (cmdLine.hasOption(cliOptions.getNameOfOptionPasswordOnStdin())
                           || cmdLine.hasOption(cliOptions
                                    .getNameOfOptionDatabaseUserPassword()));

         dbProperties = new Properties();
         // Properties.setProperty rejects null, so a missing user or password throws
         // NullPointerException here, and the usage text is then printed because isValid is false.
         dbProperties.setProperty("user", dbUser);
         dbProperties.setProperty("password", dbPassword);
         // Drops this local reference once the password has been copied into the connection
         // properties.
         dbPassword = null; // hide this

         dbConnectionFactory.setDbDriver(dbDriver);
         dbConnectionFactory.setDbURL(dbURL);
         dbConnectionFactory.setDbProperties(dbProperties);

         // new File throws NullPointerException when the database file option is missing.
         exportFile = new File(exportFilename);

         // The connection is opened before the exporter factory is loaded, so a bad factory class
         // name is only reported after a successful connect and is still followed by closing the
         // connection.
         connection = dbConnectionFactory.newConnection2(false);

         dbExporterFactory = newDbExporterFactory(dbExporterFactoryJavaClass);

         dbConfig = new DbConfig();

         dbConfig.setConnection(connection);
         dbConfig.setDatabaseName(databaseName);

         exportProfile = new ExportProfile();
         exportProfile.setDbConfig(dbConfig);
         exportProfile.setProductVersion(productVersion);
         exportProfile.setDatabaseCatalog(dbCatalog);
         // The schema pattern, for example "TestApp%", limits the export to matching schemas; when
         // it is null every schema is exported.
         exportProfile.setDatabaseSchema(dbSchemaPattern);

         dbExporter = dbExporterFactory.newDbExporter(exportProfile);

         {
            final boolean isInfoLogEnabled;

            // The log level is checked before the export, so a level change during a long export
            // does not affect the message logged afterwards.
            isInfoLogEnabled = LOGGER.isInfoEnabled();

            dbExporter.exportDatabaseToFile(exportFile);

            if (isInfoLogEnabled) {
               LOGGER.info("The '" + databaseName
                        + "' database has been exported to the file "
                        + exportFile.getAbsolutePath());
            }
        }
        // Reached only when the export completes without an exception.
        systemExitCode = 0;
      } finally {
         // Cleanup runs on success and on failure: the exporter is destroyed first, then the
         // connection it used is closed.
         if (null != dbExporter) {
            dbExporter.destroy();
         }
         SQLUtil.closeConnection(connection);
         // Printed only when required options are missing. A parse error or an export failure with
         // a complete command line skips the usage text, and the exception propagates.
         if (!isValid) {
            final String nextOption = ("> -");
            final String helpSyntax;

            // Builds a syntax line such as "<class> -dbname <name> -dbdriver <driver> ... [-dbpw
            // <pw> or -stdinpw <arg>]"; 200 is only the initial capacity and the builder grows as
            // needed.
            helpSyntax = new StringBuilder(200).append(DbExporterFactory.class.getName())
                     .append(" -")
                     .append(cliOptionDatabaseName.getOpt())
                     .append(" <")
                     .append(cliOptionDatabaseName.getArgName())

                     .append(nextOption)
                     .append(cliOptionDatabaseDriver.getOpt())
                     .append(" <")
                     .append(cliOptionDatabaseDriver.getArgName())

                     .append(nextOption)
                     .append(cliOptionDatabaseURL.getOpt())
                     .append(" <")
                     .append(cliOptionDatabaseURL.getArgName())

                     .append(nextOption)
                     .append(cliOptionDatabaseCatalog.getOpt())
                     .append(" <")
                     .append(cliOptionDatabaseCatalog.getArgName())

                     .append(nextOption)
                     .append(cliOptionDatabaseSchemaPattern.getOpt())
                     .append(" <")
                     .append(cliOptionDatabaseSchemaPattern.getArgName())

                     .append(nextOption)
                     .append(cliOptionDatabaseFile.getOpt())
                     .append(" <")
                     .append(cliOptionDatabaseFile.getArgName())

                     .append("> [-")
                     .append(cliOptionProductVersion.getOpt())
                     .append(" <")
                     .append(cliOptionProductVersion.getArgName())
                     .append("> ] [-")
                     .append(cliOptionDatabaseExporterFactoryJavaClass.getOpt())
                     .append(" <")
                     .append(cliOptionDatabaseExporterFactoryJavaClass.getArgName())

                     .append(">] -")
                     .append(cliOptionDatabaseUserID.getOpt())
                     .append(" <")
                     .append(cliOptionDatabaseUserID.getArgName())

                     .append("> [")
                     .append(cliOptionDatabaseUserPassword.getOpt())
                     .append(" <")
                     .append(cliOptionDatabaseUserPassword.getArgName())

                     .append("> or -")
                     .append(cliOptionPasswordOnStdin.getOpt())
                     .append(" <")
                     .append(cliOptionPasswordOnStdin.getArgName())
                     .append(']')

                     .toString();

            // Write syntax to the console
            new HelpFormatter().printHelp(helpSyntax, options);
          }
      }

      // Skipped only when the system exit option is set to a false value. If an exception
      // propagates, this line is not reached, and the thread's uncaught exception handler deals
      // with it.
      if (isSystemExit) {
         System.exit(systemExitCode);
      }
   }
}

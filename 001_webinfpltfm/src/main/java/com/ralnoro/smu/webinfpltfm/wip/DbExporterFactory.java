/*
 * Runs a database export from the command line. It parses the options, builds connection-pool
 * properties, and loads an exporter factory class by name, with WIPDbExporterFactory as the
 * default. It then opens and closes one read-only connection through a DbConfig, which makes
 * DbConfig record the database vendor from the connection URL. Next it wraps that DbConfig in an
 * ExportProfile and has the created exporter write the file. A finally block releases the
 * exporter, the connection and both pools, then prints usage if any required option was missing;
 * the process exits with the resulting code unless exit was disabled.
 */
package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.deployment.CLIOptionsConfig;
import com.ralnoro.services.util.UncaughtRuntimeExceptionHandler;
import com.ralnoro.smu.webinfpltfm.CLIOptions;
import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.SQLUtil;
import com.ralnoro.smu.webinfpltfm.wip.schema.WIPDbExporterFactory;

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
 * Command-line entry point for exporting a database to a file.
 */
public class DbExporterFactory extends DbConfig
{
    /** The logger to which all log messages are written. Must not be <code>null</code>.*/
    private static final Logger LOGGER = Logger
        .getLogger(DbExporterFactory.class);

    /* package */static DbExporterFactoryInterface newDbExporterFactory(final String dbExporterFactoryJavaClass)
        throws InstantiationException,
        IllegalAccessException,
        ClassNotFoundException
    {
        // Callers in this package must pass a class name; main always does, because it substitutes
        // the default class when the option is absent.
        if (null == dbExporterFactoryJavaClass)
        {
            throw new IllegalArgumentException("The fully qualified name of the Java class that implements "
                +
                DbExporterFactoryInterface.class.getName() + " must be specified.");
        }
        DbExporterFactoryInterface dbExporterFactory = null;
        // Loads the class through this class's loader and calls its no-argument constructor. The
        // cast throws ClassCastException if the class does not implement
        // DbExporterFactoryInterface.
        dbExporterFactory = (DbExporterFactoryInterface) (DbExporterFactory.class).getClassLoader()
            .loadClass(dbExporterFactoryJavaClass)
            .newInstance();
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Database exporter factory: " + dbExporterFactory.getClass().getName());
        }

        return dbExporterFactory;
    }

    public static void main(final String[] args)
        throws DbException,
        ServiceException,
        ParseException,
        InstantiationException,
        IllegalAccessException,
        ClassNotFoundException,
        SQLException
    {
        // Installed before any other work, so uncaught exceptions from the main thread and any
        // later thread go to this handler.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtRuntimeExceptionHandler(true));

        // Becomes 0 only after the export finishes.
        int systemExitCode = -1;
        DbExporterInterface dbExporter = null;
        // Stays false if parsing throws, so the finally block still prints usage for a malformed
        // command line.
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
        final Option cliOptionProductVersion = cliOptions.createOptionProductVersion();

        final Option cliOptionDatabaseExporterFactoryJavaClass = cliOptions.createOptionDatabaseExporterFactoryJavaClass();
        final Option cliOptionSystemExit = cliOptions.createOptionSystemExit();

        // Created outside the try so the finally block can always close its pools, even when
        // parsing fails.
        final DbConnectionFactory dbConnectionFactory = new DbConnectionFactory();
        boolean isSystemExit = true;
        Connection connection = null;
        String exportFilename = null;

        try
        {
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

            final CommandLine cmdLine = new GnuParser().parse(options, args);

            exportFilename = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseFile());
            final String dbDriver = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseDriver());
            final String dbURL = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseURL());
            final String databaseName = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseName());
            final String productVersion = cmdLine.getOptionValue(cliOptions.getNameOfOptionProductVersion());

            final String dbUser = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseUserID());
            String dbPassword = null;
            // When the stdin option is present, the password is read from standard input and any
            // password option on the command line is ignored.
            if (cmdLine.hasOption(cliOptions.getNameOfOptionPasswordOnStdin()))
            {
                dbPassword = CLIOptionsConfig.getOptionValueFromSystemIn('-' + cliOptions.getNameOfOptionDatabaseUserPassword(),
                    null,
                    null);
            }
            else
            {
                dbPassword = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseUserPassword());
            }

            final String dbCatalog = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseCatalog());
            final String dbSchemaPattern = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseSchemaPattern());
            final String dbExporterFactoryJavaClassName = cmdLine.getOptionValue(cliOptions.getNameOfOptionDatabaseExporterFactoryJavaClass());
            final String dbExporterFactoryJavaClass = (null == dbExporterFactoryJavaClassName)
                ? WIPDbExporterFactory.class.getName()
                : dbExporterFactoryJavaClassName;
            final String isSystemExitEnabled = cmdLine.getOptionValue(cliOptions.getNameOfOptionSystemExit());
            if (null != isSystemExitEnabled)
            {
                // Boolean.parseBoolean accepts only "true", ignoring case; any other value, such
                // as "yes", disables System.exit.
                isSystemExit = Boolean.parseBoolean(isSystemExitEnabled);
            }

            // This flag does not stop execution; it only decides whether usage is printed in the
            // finally block. At least one of the stdin option or the password option must be
            // given.
            isValid = cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseFile()) &&
                cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseDriver()) &&
                cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseURL()) &&
                cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseName()) &&
                cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseUserID()) &&
                (cmdLine.hasOption(cliOptions.getNameOfOptionPasswordOnStdin()) || cmdLine.hasOption(cliOptions.getNameOfOptionDatabaseUserPassword()));

            /*
             * Set database properties for the export database connection pool.
             */
            final Properties dbProperties = new Properties();
            // Properties rejects null values, so a missing driver, URL, user or password raises
            // NullPointerException in this block. The finally block then prints usage because
            // isValid is false.
            dbProperties.setProperty(DbConfig.DB_DRIVER, dbDriver);
            dbProperties.setProperty(DbConfig.DB_URL, dbURL);
            dbProperties.setProperty(DbConfig.CONNECTION_USER, dbUser);
            dbProperties.setProperty(DbConfig.CONNECTION_PASSWORD, dbPassword);
            // Only the local reference is cleared; the password stays in dbProperties for
            // setDbProperties.
            dbPassword = null;
            // These defaults can be overridden in setDbProperties. The importer.pool.min system
            // property replaces the minimum of 5. The importer.pool.max system property replaces
            // the maximum of 15 with double its value; for example, 10 gives a maximum of 20. The
            // increment of 5 is always taken from here.
            dbProperties.setProperty(DbConfig.POOL_ACQUIRE_INCREMENT, Integer.toString(5));
            dbProperties.setProperty(DbConfig.POOL_SIZE_MIN, Integer.toString(5));
            dbProperties.setProperty(DbConfig.POOL_SIZE_MAX, Integer.toString(15));
            // May throw IllegalArgumentException for a driver the pool rejects or a password that
            // cannot be decoded, and NumberFormatException for a non-numeric importer.pool.*
            // value.
            dbConnectionFactory.setDbProperties(dbProperties);

            final File exportFile = new File(exportFilename);
            final DbExporterFactoryInterface dbExporterFactory = newDbExporterFactory(dbExporterFactoryJavaClass);

            final DbConfig dbConfig = new DbConfig();
            dbConfig.setDbConnectionFactory(dbConnectionFactory);
            dbConfig.setDatabaseName(databaseName);
            // The first connection taken through DbConfig sets its vendor from the connection's
            // URL, which setFetchSize later relies on. It also checks that the database can be
            // reached before the export begins.
            connection = dbConfig.getConnection(true);
            SQLUtil.closeConnection(connection);
            // Cleared after closing so the finally block does not close the same connection a
            // second time.
            connection = null;

            final ExportProfile exportProfile = new ExportProfile();
            // The exporter reaches the database through this DbConfig, and so through the pools
            // configured above.
            exportProfile.setDbConfig(dbConfig);
            exportProfile.setProductVersion(productVersion);
            exportProfile.setDatabaseCatalog(dbCatalog);
            exportProfile.setDatabaseSchema(dbSchemaPattern);

            dbExporter = dbExporterFactory.newDbExporter(exportProfile);

            final boolean isInfoLogEnabled = LOGGER.isInfoEnabled();
            dbExporter.exportDatabaseToFile(exportFile);

            if (isInfoLogEnabled)
            {
                LOGGER.info("The '" + databaseName + "' database has been exported to the file " +
                    exportFile.getAbsolutePath());
            }

            /*
             * No problems encountered.
             */
            systemExitCode = 0;
        }
        finally
        {
            // Released before the pools are closed, so the exporter gives up its resources while
            // the pools are still open.
            if (null != dbExporter)
            {
                dbExporter.destroy();
            }

            SQLUtil.closeConnection(connection);
            dbConnectionFactory.destroy();

            // Runs inside the finally block, so usage is printed even while an exception from the
            // try block is propagating.
            if (!isValid)
            {
                // Closes the previous argument placeholder and starts the next flag, giving usage
                // text of the form "-X <arg> -Y <arg>".
                final String nextOption = "> -";
                StringBuilder sb = new StringBuilder(200).append(DbExporterFactory.class.getName())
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
                    .append(']');

                // Prints the assembled usage line followed by the formatter's description of every
                // registered option.
                new HelpFormatter().printHelp(sb.toString(), options);
            }

        }

        // Reached only when the try block completes, because an exception leaves main from the
        // finally block. With exit disabled, main simply returns, so a caller in the same JVM can
        // continue.
        if (isSystemExit)
        {
            System.exit(systemExitCode);
        }
    }
}

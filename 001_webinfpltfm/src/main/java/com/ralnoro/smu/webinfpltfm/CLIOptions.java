/*
 * Builds the Apache Commons CLI options shared by the exporter and importer, keeping each option's
 * name in one constant used by both its create method and its name getter, so the code that
 * registers an option and the code that reads its parsed value use the same string. Every create
 * call returns a new Option, so one instance of this stateless class can build options for several
 * parsers. All options but the password flag take exactly one argument and go through newOption.
 */
package com.ralnoro.smu.webinfpltfm;

import org.apache.commons.cli.Option;

/**
 * The command line options of the database exporter and importer programs.
 */
public class CLIOptions
{
    /**
     * These strings are the option names typed after the dash, for example -dbdriver; renaming one
     * changes the accepted command line, while the matching getter keeps callers in step.
     */
    private static final String OPTION_DATABASE_CATALOG = "catalog";
    private static final String OPTION_DATABASE_DRIVER = "dbdriver";
    private static final String OPTION_DATABASE_EXPORTER_FACTORY = "dbexporterfactory";
    private static final String OPTION_DATABASE_IMPORTER_FACTORY = "dbimporterfactory";
    private static final String OPTION_DATABASE_FILE = "dbfile";
    private static final String OPTION_DATABASE_NAME = "dbname";
    private static final String OPTION_DATABASE_SCHEMA_PATTERN = "schemaPattern";
    private static final String OPTION_DATABASE_URL = "dburl";
    private static final String OPTION_DATABASE_USER_ID = "dbuser";
    private static final String OPTION_DATABASE_USER_PASSWORD = "dbpw";
    /**
     * The only option that takes no argument; its presence alone turns it on.
     */
    private static final String OPTION_PASSWORD_ON_STDIN = "stdinpw";
    private static final String OPTION_PRODUCT_VERSION = "productversion";
    private static final String OPTION_SYSTEM_EXIT = "systemexit";

    /**
     * Shared builder for the options that take a value: the option has one required argument, and
     * argName is the placeholder printed for that value in usage help.
     */
    private static Option newOption(final String name, final String argName, final String description)
    {
        final Option option = new Option(name, true, description);
        option.setArgName(argName);
        return option;
    }

    public Option createOptionDatabaseCatalog()
    {
        return newOption(OPTION_DATABASE_CATALOG, "catalog", "The database catalog.");
    }

    public String getNameOfOptionDatabaseCatalog()
    {
        return OPTION_DATABASE_CATALOG;
    }

    public Option createOptionDatabaseDriver()
    {
        return newOption(OPTION_DATABASE_DRIVER, "driver class", "The Java class name of the JDBC driver.");
    }

    public String getNameOfOptionDatabaseDriver()
    {
        return OPTION_DATABASE_DRIVER;
    }

    public Option createOptionDatabaseExporterFactoryJavaClass()
    {
        return newOption(OPTION_DATABASE_EXPORTER_FACTORY, "class", "The Java class name of the database exporter factory.");
    }

    public String getNameOfOptionDatabaseExporterFactoryJavaClass()
    {
        return OPTION_DATABASE_EXPORTER_FACTORY;
    }

    /**
     * Shares the argName class with the exporter factory option, so usage help tells the two apart
     * only by name and description.
     */
    public Option createOptionDatabaseImporterFactoryJavaClass()
    {
        return newOption(OPTION_DATABASE_IMPORTER_FACTORY, "class", "The Java class name of the database importer factory.");
    }

    public String getNameOfOptionDatabaseImporterFactoryJavaClass()
    {
        return OPTION_DATABASE_IMPORTER_FACTORY;
    }

    public Option createOptionDatabaseFile()
    {
        return newOption(OPTION_DATABASE_FILE, "file", "The export file.");
    }

    public String getNameOfOptionDatabaseFile()
    {
        return OPTION_DATABASE_FILE;
    }

    public Option createOptionDatabaseName()
    {
        return newOption(OPTION_DATABASE_NAME, "name", "The name of the database.");
    }

    public String getNameOfOptionDatabaseName()
    {
        return OPTION_DATABASE_NAME;
    }

    public Option createOptionDatabaseSchemaPattern()
    {
        return newOption(OPTION_DATABASE_SCHEMA_PATTERN, "pattern", "The database schema pattern.");
    }

    public String getNameOfOptionDatabaseSchemaPattern()
    {
        return OPTION_DATABASE_SCHEMA_PATTERN;
    }

    public Option createOptionDatabaseURL()
    {
        return newOption(OPTION_DATABASE_URL, "url", "The JDBC URL of the database.");
    }

    public String getNameOfOptionDatabaseURL()
    {
        return OPTION_DATABASE_URL;
    }

    public Option createOptionDatabaseUserID()
    {
        return newOption(OPTION_DATABASE_USER_ID, "user", "The database user.");
    }

    public String getNameOfOptionDatabaseUserID()
    {
        return OPTION_DATABASE_USER_ID;
    }

    public Option createOptionDatabaseUserPassword()
    {
        return newOption(OPTION_DATABASE_USER_PASSWORD, "password", "The database user's password.");
    }

    public String getNameOfOptionDatabaseUserPassword()
    {
        return OPTION_DATABASE_USER_PASSWORD;
    }

    /**
     * A flag: the password is read from the first line of standard input.
     */
    public Option createOptionPasswordOnStdin()
    {
        // Built directly rather than through newOption because hasArg is false, so the flag
        // consumes no following token; this class only declares it and does not read standard
        // input itself.
        final Option option = new Option(OPTION_PASSWORD_ON_STDIN, false, "Read the database user's password from standard input.");
        option.setArgName("password on stdin");
        return option;
    }

    public String getNameOfOptionPasswordOnStdin()
    {
        return OPTION_PASSWORD_ON_STDIN;
    }

    public Option createOptionProductVersion()
    {
        return newOption(OPTION_PRODUCT_VERSION, "version", "The product version of the database, e.g. 9.4_M2.");
    }

    public String getNameOfOptionProductVersion()
    {
        return OPTION_PRODUCT_VERSION;
    }

    public Option createOptionSystemExit()
    {
        // This option only carries the text the user types; nothing here checks it against true or
        // false or supplies a default.
        return newOption(OPTION_SYSTEM_EXIT, "true|false", "Whether the program ends with System.exit (default true).");
    }

    public String getNameOfOptionSystemExit()
    {
        return OPTION_SYSTEM_EXIT;
    }
}

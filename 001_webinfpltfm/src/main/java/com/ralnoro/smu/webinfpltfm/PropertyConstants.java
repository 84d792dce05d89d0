package com.ralnoro.smu.webinfpltfm;

/**
 * Constants used throughout the import input streams and profiles.
 */
public final class PropertyConstants {

    /**
     * Key to retrieve the ZipFactory property.
     */
    public static final String PROPERTYNAME_ZIPFACTORY = "zip.factory";

    /**
     * Key to retrieve the database schema usage version.
     */
    public static final String PROPERTYNAME_DATABASE_SCHEMA_USAGEVERSION = "database.schemaUsageVersion";

    /**
     * Key to retrieve the file version of binary format files.
     */
    public static final String PROPERTYNAME_DATABASE_FILE_USAGEVERSION = "database.fileUsageVersion";

    /**
     * Private constructor to prevent instantiation of this class.
     */
    private PropertyConstants() {
        // Nothing to do.
    }
}

package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.util.UsageVersion;

/**
 * Factory for creating instances of ObjectReaderWriterInterface.
 */
public final class ObjectReaderWriterFactory {

    /**
     * Private constructor to prevent instantiation of this class.
     */
    private ObjectReaderWriterFactory() {
        // Nothing to do.
    }

    /**
     * A factory method for creating the object reader/writer for the specified
     * version.
     * @param databaseTableVersion
     *          The database file version.
     *
     * @return
     *          The object reader writer for the file version.
     */
    public static ObjectReaderWriterInterface newObjectReaderWriter(final UsageVersion databaseTableVersion) {
        final ObjectReaderWriterInterface reader;
        // The result is zero or less when the given version is 3.0.0 or later. So 3.0.0 and 3.1.0
        // get the unshared reader, and 2.1.0 gets the shared one.
        if (0 >= DbFileVersions.VERSION_3_0_0.compareTo(databaseTableVersion)) {
            reader = new UnsharedObjectReaderWriter();
        } else {
            reader = new SharedObjectReaderWriter();
        }

        return reader;
    }
}

package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.DbException;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * Strategy for accessing ZIP entries in ZIP files.
 * 
 */
public class ZIPStrategy
        extends AbstractZIPStrategy<ZipFile, ZipEntry> {

    /**
     * The system logger.
     */
    private static final Logger LOGGER = Logger.getLogger(ZIPStrategy.class);

    /**
     * Create the instance of this class.
     */
    public ZIPStrategy() {

        // Passes 0 where the Commons Compress strategy passes 1; this strategy reads every table
        // from one archive.
        super(0);
    }

    /**
     * Answer the ZIP entry for the specified entry name.
     * 
     * @param zipEntryName
     *            the name of the ZIP entry
     * @return ZipEntry The ZIP entry, if it exist in the ZIP file; otherwise,
     *         null
     */
    @Override
    public ZipEntry getZipEntry(String zipEntryName) {

        ZipEntry entry = null;
        ZipFile zipFile = getZipFile();
        if (null == zipFile) {
            zipFile = newZipFile();
        }
        if (null != zipFile && null != zipEntryName) {
                entry = zipFile.getEntry(zipEntryName);
            }

        return entry;
    }

    /**
     * Answers a new input stream for reading the specified zipEntry.
     * 
     * @param zipFile
     *            The ZIP file containing the entry.
     * @param zipEntry
     *            The ZIP entry.
     * @return is The input stream to open for the specified zipEntry.
     * @throws IOException
     *             if an error occurs opening the InputStream
     */
    @Override
    protected InputStream newInputStreamForEntry(ZipFile zipFile,
            ZipEntry zipEntry) throws IOException {

        if (null == zipFile) {
            throw new IllegalArgumentException("A ZIP file must be specified.");
        }

        if (null == zipEntry) {
            throw new IllegalArgumentException("A ZIP entry must be specified.");
        }

        // Buffered because entries are read as serialized streams.
        InputStream is = new BufferedInputStream(zipFile.getInputStream(
                zipEntry));
        
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Opened input stream to " + zipEntry.getName());
        }

        return is;

    }

    @Override
    protected ZipFile newZipFile(File file) throws DbException {

        // The file is not registered with addZIPFile here, unlike the Commons Compress strategy.
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
        } catch (ZipException e) {
            throw new DbException("Unable to construct ZipFile for "
                    + file.getAbsolutePath(), e);
         } catch (IOException e) {
             throw new DbException("Unable to set the ZIP file "
                     + file.getAbsolutePath(), e);
         }

        return zipFile;
    }

    /**
     * Entries live under tables/ in the single archive; index 0 has no suffix, e.g. ("USERS", 0)
     * gives "tables/USERS.ser" and ("USERS", 2) gives "tables/USERS-2.ser".
     */
    @Override
    public String getTableEntryName(String tableName, int archiveEntry) {

        StringBuilder builder = new StringBuilder(
                10 + tableName.length()).
                    append("tables/").
                    append(tableName);

        if (0 < archiveEntry) {
            builder.append('-').append(archiveEntry);
        }

        builder.append(".ser");
        return builder.toString();
    }

    /**
     * Every table lives in the same archive, so the name is always the configured file's name and
     * both arguments are ignored.
     */
    @Override
    public String getTableZipName(String tableName, int archiveIndex) {

        File zipFile = getFile();
        return zipFile.getName();
    }

    /**
     * Reuses the already-open archive by file name and opens it only if absent; the requested name
     * is ignored.
     */
    @Override
    public ZipFile newZipFileForTable(String zipName) throws DbException {

        String zipFileName = getFile().getName();
        ZipFile zipFile = getZIPFile(zipFileName);
        if (null == zipFile) {
            zipFile = super.newZipFile();
        }

        return zipFile;
    }

    /**
     * Entry lookup only needs the name, since the archive is shared.
     */
    @Override
    protected ZipEntry getZipEntryTable(ZipFile zipFile, String tableName,
            String zipEntryName, int archiveIndex) {

        return getZipEntry(zipEntryName);
    }

    /**
     * Close the specified ZIP file.
     * @param zipFile The ZIP file to close.
     */
    @Override
    public void closeZIPFile(ZipFile zipFile) {

        if (null != zipFile) {
            try {
                zipFile.close();
            } catch (IOException e) {
                LOGGER.error("Unable to close ZIP file.", e);
            }
        }
    }

    /**
     * Closes the specified ZIP file.
     * 
     * @param file
     *            The name of the ZIP file.
     * @param zipFile
     *            The ZIP file to close
     */
    private void closeZIPFile(String file, ZipFile zipFile) {

        if (null != zipFile) {
            closeZIPFile(zipFile);
            removeZIPFile(file);
        }

    }

    @Override
    public Closeable newCloseable(String file, ZipFile zipFile) {

        return new ZipFileCloseable(file, zipFile);
    }
   
    /**
     * Inner class that is used to encapsulate a
     * file name and its already opened ZIP file in a closeable manner. This
     * allows a developer to write the following:
     * <pre>
     * try (Closeable closeable = new ZipFileCloseable(fileName, zipFile)) {
     *     // Perform work with the zipFile and it will be closed automatically.
     * } catch (IOException e) {
     *     // IOException encountered when attempting to close the zipFile.
     * }
     * </pre>
     *
     */
    private class ZipFileCloseable implements Closeable {
        
        /**
         * The name of the ZIP file to be closed
         */
        private final String _fileName;
        
        /**
         * The ZIP file to be closed
         */
        private ZipFile _zipFile;
        
        /**
         * Create the instance of this inner class.
         * @param fileName The name of the ZIP file to be closed
         * @param zipFile The ZIP file to be closed.
         */
        ZipFileCloseable(String fileName, ZipFile zipFile) {
            
            _fileName = fileName;
            _zipFile = zipFile;
        }

        /**
         * Clears the reference so a repeated close has nothing left to close.
         */
        @Override
        public void close() throws IOException {
            closeZIPFile(_fileName, _zipFile);
            _zipFile = null;
        }
    }
    
}

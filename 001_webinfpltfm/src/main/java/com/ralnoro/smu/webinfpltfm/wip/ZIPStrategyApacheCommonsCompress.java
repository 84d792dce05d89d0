package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.CloseUtil;
import com.ralnoro.smu.webinfpltfm.DbException;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipException;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.log4j.Logger;

/**
 * Strategy for accessing ZIP entries in ZIP files.
 * 
 */
public class ZIPStrategyApacheCommonsCompress
        extends AbstractZIPStrategy<ZipFile, ZipArchiveEntry> {

    /**
     * The system logger.
     */
    private static final Logger LOGGER =
            Logger.getLogger(ZIPStrategyApacheCommonsCompress.class);

    /**
     * Create the instance of this class.
     */
    public ZIPStrategyApacheCommonsCompress() {

        // Passes 1 where ZIPStrategy passes 0; this strategy keeps each table in its own archive.
        super(1);
    }

    /**
     * Never opens a file; returns null until a ZIP file is current.
     */
    @Override
    public ZipArchiveEntry getZipEntry(String zipEntryName) {

        ZipArchiveEntry entry = null;
        if (null != zipEntryName) {
            ZipFile zipFile = getZipFile();
            if (null != zipFile && null!= zipEntryName) {
                entry = zipFile.getEntry(zipEntryName);
            }
        }

        return entry;
    }

    @Override
    protected InputStream newInputStreamForEntry(ZipFile zipFile,
            ZipArchiveEntry zipEntry) throws IOException {

        if (null == zipFile) {
            throw new IllegalArgumentException("A ZIP file must be specified.");
        }

        if (null == zipEntry) {
            throw new IllegalArgumentException("A ZIP entry must be specified.");
        }

        InputStream is = new BufferedInputStream(zipFile.getInputStream(
                zipEntry));
        
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Opened input stream to " + zipEntry.getName());
        }

        return is;
    }

    /**
     * Registers the opened file under its simple name so it can be found and later removed by
     * closeZIPFile.
     */
    @Override
    protected ZipFile newZipFile(File file) throws DbException {

        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            addZIPFile(file.getName(), zipFile);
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
     * Always suffixed with the index, e.g. ("USERS", 0) gives "USERS-0.ser".
     */
    @Override
    public String getTableEntryName(String tableName, int tableIndex) {

        StringBuilder builder = new StringBuilder(
                5 + tableName.length()).
                    append(tableName).
                    append('-').
                    append(tableIndex).
                    append(".ser");

        return builder.toString();
    }

    /**
     * Per-table archive name, e.g. ("USERS", 3) gives "TABLE_USERS-3.zip".
     */
    @Override
    public String getTableZipName(String tableName, int tableIndex) {

        StringBuilder builder = new StringBuilder(
                20 + tableName.length()).
                    append("TABLE_").
                    append(tableName).
                    append('-').
                    append(tableIndex).
                    append(".zip");

        return builder.toString();
   }

    /**
     * Resolves the name next to the configured file and opens a new archive on every call, each
     * one registered by name.
     */
    @Override
    public ZipFile newZipFileForTable(String zipFileName) throws DbException {

        ZipFile zipFile = null;

        File file = getFile();
        File parentDir = file.getParentFile();
        File zipFile4Table = new File(parentDir, zipFileName);
        zipFile = newZipFile(zipFile4Table);

        return zipFile;
    }

    /**
     * Returns null if any of the archive, table name or entry name is null.
     */
    @Override
    protected ZipArchiveEntry getZipEntryTable(ZipFile zipFile, String tableName,
            String zipEntryName, int index) throws DbException {

        ZipArchiveEntry zipEntry = null;

        if (null != zipFile && null!= tableName && null != zipEntryName) {

            zipEntry = zipFile.getEntry(zipEntryName);
        }

        return zipEntry;
    }

    /**
     * Close the specified ZIP file.
     * @param zipFile The ZIP file to close.
     */
    @Override
    public void closeZIPFile(ZipFile zipFile) {

        // CloseUtil handles any close failure, so this method throws nothing.
        if (null != zipFile) {
            CloseUtil.close(zipFile);
        }
    }

    /**
     * Close the ZIP file and remove it from the collection of ZIP files.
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
    public java.io.Closeable newCloseable(String file, ZipFile zipFile) {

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
         * @param file The name of the ZIP file to be closed
         * @param zipFile The ZIP file to be closed.
         */
        ZipFileCloseable(String file, ZipFile zipFile) {
            
            _fileName = file;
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

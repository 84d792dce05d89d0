package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.DbException;
import com.ralnoro.smu.webinfpltfm.ImportSummary;

import java.io.File;

/**
 * Import implementation interface.
 * 
 * 
 */
public interface DbImporterInterface
{
	/**
	 * Set the import profile for an import.
	 * @param importProfile the {@link ImportProfile} which controls the import.
	 * @throws DbException if an error is encountered.
	 */
	void setImportProfile(ImportProfile importProfile) throws DbException;
	
	/**
	 * Return the import profile used for controlling the import process.
	 * @return the import profile used for controlling the import process.
	 */
	ImportProfile getImportProfile();
	
	/**
	 * Imports databsae records from the specified file into the users database.
	 * @param zipFile the file from which database records will be imported from.
	 * @return the Import summary containing the number of records imported.
	 * @throws DbException
	 */
	ImportSummary importDatabase(File zipFile) throws DbException;
	
	/**
	 * Release all resources associated with the implementation of this interface. Once this method is called, this instance may not be reused.
	 */
	void destroy();
}

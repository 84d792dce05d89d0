package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.DbException;

/**
 * Factory interface for {@link DbImporterInterface} implementations.
 * 
 */
public interface DbImporterFactoryInterface
{
	/**
	 * Return a new instance of an implementation of {@link DbImporterInterface}.
	 * @param importProfile
	 * @return a new instance of an implementation of {@link DbImporterInterface}.
	 * @throws DbException
	 */
	DbImporterInterface newDbImporter(ImportProfile importProfile) throws DbException;
	
	/**
	 * Release all resources associated with this object. Once this method is called, this instance may not be reused.
	 */
	void destroy();
}

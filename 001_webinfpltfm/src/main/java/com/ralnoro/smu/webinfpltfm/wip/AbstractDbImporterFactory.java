package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.DbException;

/**
 * An abstract super class for implementations of the DbImporterFactoryInterface.
 */
public abstract class AbstractDbImporterFactory implements DbImporterFactoryInterface {
	/**
	 * Protected so that only subclasses are created. destroy does nothing here, and subclasses
	 * holding resources can override it.
	 */
	protected AbstractDbImporterFactory() {
	}

	/**
	 * Creates an instance of DbImporterInterface using the ImportProfile.
	 * 
	 * @param importProfile
	 * @return an instance of DbImporterInterface
	 * @throws DbException
	 */
	@Override
	public abstract DbImporterInterface newDbImporter(final ImportProfile importProfile) throws DbException;

	/**
	 * Empty method
	 */
	@Override
	public void destroy() {
	}
}

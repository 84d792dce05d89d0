package com.ralnoro.smu.webinfpltfm.wip;

import com.ralnoro.smu.webinfpltfm.DbException;

/**
 * An abstract super class for implementations of the DbExporterFactoryInterface.
 */
public abstract class AbstractDbExporterFactory implements DbExporterFactoryInterface {
	/**
	 * Protected so that only subclasses are created. They must supply newDbExporter.
	 */
	protected AbstractDbExporterFactory() {
	}

	/**
	 * Creates an instance of DbExporterInterface using the ExportProfile.
	 * 
	 * @param exportProfile
	 * @return an instance of DbExporterInterface
	 * @throws DbException
	 */
	@Override
	public abstract DbExporterInterface newDbExporter(final ExportProfile exportProfile) throws DbException;
}

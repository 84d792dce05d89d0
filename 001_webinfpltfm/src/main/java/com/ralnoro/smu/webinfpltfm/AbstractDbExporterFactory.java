package com.ralnoro.smu.webinfpltfm;

/**
 * Abstract implementation of a {@link DbExporterFactoryInterface}.
 */
public abstract class AbstractDbExporterFactory implements DbExporterFactoryInterface {

	/**
	 * Default constructor.
	 */
	@SuppressWarnings("PMD.UncommentedEmptyConstructor")
	protected AbstractDbExporterFactory() {
		// Subclasses only supply newDbExporter; this class holds no state, so construction has
		// nothing to set up.
		super(); // Do nothing.
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.smu.webinfpltfm.DbExporterFactoryInterface#newDbExporter(com.ralnoro.smu.webinfpltfm.ExportProfile)
	 */
	@Override
	public abstract DbExporterInterface newDbExporter(final ExportProfile exportProfile) throws DbException;

}

package com.ralnoro.smu.webinfpltfm;

/**
 * Abstract implementation of a {@link DbImporterFactoryInterface}.
 */
public abstract class AbstractDbImporterFactory implements DbImporterFactoryInterface {

	/**
	 * Default constructor.
	 */
	@SuppressWarnings("PMD.UncommentedEmptyConstructor")
	protected AbstractDbImporterFactory() {
		// Subclasses only supply newDbImporter; destroy is a no-op here, so subclasses holding
		// resources must override it.
		super(); // Do nothing.
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.smu.webinfpltfm.DbImporterFactoryInterface#destroy()
	 */
	@Override
    public void destroy() {
	    // Do nothing.
    }

	/* (non-Javadoc)
	 * @see com.ralnoro.smu.webinfpltfm.DbImporterFactoryInterface#newDbImporter(com.ralnoro.smu.webinfpltfm.ImportProfile)
	 */
	@Override
	public abstract DbImporterInterface newDbImporter(final ImportProfile importProfile) throws DbException;

}

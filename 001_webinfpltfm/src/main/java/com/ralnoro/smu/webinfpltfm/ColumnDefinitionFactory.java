package com.ralnoro.smu.webinfpltfm;

/**
 * Creates a {@link ColumnDefinitionFactoryInterface}.
 */
public final class ColumnDefinitionFactory {

	/**
	 * Default constructor.
	 */
	private ColumnDefinitionFactory() {
		super();
		// Do nothing;
	}

	/**
	 * Creates a new column definition factory.
	 * @param dbMetaData The database's meta data. Cannot be <code>null</code>.
	 * @return A new {@link ColumnDefinitionFactoryInterface}.
	 */
	public static ColumnDefinitionFactoryInterface newColumnDefinitionFactory(final DbMetaData dbMetaData) {
		// Every caller gets the default implementation; the meta data is passed through as given.
		return new DefaultColumnDefinitionFactory(dbMetaData);
	}

}

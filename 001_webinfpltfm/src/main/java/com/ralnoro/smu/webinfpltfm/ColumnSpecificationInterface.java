package com.ralnoro.smu.webinfpltfm;

import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface;

/**
 * Specifies, on a column basis, how its data may be processed.
 */
public interface ColumnSpecificationInterface {

	/**
	 * Processes the data and returns the data.
	 * @param fromColumnDefinition The column definition for the source data. Could be <code>null</code>.
	 * @param toColumnDefinition The column definition for the target data. Cannot be <code>null</code>.
	 * @param data The data. May be <code>null</code>.
	 * @return The processed data. May be <code>null</code>.
	 */
	public Object processColumn(final ColumnDefinition fromColumnDefinition, final ColumnDefinition toColumnDefinition, final Object data);

	/**
	 * @return The data adapter, or <code>null</code> if none exists.
	 */
	public DataAdapterInterface getDataAdapter();

	/**
	 * Sets the data adapter for obtaining objects from a result set, or writing objects to a prepared statement.
	 * @param dataAdapter The data adapter. May be <code>null</code>.
	 */
	public void setDataAdapter(final DataAdapterInterface dataAdapter);

}

package com.ralnoro.smu.webinfpltfm;

import java.sql.DatabaseMetaData;
import java.sql.Types;

import com.ralnoro.smu.webinfpltfm.adapters.DataAdapterInterface;

/**
 * Allows a user to specify specialized kinds of column data.
 */
public class ColumnSpecification implements ColumnSpecificationInterface {

	private DataAdapterInterface _dataAdapter;

	/**
	 * {@inheritDoc}
	 */
	@Override
    public Object processColumn(final ColumnDefinition fromColumnDefinition, final ColumnDefinition toColumnDefinition, final Object data) {
		Object toData = data;

		// The adapter runs first; null handling then applies to its result, so an adapter
		// returning null still gets the empty string default.
		if (null != _dataAdapter) {
			toData = _dataAdapter.getData(fromColumnDefinition, toColumnDefinition, data);
		}
		if (null == toData) {
			toData = adaptNull(toData, toColumnDefinition);
		}

		return toData;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    public DataAdapterInterface getDataAdapter() {
	    return _dataAdapter;
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
    public void setDataAdapter(final DataAdapterInterface dataAdapter) {
	    _dataAdapter = dataAdapter;
    }

	/**
	 * Replaces a <code>null</code> value with an empty string for a non-nullable text column.
	 * @param data The data. May be <code>null</code>.
	 * @param columnDefinition The column definition. Cannot be <code>null</code>.
	 * @return The data, or an empty string if the data is <code>null</code> and the column is a non-nullable text column.
	 */
	public static Object adaptNull(final Object data, final ColumnDefinition columnDefinition) {
		Object toData = data;
		
		// Forbid null values if the column is not nullable
		if ((null == toData) && (DatabaseMetaData.columnNoNulls == columnDefinition.getNullable())) {
        	final int dataType = columnDefinition.getDataType();
        	switch (dataType) {
	        	case Types.LONGNVARCHAR:
	        	case Types.LONGVARCHAR:
	        	case Types.CHAR:
	        	case Types.VARCHAR:
	        		toData = ""; //NON-NLS-1$
	        		break;
	        	default: // Do nothing.
        	}
        }
		
		return toData;
   }

}

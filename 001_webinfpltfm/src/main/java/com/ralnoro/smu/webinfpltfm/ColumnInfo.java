package com.ralnoro.smu.webinfpltfm;

import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Column definitions, data type and primary key.
 */
public class ColumnInfo {

	/**
	 * Stored names are upper case in Locale.US so lookups match whatever case the source gave, and
	 * a locale like Turkish cannot change the letter i.
	 */
	private static final Logger LOGGER = Logger.getLogger(ColumnInfo.class);
	private String _columnName;
	private boolean _isDeleted;
	private ColumnDefinition _fromColumnDefinition;
	private ColumnDefinition _toColumnDefinition;
	private ColumnSpecificationInterface _columnSpecification;

	/**
	 * @return <code>true</code> if the column is deleted; otherwise, <code>false</code>.
	 */
	public boolean isDeleted() {
		return _isDeleted;
	}

	/**
	 * Flags the column as being deleted if <code>true</code>.
	 * @param isDeleted The deleted flag.
	 */
	public void setIsDeleted(final boolean isDeleted) {
		_isDeleted = isDeleted;
	}

	/**
	 * @return The uppercased column name. Never <code>null</code> unless it was null upon calling set column name.
	 * {@see {@link #setColumnName(String)}.
	 */
	public String getColumnName() {
		return _columnName;
	}

	/**
	 * Sets the column name. The column name is upper cased.
	 * @param columnName The column name.
	 */
	public void setColumnName(final String columnName) {
		// Null is kept as null rather than becoming an empty string.
		_columnName = (null == columnName) ? columnName : columnName.toUpperCase(Locale.US);
	}

	/**
	 * @return The column definition.
	 */
	public ColumnDefinition getFromColumnDefinition() {
		return _fromColumnDefinition;
	}

	/**
	 * Sets the column definition.
	 * @param fromColumnDefinition The column definition.
	 */
	public void setFromColumnDefinition(final ColumnDefinition fromColumnDefinition) {
		_fromColumnDefinition = fromColumnDefinition;
	}

	/**
	 * @return The column definition.
	 */
	public ColumnDefinition getToColumnDefinition() {
		return _toColumnDefinition;
	}

	/**
	 * Sets the column definition.
	 * @param toColumnDefinition The column definition.
	 */
	public void setToColumnDefinition(final ColumnDefinition toColumnDefinition) {
		_toColumnDefinition = toColumnDefinition;
	}

	/**
	 * @return The column's specification.
	 */
	public ColumnSpecificationInterface getColumnSpecification() {
		return _columnSpecification;
	}

	/**
	 * Sets the column's specification.
	 * @param columnSpecification The column specification. May be <code>null</code>.
	 */
	public void setColumnSpecification(final ColumnSpecificationInterface columnSpecification) {
		_columnSpecification = columnSpecification;
	}

	/**
	 * Adapts the data based on the column's specification.
	 * No data adaption is performed if no column specification was set.
	 * The output is logged if the debug log level is enabled.
	 * @param data The data. May be <code>null</code>.
	 * @return The data adapted if there is a specification; otherwise, the same data (no modification).
	 * {@see {@link #setColumnSpecification(ColumnSpecificationInterface)}.
	 */
	public Object adaptData(final Object data) {
		Object value = data;
		if (null != _columnSpecification) {
			// The specification gets both definitions so it can convert between the source and
			// target column types.
			value = _columnSpecification.processColumn(_fromColumnDefinition, _toColumnDefinition, value);
		}

		// The check avoids building the string when debug is off, since this runs once per column
		// per row.
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("      " + _columnName + '=' + value);  //NON-NLS-1$
		}

		return value;
	}

}

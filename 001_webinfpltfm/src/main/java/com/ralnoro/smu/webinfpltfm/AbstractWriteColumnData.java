package com.ralnoro.smu.webinfpltfm;

import java.io.ObjectOutputStream;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

/**
 * An abstract implementation of the {@link WriteColumnDataInterface}. 
 */
public abstract class AbstractWriteColumnData implements WriteColumnDataInterface {

	/** A useful logger. */
	protected static final Logger LOGGER = Logger.getLogger(AbstractWriteColumnData.class.getName());

	/**
	 * One buffer utility per writer instance, since its buffer length is mutable instance state.
	 */
	private final ByteArrayUtil _byteArrayUtil = new ByteArrayUtil();
	private final DbVendor _dbVendor;
	private boolean _isReplacingNulCharactersInText = true;
	private final ObjectReaderWriterInterface _objectReaderWriter;

	/**
	 * Constructor with parameters.
	 * @param dbVendor The database vendor. Cannot be <code>null</code>.
	 * @param objectReaderWriter An object reader writer. Cannot be <code>null</code>.
	 * @throws IllegalArgumentException if the database vendor is <code>null</code> or the object reader
	 * writer is <code>null</code>.
	 */
	public AbstractWriteColumnData(final DbVendor dbVendor, final ObjectReaderWriterInterface objectReaderWriter) {
		super();
		// Both arguments are checked before any field is assigned, so a half-built writer is never
		// returned.
		if (null == dbVendor) {
			throw new IllegalArgumentException("A database vendor must be specified."); //NON-NLS-1$
		}
		if (null == objectReaderWriter) {
			throw new IllegalArgumentException("An object reader writer must be specified."); //NON-NLS-1$
		}
		_dbVendor = dbVendor;
		_objectReaderWriter = objectReaderWriter;
		// Must run after the null checks: the NUL-replacement flag depends on the vendor.
		setIsReplacingNulCharactersInText(dbVendor);
	}

	/**
	 * @return The database vendor. Never <code>null</code>.
	 */
	public final DbVendor getDbVendor() {
		return _dbVendor;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.smu.webinfpltfm.WriteColumnDataInterface#getObjectReaderWriter()
	 */
	@Override
	public ObjectReaderWriterInterface getObjectReaderWriter() {
		return _objectReaderWriter;
	}

	/* (non-Javadoc)
	 * @see com.ralnoro.smu.webinfpltfm.WriteColumnDataInterface#writeColumnData(com.ralnoro.smu.webinfpltfm.ColumnDefinition, java.sql.ResultSet, java.io.ObjectOutputStream)
	 */
	@Override
	public abstract void writeColumnData(final ColumnDefinition columnDefinition, final ResultSet resultSet, final ObjectOutputStream objectOutput) throws DbException;

	/**
	 * Determines if the text is to be processed to replace any NUL characters with white spaces.
	 * @return <code>true</code> if NUL characters in the text are to be replaced with white spaces;
	 * otherwise, <code>false</code>.
	 */
	protected boolean isReplaceNulCharactersInText() {
		return _isReplacingNulCharactersInText;
	}

	/**
	 * The flag starts true, the system property may switch it off, and the vendor must also allow
	 * character zero in text. Example: property "false" gives false for every vendor; no property
	 * gives the vendor's answer.
	 */
	private void setIsReplacingNulCharactersInText(final DbVendor dbVendor) {
	    final String propertyValue = System.getProperty("SMU.webinfpltfm.dbms.is_replacing_nul_character");   //NON-NLS-1$
	    if (null != propertyValue) {
	    	// Any value other than "true" (ignoring case) parses as false.
	    	_isReplacingNulCharactersInText = Boolean.parseBoolean(propertyValue);
	    }
	    _isReplacingNulCharactersInText = _isReplacingNulCharactersInText && (null != dbVendor) && dbVendor.allowsCharacterZeroInText();
    }

	/**
	 * Returns a given string with nul characters replaced with white spaces. 
	 * @param data The data. May be <code>null</code>.
	 * @return A string without nul characters. If the data is <code>null</code>, then <code>null</code> is returned.
	 */
	public static String replaceNullCharacters(final String data) {
    	// Each NUL is swapped one-for-one with a space, so the string length is unchanged.
    	return (null == data) ? data : data.replace('\0', ' ');
	}

	/**
	 * @return A byte array utility. Never <code>null</code>.
	 */
	protected ByteArrayUtil getByteArrayUtil() {
		return _byteArrayUtil;
	}

	/**
	 * Returns a message given a column name and its data.
	 * @param columnName The column name.
	 * @param data The column data.
	 * @return A message showing the column data.
	 */
	protected String getColumnDataMessage(final String columnName, final Object data) {
	    // The six leading spaces line the entry up under the debug output of ByteArrayUtil and
	    // ColumnInfo.
	    return "      " + columnName + '=' + data;   //NON-NLS-1$
    }

	/**
	 * Returns a message indicating that data could not be written for a column.
	 * @param columnName The column name.
	 * @return A message about not being able to write column data.
	 */
	protected String getUnableToWriteColumnDataMsg(final String columnName) {
	    return "Unable to write data for column " + columnName;   //NON-NLS-1$
    }

}

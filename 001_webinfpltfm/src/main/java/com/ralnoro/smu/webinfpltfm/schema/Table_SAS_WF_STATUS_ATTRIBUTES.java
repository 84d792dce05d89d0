package com.ralnoro.smu.webinfpltfm.schema;

/**
 * Model the DB table SAS_WF_STATUS_ATTRIBUTES
 *
 * @deprecated This class shall not be used. The SAS_WF_STATUS_METADATA
 * table is used instead
 *
 */
@Deprecated
public final class Table_SAS_WF_STATUS_ATTRIBUTES {

	/**
	 * The private constructor blocks instantiation, since the class only holds name constants for
	 * a table that the SAS_WF_STATUS_METADATA table replaces.
	 */
	private Table_SAS_WF_STATUS_ATTRIBUTES() {
	}

	/**
	 * DB table name
	 */
	@Deprecated
	public static final String TABLE_NAME = "SAS_WF_STATUS_ATTRIBUTES";

	/**
	 * Name of column STATUS_ID in table SAS_WF_STATUS_ATTRIBUTES
	 */
	public static final String COLUMN_NAME_STATUS_ID = "STATUS_ID";

	/**
	 * Name of column VALUE_TXT in table SAS_WF_STATUS_ATTRIBUTES
	 */
	public static final String COLUMN_NAME_VALUE_TXT = "VALUE_TXT";

	/**
	 * Name of column NAME_NM in table SAS_WF_STATUS_ATTRIBUTES
	 */
	public static final String COLUMN_NAME_NM = "NAME_NM";

}

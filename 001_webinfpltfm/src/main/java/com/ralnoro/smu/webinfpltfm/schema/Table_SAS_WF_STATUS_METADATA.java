package com.ralnoro.smu.webinfpltfm.schema;

/**
 * Model the DB table SAS_WF_STATUS_METADATA
 *
 */
public final class Table_SAS_WF_STATUS_METADATA {

	/**
	 * The private constructor blocks instantiation. The column names are the same as in
	 * SAS_WF_STATUS_ATTRIBUTES, so only TABLE_NAME tells the two apart.
	 */
	private Table_SAS_WF_STATUS_METADATA() {
	}
	/**
	 * DB table name
	 */
	public static final String TABLE_NAME = "SAS_WF_STATUS_METADATA";

	/**
	 * Name of column STATUS_ID in table SAS_WF_STATUS_METADATA
	 */
	public static final String COLUMN_NAME_STATUS_ID = "STATUS_ID";

	/**
	 * Name of column VALUE_TXT in table SAS_WF_STATUS_METADATA
	 */
	public static final String COLUMN_NAME_VALUE_TXT = "VALUE_TXT";

	/**
	 * Name of column NAME_NM in table SAS_WF_STATUS_METADATA
	 */
	public static final String COLUMN_NAME_NM = "NAME_NM";

}

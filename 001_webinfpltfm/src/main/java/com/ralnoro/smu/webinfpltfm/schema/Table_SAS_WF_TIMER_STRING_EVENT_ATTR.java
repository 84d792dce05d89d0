package com.ralnoro.smu.webinfpltfm.schema;

/**
 * Model the DB table SAS_WF_TIMER_STRING_EVENT_ATTR.
 */
public final class Table_SAS_WF_TIMER_STRING_EVENT_ATTR {

	/**
	 * The private constructor blocks instantiation. SQL built from
	 * COLUMN_NAME_SAS_WORKFLOW_EVENT_ID must keep the column's own spelling, so the value must not
	 * be corrected to match the constant's name.
	 */
	private Table_SAS_WF_TIMER_STRING_EVENT_ATTR() {
	}

	/**
	 * DB table name
	 */
	public static final String TABLE_NAME = "SAS_WF_TIMER_STRING_EVENT_ATTR";

	/**
	 * Name of column SAS_WORKLFOW_EVENT_ID in table
	 * SAS_WF_TIMER_STRING_EVENT_ATTR.
	 * The column name is spelled differently from the constant name.
	 */
	public static final String COLUMN_NAME_SAS_WORKFLOW_EVENT_ID = "SAS_WORKLFOW_EVENT_ID";

	/**
	 * Name of column VALUE_TXT in table SAS_WF_TIMER_STRING_EVENT_ATTR
	 */
	public static final String COLUMN_NAME_VALUE_TXT = "VALUE_TXT";

	/**
	 * Name of column NAME_NM in table SAS_WF_TIMER_STRING_EVENT_ATTR
	 */
	public static final String COLUMN_NAME_NM = "NAME_NM";

}

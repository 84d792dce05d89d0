package com.ralnoro.smu.webinfpltfm.schema;

/**
 * Model the DB table SAS_WF_TIMER_LP_EVENT_ATTR.
 */
public final class Table_SAS_WF_TIMER_LP_EVENT_ATTR {

	/**
	 * The private constructor blocks instantiation. The event id column here is spelled correctly,
	 * unlike the one in SAS_WF_TIMER_STRING_EVENT_ATTR, so the two tables cannot share one
	 * constant.
	 */
	private Table_SAS_WF_TIMER_LP_EVENT_ATTR() {
	}

	/**
	 * DB table name
	 */
	public static final String TABLE_NAME = "SAS_WF_TIMER_LP_EVENT_ATTR";

	/**
	 * Name of column SAS_WORKFLOW_EVENT_ID in table
	 * SAS_WF_TIMER_LP_EVENT_ATTR
	 */
	public static final String COLUMN_NAME_SAS_WORKFLOW_EVENT_ID = "SAS_WORKFLOW_EVENT_ID";

	/**
	 * Name of column VALUE_TXT in table SAS_WF_TIMER_LP_EVENT_ATTR
	 */
	public static final String COLUMN_NAME_VALUE_TXT = "VALUE_TXT";

	/**
	 * Name of column NAME_NM in table SAS_WF_TIMER_LP_EVENT_ATTR
	 */
	public static final String COLUMN_NAME_NM = "NAME_NM";
}

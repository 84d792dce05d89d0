package com.ralnoro.smu.webinfpltfm.schema;

/**
 * Model the DB table SAS_WF_TIMERSPEC.
 */
public final class Table_SAS_WF_TIMERSPEC {

	/**
	 * The private constructor blocks instantiation. Schedule and end each come as a DTTM, an ID
	 * and an EXPRESSION_TXT column, so code that changes one kind of schedule column usually has
	 * to change all three.
	 */
	private Table_SAS_WF_TIMERSPEC() {
	}

	/**
	 * DB table name
	 */
	public static final String TABLE_NAME = "SAS_WF_TIMERSPEC";

	/**
	 * Name of column PROCESS_ID in table SAS_WF_TIMERSPEC
	 */
	public static final String COLUMN_NAME_PROCESS_ID = "PROCESS_ID";

	/**
	 * Name of column SCHEDULE_DATE_DTTM in table SAS_WF_TIMERSPEC
	 */
	public static final String COLUMN_NAME_SCHEDULE_DATE_DTTM = "SCHEDULE_DATE_DTTM";

	/**
	 * Name of column SCHEDULE_DATE_ID in table SAS_WF_TIMERSPEC
	 */
	public static final String COLUMN_NAME_SCHEDULE_DATE_ID = "SCHEDULE_DATE_ID";

	/**
	 * Name of column SCHEDULE_EXPRESSION_TXT in table SAS_WF_TIMERSPEC
	 */
	public static final String COLUMN_NAME_SCHEDULE_EXPRESSION_TXT = "SCHEDULE_EXPRESSION_TXT";

	/**
	 * Name of column REAL_ID in table SAS_WF_TIMERSPEC
	 */
	public static final String COLUMN_NAME_REAL_ID = "REAL_ID";

	/**
	 * Name of column REPEAT_EXPRESSION_TXT in table SAS_WF_TIMERSPEC
	 */
	public static final String COLUMN_NAME_REPEAT_EXPRESSION_TXT = "REPEAT_EXPRESSION_TXT";

	/**
	 * Name of column REPEAT_CNT in table SAS_WF_TIMERSPEC
	 */
	public static final String COLUMN_NAME_REPEAT_CNT = "REPEAT_CNT";

	/**
	 * Name of column END_DATE_DTTM in table SAS_WF_TIMERSPEC
	 */
	public static final String COLUMN_NAME_END_DATE_DTTM = "END_DATE_DTTM";

	/**
	 * Name of column END_DATE_ID in table SAS_WF_TIMERSPEC
	 */
	public static final String COLUMN_NAME_END_DATE_ID = "END_DATE_ID";

	/**
	 * Name of column END_EXPRESSION_TXT in table SAS_WF_TIMERSPEC
	 */
	public static final String COLUMN_NAME_END_EXPRESSION_TXT = "END_EXPRESSION_TXT";

	/**
	 * Name of column DESCRIPTION_TXT in table SAS_WF_TIMERSPEC
	 */
	public static final String COLUMN_NAME_DESCRIPTION_TXT = "DESCRIPTION_TXT";

	/**
	 * Name of column STARTED_TIMER_ID in table SAS_WF_TIMERSPEC
	 */
	public static final String COLUMN_NAME_STARTED_TIMER_ID = "STARTED_TIMER_ID";

}

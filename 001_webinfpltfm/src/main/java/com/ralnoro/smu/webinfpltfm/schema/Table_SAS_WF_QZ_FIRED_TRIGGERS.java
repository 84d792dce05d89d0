package com.ralnoro.smu.webinfpltfm.schema;

/**
 * This is a table profile. All of the database table names, column names, etc. are here. Encoded values should also be
 * here.
 *
 *
 */
public final class Table_SAS_WF_QZ_FIRED_TRIGGERS {

    /**
     * The name for the table.
     */
    public static final String TABLE_NAME = "SAS_WF_QZ_FIRED_TRIGGERS";

    /**
     * The column name for SCHED_NAME
     */
    public static final String COLUMN_NAME_SCHED_NAME = "SCHED_NAME";

    /**
     * The column name for IS_NONCONCURRENT
     */
    public static final String COLUMN_NAME_IS_NONCONCURRENT = "IS_NONCONCURRENT";

    /**
     * The column name for IS_STATEFUL
     */
    public static final String COLUMN_NAME_IS_STATEFUL = "IS_STATEFUL";
    
    /**
     * The column name for IS_VOLATILE
     */
    public static final String COLUMN_NAME_IS_VOLATILE = "IS_VOLATILE";
    
    /**
     * The private constructor stops instantiation; this class only names the fired-trigger table
     * and the columns it lists, SCHED_NAME and three flags.
     */
    private Table_SAS_WF_QZ_FIRED_TRIGGERS() {
    	super();
    }
}

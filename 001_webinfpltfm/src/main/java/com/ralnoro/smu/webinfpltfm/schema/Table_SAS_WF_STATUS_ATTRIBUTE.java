package com.ralnoro.smu.webinfpltfm.schema;

/**
 * This is a table profile. All of the database table names, column names, etc. are here. Encoded values should also be
 * here.
 */
public final class Table_SAS_WF_STATUS_ATTRIBUTE {

    /**
     * The name for the table.
     */
    public static final String TABLE_NAME = "SAS_WF_STATUS_ATTRIBUTE";

    /**
     * The column name for REAL_ID
     */
    public static final String COLUMN_NAME_REAL_ID = "REAL_ID";
    
    /**
     * The column name for STATUS_ID
     */
    public static final String COLUMN_NAME_STATUS_ID = "STATUS_ID";
    
    /**
     * The column name for LARGE_VALUE_TXT
     */
    public static final String COLUMN_NAME_LARGE_VALUE_TXT = "LARGE_VALUE_TXT";
    
    /**
     * The column name for VALUE_TXT
     */
    public static final String COLUMN_NAME_VALUE_TXT = "VALUE_TXT";
    
    /**
     * The column name for NAME_NM
     */
    public static final String COLUMN_NAME_NAME_NM = "NAME_NM";
    
    /**
     * The column name for TYPE_NO
     */
    public static final String COLUMN_NAME_TYPE_NO = "TYPE_NO";
    
    /**
     * Exists to prevent instantiation of this class.
     */
    private Table_SAS_WF_STATUS_ATTRIBUTE() {
        // The private constructor stops instantiation; rows keyed by STATUS_ID can hold text in
        // VALUE_TXT or LARGE_VALUE_TXT, with TYPE_NO beside them.
        super();
    }
}

package com.ralnoro.smu.webinfpltfm.schema;

/**
 * This is a table profile. All of the database table names, column names, etc. are here. Encoded values should also be
 * here.
 *
 *
 */
public final class Table_SAS_WF_EVENT {

    /**
     * The name for the table.
     */
    public static final String TABLE_NAME = "SAS_WF_EVENT";

    /**
     * The column name for NAME_NM
     */
    public static final String COLUMN_NAME_NAME_NM = "NAME_NM";

    /**
     * The column name for SOURCE_TXT
     */
    public static final String COLUMN_NAME_SOURCE_TXT = "SOURCE_TXT";
    
    /**
     * The column name for SCOPE_ID
     */
    public static final String COLUMN_NAME_SCOPE_ID = "SCOPE_ID";
    
    /**
     * To stop instantiation of this class.
     */
    private Table_SAS_WF_EVENT() {
        // The private constructor only keeps this constant holder from being instantiated.
        super();
    }
}

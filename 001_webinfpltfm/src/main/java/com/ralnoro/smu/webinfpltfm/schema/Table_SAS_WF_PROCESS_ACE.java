package com.ralnoro.smu.webinfpltfm.schema;

/**
 * This is a table profile. All of the database table names, column names, etc. are here. Encoded values should also be
 * here.
 *
 *
 */
public final class Table_SAS_WF_PROCESS_ACE {

    /**
     * The name for the table.
     */
    public static final String TABLE_NAME = "SAS_WF_PROCESS_ACE";

    /**
     * The column name for ROLE_NM
     */
    public static final String COLUMN_NAME_ROLE_NM = "ROLE_NM";

    /**
     * To stop instantiation of this class.
     */
    private Table_SAS_WF_PROCESS_ACE() {
        // The private constructor stops instantiation; only the table and role column names are
        // exposed.
        super();
    }
}

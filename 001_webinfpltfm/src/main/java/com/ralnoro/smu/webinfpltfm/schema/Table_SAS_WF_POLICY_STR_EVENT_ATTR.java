package com.ralnoro.smu.webinfpltfm.schema;

/**
 * This is a table profile. All of the database table names, column names, etc. are here. Encoded values should also be
 * here.
 *
 */
public final class Table_SAS_WF_POLICY_STR_EVENT_ATTR {

    /**
     * The name for the table.
     */
    public static final String TABLE_NAME = "SAS_WF_POLICY_STR_EVENT_ATTR";

    /**
     * The column name for POLICY_ID
     */
    public static final String COLUMN_NAME_POLICY_ID = "POLICY_ID";

    /**
     * The column name for VALUE_TXT
     */
    public static final String COLUMN_NAME_VALUE_TXT = "VALUE_TXT";

    /**
     * The column name for NAME_NM
     */
    public static final String COLUMN_NAME_NM = "NAME_NM";

    /**
     * To stop instantiation of this class.
     */
    private Table_SAS_WF_POLICY_STR_EVENT_ATTR() {
        // The private constructor stops instantiation; this class only exposes name and value
        // column names keyed by POLICY_ID.
        super();
    }
}

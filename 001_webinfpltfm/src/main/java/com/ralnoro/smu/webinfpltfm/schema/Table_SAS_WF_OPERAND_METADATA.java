package com.ralnoro.smu.webinfpltfm.schema;

/**
 * This is a table profile. All of the database table names, column names, etc. are here. Encoded values should also be
 * here.
 *
 *
 */
public final class Table_SAS_WF_OPERAND_METADATA {

    /**
     * The name for the table.
     */
    public static final String TABLE_NAME = "SAS_WF_OPERAND_METADATA";

    /**
     * The column name for OPERAND_ID
     */
    public static final String COLUMN_NAME_OPERAND_ID = "OPERAND_ID";

    /**
     * The column name for NAME_NM
     */
    public static final String COLUMN_NAME_NAME_NM = "NAME_NM";

    /**
     * The column name for VALUE_TXT
     */
    public static final String COLUMN_NAME_VALUE_TXT = "VALUE_TXT";

    /**
     * To stop instantiation of this class.
     */
    private Table_SAS_WF_OPERAND_METADATA() {
        // The private constructor stops instantiation; this class only exposes names for the
        // operand metadata name and value pairs keyed by OPERAND_ID.
        super();
    }
}

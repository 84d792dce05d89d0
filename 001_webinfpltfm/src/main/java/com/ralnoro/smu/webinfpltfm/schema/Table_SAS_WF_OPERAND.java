package com.ralnoro.smu.webinfpltfm.schema;

/**
 * This is a table profile. All of the database table names, column names, etc. are here. Encoded values should also be
 * here.
 *
 *
 */
public final class Table_SAS_WF_OPERAND {

    /**
     * The name for the table.
     */
    public static final String TABLE_NAME = "SAS_WF_OPERAND";

    /**
     * The column name for DATE_VALUE_DTTM
     */
    public static final String COLUMN_NAME_DATE_VALUE_DTTM = "DATE_VALUE_DTTM";

    /**
     * The column name for DESCRIPTION_TXT
     */
    public static final String COLUMN_NAME_DESCRIPTION_TXT = "DESCRIPTION_TXT";

    /**
     * The column name for DATA_TYPE_TXT
     */
    public static final String COLUMN_NAME_DATA_TYPE_TXT = "DATA_TYPE_TXT";

    /**
     * The column name for INDEX_VALUE_TXT
     */
    public static final String COLUMN_NAME_INDEX_VALUE_TXT = "INDEX_VALUE_TXT";

    /**
     * The column name for IS_ROOT_FLG
     */
    @Deprecated
    public static final String COLUMN_NAME_IS_ROOT_FLG = "IS_ROOT_FLG";
    
    /**
     * The column name for LABELED_ENTITY_ID
     */
    public static final String COLUMN_NAME_LABELED_ENTITY_ID = "LABELED_ENTITY_ID";

    /**
     * The column name for LABEL_NM
     */
    public static final String COLUMN_NAME_LABEL_NM = "LABEL_NM";

    /**
     * The column name for LARGE_VALUE_TXT
     */
    public static final String COLUMN_NAME_LARGE_VALUE_TXT = "LARGE_VALUE_TXT";

    /**
     * The column name for NUMBER_VALUE_NO
     */
    public static final String COLUMN_NAME_NUMBER_VALUE_NO = "NUMBER_VALUE_NO";

    /**
     * The column name for PROCESS_ID
     */
    public static final String COLUMN_NAME_PROCESS_ID = "PROCESS_ID";

    /**
     * The column name for RB_KEY_FOR_NAME_TXT
     */
    public static final String COLUMN_NAME_RB_KEY_FOR_NAME_TXT = "RB_KEY_FOR_NAME_TXT";

    /**
     * The column name for RB_KEY_FOR_DESC_TXT
     */
    public static final String COLUMN_NAME_RB_KEY_FOR_DESC_TXT = "RB_KEY_FOR_DESC_TXT";

    /**
     * The column name for REAL_ID
     */
    public static final String COLUMN_NAME_REAL_ID = "REAL_ID";

    /**
     * The column name for SCHEMA_TXT
     */
    public static final String COLUMN_NAME_SCHEMA_TXT = "SCHEMA_TXT";

    /**
     * The column name for SCOPE_FLG
     */
    public static final String COLUMN_NAME_SCOPE_FLG = "SCOPE_FLG";

    /**
     * The column name for XML_VALUE_TXT
     */
    @Deprecated
    public static final String COLUMN_NAME_XML_VALUE_TXT = "XML_VALUE_TXT";

    /**
     * The column name for WORKFLOW_OBJECT_ID
     */
    public static final String COLUMN_NAME_WORKFLOW_OBJECT_ID = "WORKFLOW_OBJECT_ID";

    /**
     * To stop instantiation of this class.
     */
    private Table_SAS_WF_OPERAND() {
        // The private constructor keeps this class a pure holder of names; IS_ROOT_FLG and
        // XML_VALUE_TXT stay defined but deprecated, so new code should not read or write those
        // columns, though existing schemas may still carry them.
        super();
    }
}

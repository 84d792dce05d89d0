/*
 * Holds the table name and column names of SAS_COMMENT as public string constants, so code refers
 * to them by field rather than by literal. A private constructor keeps the class from being
 * instantiated.
 */
package com.ralnoro.smu.webinfpltfm.schema;

public final class Table_SAS_COMMENT {
    // Indicate that this class contains only static members, so
    // it should never be instantiated
    private Table_SAS_COMMENT() {
        // Calls only the Object constructor, since the class has no state to set up.
        super();
    }

    public static final String TABLE_NAME = "SAS_COMMENT";

    /**
     * The value of each column constant matches the uppercase suffix of its field name, as with
     * TABLE_NAME above.
     */
    public static final String COLUMN_NAME_COMMENT_ID      = "COMMENT_ID";
    public static final String COLUMN_NAME_COMMENT_UUID_ID = "COMMENT_UUID_ID";
    public static final String COLUMN_NAME_OBJECT_TYPE_ID  = "OBJECT_TYPE_ID";
    public static final String COLUMN_NAME_OBJECT_ID       = "OBJECT_ID";
    public static final String COLUMN_NAME_ELEMENT_ID      = "ELEMENT_ID";
    public static final String COLUMN_NAME_PARENT_ID       = "PARENT_ID";
    public static final String COLUMN_NAME_PARENT_UUID_ID  = "PARENT_UUID_ID";
    public static final String COLUMN_NAME_AUTHOR_ID       = "AUTHOR_ID";
    public static final String COLUMN_NAME_SUBJECT_TXT     = "SUBJECT_TXT";
    public static final String COLUMN_NAME_COMMENT_TXT     = "COMMENT_TXT";
    public static final String COLUMN_NAME_CREATED_DTTM    = "CREATED_DTTM";
    public static final String COLUMN_NAME_RETIRED_DTTM    = "RETIRED_DTTM";
    public static final String COLUMN_NAME_PRIORITY_AMT    = "PRIORITY_AMT";
}

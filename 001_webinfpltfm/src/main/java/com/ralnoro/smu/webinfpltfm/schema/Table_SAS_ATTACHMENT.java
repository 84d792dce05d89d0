package com.ralnoro.smu.webinfpltfm.schema;

/**
 * Constants defining the name of table 'SAS_ATTACHMENT' and the column names.
 */
public final class Table_SAS_ATTACHMENT {
    // Indicate that this class contains only static members, so
    // it should never be instantiated
    private Table_SAS_ATTACHMENT() {
        // The private constructor keeps this constants holder from being instantiated.
        super();
    }

    /**
     * The table and column names here are upper case, while the acl_object_identity profile uses
     * lower case.
     */
    public static final String TABLE_NAME = "SAS_ATTACHMENT";

    public static final String COLUMN_NAME_ATTACHMENT_ID      = "ATTACHMENT_ID";
    public static final String COLUMN_NAME_ATTACHMENT_UUID_ID = "ATTACHMENT_UUID_ID";
    public static final String COLUMN_NAME_ATTACHMENT_NM      = "ATTACHMENT_NM";
    public static final String COLUMN_NAME_ATTACHMENT_DESC    = "ATTACHMENT_DESC";
    public static final String COLUMN_NAME_ATTACHMENT_TYPE_CD = "ATTACHMENT_TYPE_CD";
    public static final String COLUMN_NAME_DOC_TYPE_CD        = "DOC_TYPE_CD";
    public static final String COLUMN_NAME_OBJECT_ID          = "OBJECT_ID";
    public static final String COLUMN_NAME_OBJECT_TYPE_ID     = "OBJECT_TYPE_ID";
    public static final String COLUMN_NAME_ATTACHMENT_PATH    = "ATTACHMENT_PATH";
    public static final String COLUMN_NAME_CREATOR_ID         = "CREATOR_ID";
    public static final String COLUMN_NAME_CREATED_DTTM       = "CREATED_DTTM";
}

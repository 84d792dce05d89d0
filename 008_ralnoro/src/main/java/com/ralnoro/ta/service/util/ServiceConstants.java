package com.ralnoro.ta.service.util;

/**
 * Constants used by the different services.
 * 
 */
public class ServiceConstants {

	/** Prefix used for category column names.
	 * Note: the category column names must start with a character and not a number or special character.
	 * Therefore we need to add a prefix to the category column name which is returned from the Voyager
	 * dataSet file when calculating the scores. 
	 */
	public static final String CATEGORY_PREFIX = "c_";
	
	/** Prefix used for topic column names. */
	public static final String TOPIC_PREFIX = "topic_";

	/** Delimiter used to separate category rules. */
	public static final String CATEGORY_RULE_DELIMITER = "_";
	
	/** The name of the column which contains the concept ID. */
	public static final String CONCEPT_ID_COLUMN_NAME = "concept_id";

	/** The name of the column which contains the concept file path. */
	public static final String CONCEPT_FILE_PATH_COLUMN_NAME = "file_path";

	/** The name of the default logical workspace server to use. */
	public final static String DEFAULT_LOGICAL_WORKSPACE_SERVER_NAME = "SASApp - Logical Workspace Server";

	/** The size of the document summary. */
	public static final Integer DOCUMENT_SUMMARY_SIZE = 1000;

	/** The name of the column which contains the document file path. */
	public static final String FILE_PATH_COLUMN_NAME = "FILTERED";

	/** The name of the column which contains the document summary. */
	public static final String FILE_SUMMARY_COLUMN_NAME = "TEXT";

	/** The name of the column which contains the document text. */
	public static final String TEXT_COLUMN_NAME = "TEXT";

	/** The size of the snippet. */
	public static final Integer SNIPPET_SIZE = 1000;

	/** The name of the column which contains the document snippet. */
	public static final String SNIPPET_COLUMN_NAME = "snippet";

	/** The name of the object type used by the get logical workspace servers. */
	public final static String LOGICAL_WORKSPACE_SERVER_OBJECT_TYPE_NAME = "LogicalServer.Workspace";

	/** Name prefix for the work library data set name used when scoring. */
	public static final String CHILD_CAT_DATA_SET_NAME = "_child_cats_ds";

	/** Name of the work library data set holding document child categories. */
	public static final String DOC_CHILD_CAT_DATA_SET_NAME = "_doc_child_cat_ds";

	/** Name prefix for the work library data set name used temporarily by the SAS code. */
	public static final String TEMP_DOC_CHILD_CAT_DATA_SET_NAME = "_temp_doc_child_cat_ds";
	/**
	 * Names of temporary work data sets used by the generated SAS code.
	 */
	public static final String TEMP_DOC_TOPIC_DATA_SET_NAME = "_temp_doc_topic_ds";
	public static final String TEMP_CAT_VAR_DOC_DATA_SET_NAME = "_cat_var_doc_ds";
	public static final String TEMP_DOC_DATA_SET_NAME = "_temp_doc_ds";
	public static final String TEMP_CAT_DATA_SET_NAME = "_temp_cat_ds";
	public static final String TEMP_DOC_PAGE_DATA_SET_NAME = "_temp_doc_page_ds";
	public static final String TEMP_OUT_POS_DATA_SET_NAME = "_temp_out_pos_ds";
	public static final String TEMP_OUT_POS_1_DATA_SET_NAME = "_temp_out_pos_1_ds";
	public static final String TEMP_OUT_POS_2_DATA_SET_NAME = "_temp_out_pos_2_ds";
	public static final String TEMP_OUT_DOC_DATA_SET_NAME = "_temp_out_doc_ds";
	public static final String TEMP_SINGLE_TERM_KEY_DATA_SET_NAME = "_temp_single_term_key_ds";
	public static final String TEMP_TERM_KEY_DATA_SET_NAME = "_temp_term_key_ds";
	public static final String TEMP_CON_DOC_DATA_SET_NAME = "_temp_concept_doc_ds";

	/** Prefix used when creating temporary rules. */
	public static final  String TEMP_RULE_PREFIX = "rule_";
	
	/** The name of the property used to store the binary path. */
	public static final String BINARY_PATH_PROPERTY_NAME = "binaryPath";
	
	/** The name of the property used to store the sentiment binary path. */
	public static final String SENTIMENT_BINARY_PATH_PROPERTY_NAME = "sentimentBinaryPath";
	
	/** The name of the property used to store the language. */
	public static final String LANGUAGE_PROPERTY_NAME = "language";

	/** The name of the property used to store the name of the dataset. */
	public static final String DATASET_PROPERTY_NAME = "dataSetName";

	/** The name of the property used to store the name of the column. */
	public static final String COLUMN_NAME_PROPERTY_NAME = "columnName";
	
	/** The full path to the concept template. */
	public static final String CONCEPT_TEMPLATE = "com/ralnoro/ta/template/ConceptScore.vm";

	/** The full path to the sentiment template. */
	public static final String SENTIMENT_TEMPLATE = "com/ralnoro/ta/template/SentimentScore.vm";
	
	/** The full path to the categories template. */
	public static final String CATEGORIES_TEMPLATE = "com/ralnoro/ta/template/CategoriesScore.vm";

	/** Default session encoding. */
	public static final String DEFAULT_SESSION_ENCODING = "UTF-8";

	/** Value for an unknown encoding. */
	public static final String UNKNOWN = "unknown";
	
	/** The name of the SASHELP library. */
	public static final String SASHELP_LIBRARY_NAME = "SASHELP";
	
	/** The name of the column which contains the parent of a node/category. */
	public static final String PARENT_COLUMN_NAME = "parent_name";
	
	/** The temporary dataset used to convert tree to flattened dataset. */
	public static final String TEMP_PARENT_LOOKUP_DS = "_temp_parent_lookup_ds";
	
	/** The temporary dataset used to dump the output of scoring statistics. */
	public static final String TEMP_OUT_STATS_DS = "_temp_out_stats_ds";

	/** The name of the column which contains the category id. */
	public static final String CATEGORY_ID_COLUMN_NAME = "category_id";
	
	/* The default concept priority. */
	public static final Integer DEFAULT_CONCEPT_PRIORITY = 10;
	
	/* Disabled predefined concepts property name. */
	public static final String DISABLED_CONCEPTS_PROPERTY_NAME = "disabledPredefinedConcepts";
	
	/** The name of the work library. */
	public static final String WORK_LIBRARY_NAME = "work";
	
	/** The full path column name. */
	public static final String FULL_PATH_COLUMN_NAME = "full_path";
	
	/** The column name column name. */
	public static final String COLUMN_NAME_COLUMN_NAME = "column_name";
	
	/** The name of the top node. */
	public final static String TOP_NAME = "Top";

	/** The libref of the project library. */
	public static final String PROJECT_LIBRARY_LIBREF = "_ta";

	/* The engine of the project library. */
	public static final String PROJECT_LIBRARY_ENGINE = "BASE";
	
	/* The name of macro variable used to hold error code into main() SAS program. */
    public static final String TA_ERROR_MACRO_VARIABLE = "TA_ERROR";		

    /* The name of macro variable used to hold message into main() SAS program. */
    public static final String TA_MESSAGE_MACRO_VARIABLE = "TA_MESSAGE";		

    /* The name of macro variable used to hold ta_sas_os into main() SAS program. */
    public static final String TA_SAS_OS_MACRO_VARIABLE = "TA_SAS_OS";		

    /* The name of macro variable used to hold ta_sas_root into main() SAS program. */
    public static final String TA_SAS_ROOT_MACRO_VARIABLE = "TA_SAS_ROOT";		

    /* The name of macro variable used to hold EMEXCEPTIONSTRING message into main() SAS program. */
    public static final String SERVER_EXCEPTION_MACRO_VARIABLE = "EMEXCEPTIONSTRING";		

    /**
     * Value compared against TA_SAS_OS to detect Windows.
     */
    public static final String SAS_OS_WINDOWS = "WIN";		


	/**
	 * No instances; constants only.
	 */
	private ServiceConstants() {}
	
}

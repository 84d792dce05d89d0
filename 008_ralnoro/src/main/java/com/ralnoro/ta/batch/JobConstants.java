/*
 * Holds the string keys the batch jobs share: job parameter names, job names, run-type values,
 * task bean names and execution-context keys. Writers and readers look values up by exact string,
 * so both sides must use the same constant; InitializeExecutionContextTasklet writes the context
 * keys and ProjectRunningListener reads the project id and update-success parameters.
 */
package com.ralnoro.ta.batch;

public class JobConstants {

	public static final String PROJECT_ID_PARAM_KEY = "projectId";
	public static final String RUN_ID_PARAM_KEY = "runId";
	public static final String SESSION_ID_PARAM_KEY = "sessionId";
	public static final String SERVICE_URL_PARAM_KEY = "serviceUrl";

	/**
	 * Read as a string job parameter and parsed with Boolean.valueOf, so a missing value or
	 * anything other than "true" counts as false.
	 */
	public static final String UPDATE_PROJECT_SUCCESS = "updateProjectSuccess";
	
	/**
	 * Filled by InitializeExecutionContextTasklet from project properties; the SECOND keys below
	 * get the category data set names.
	 */
	public static final String TM_PARSE_TEXT_FIRST_TASKLET_OUT_DATA_SET_NAME = "tmParseTextFirstTasklet.outDataSetName";
	public static final String TM_PARSE_TEXT_SECOND_TASKLET_OUT_DATA_SET_NAME = "tmParseTextSecondTasklet.outDataSetName";

	public static final String TM_PARSE_TEXT_FIRST_TASKLET_OUT_POS_DATA_SET_NAME = "tmParseTextFirstTasklet.outPosDataSetName";
	
	public static final String TM_PARSE_TEXT_FIRST_TASKLET_TERM_DATA_SET_NAME = "tmParseTextFirstTasklet.termDataSetName";
	public static final String TM_PARSE_TEXT_SECOND_TASKLET_TERM_DATA_SET_NAME = "tmParseTextSecondTasklet.termDataSetName";
	
	public static final String TM_PARSE_TEXT_FIRST_TASKLET_OUT_DOCS_DATA_SET_NAME = "tmParseTextFirstTasklet.outDocsDataSetName";
	
	public static final String TM_PARSE_TEXT_FIRST_TASKLET_ALL_OUT_DATA_SET_NAME = "tmParseTextFirstTasklet.allOutDataSetName";
	public static final String TM_PARSE_TEXT_FIRST_TASKLET_ALL_OUT_POS_DATA_SET_NAME = "tmParseTextFirstTasklet.allOutPosDataSetName";
	public static final String TM_PARSE_TEXT_FIRST_TASKLET_ALL_TERMS_DATA_SET_NAME = "tmParseTextFirstTasklet.allTermsDataSetName";
	
	public static final String SCORE_EXTERNAL_DATASET_JOB_NAME = "scoreExternalDataset";
	public static final String RUN_PROJECT_JOB_NAME = "runProject";
	public static final String IMPORT_ECC_PROJECT_JOB_NAME = "importEccProjectJob";

	/**
	 * The "all", "specific" and "outOfDate" values match the literals
	 * InitializeExecutionContextTasklet compares runType against; "score" has no branch there.
	 */
	public static final String RUN_TYPE = "runType";
	public static final String RUN_TYPE_ALL = "all";
	public static final String RUN_TYPE_SPECIFIC = "specific";
	public static final String RUN_TYPE_OUT_OF_DATE = "outOfDate";
	public static final String RUN_TYPE_SCORE = "score";
	
	
	public static final String TASK = "task";
	public static final String TASK_NAME = "taskName";
	public static final String TASK_START_DATE = "taskStartDate";
	
	public static final String CATEGORIES_TASK_NAME = "categoriesTask";
	public static final String CONCEPTS_TASK_NAME = "conceptsTask";
	public static final String TERMS_TASK_NAME = "termsTask";
	public static final String TOPICS_TASK_NAME = "topicsTask";

	public static final String IN_TABLE_ID_PARAM_KEY = "inTableId";
	public static final String OUT_TABLE_FOLDER_PARAM_KEY = "outTableFolder";
	public static final String OUT_TABLE_NAME_PARAM_KEY = "outTableName";

	public static final String IMPORT_ECC_PROJECT = "importEccProject";

	/**
	 * Maps to the sorted list of Task objects, while the other keys in this group map to strings.
	 */
	public static final String TASKS_TO_RUN = "tasksToRun";
	public static final String PROJECT_LIBRARY_DIRECTORY = "projectLibraryDirectory";
	public static final String PROJECT_LIBRARY_ENGINE = "projectLibraryEngine";
	public static final String PROJECT_LIBRARY_LIBNAME_STATEMENT = "projectLibraryLibnameStatement";
	public static final String PROJECT_LIBRARY_LIBREF = "projectLibraryLibref";
	public static final String PROJECT_LIBRARY_LOGICAL_WORKSPACE_SERVER_NAME = "projectLibraryLogicalWorkspaceServerName";
	public static final String FILE_SEPARATOR = "fileSeparator";

	/**
	 * Throwing here means even a reflective call to this private constructor cannot create an
	 * instance.
	 */
	private JobConstants() {
		// constants only, not to be instantiated
		throw new AssertionError();
	}
}

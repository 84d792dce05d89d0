/*
 * Static helpers that run rule-based concept definitions through a remote SAS workspace. validate
 * writes each concept's text to a temporary server file and lists id/path pairs in a dataset in
 * the work library. It then runs a catalog macro over that dataset and reads its output dataset
 * back to flag the invalid concepts. cleanConfig deletes an existing syntax config, config and
 * binary from a directory, and writeConfig writes new syntax config and config text there.
 * validateAndCompileConfig submits a syntax check on the syntax config and, only if no error is
 * reported, compiles the config into the binary path. getReferencedConceptNames pulls referenced
 * concept names out of a definition by regular expression.
 */
package com.ralnoro.ta.service.util;

import com.ralnoro.svcs.resultsetviewing.types.CellType;
import com.ralnoro.svcs.resultsetviewing.types.ResultSetViewType;
import com.ralnoro.svcs.resultsetviewing.types.RowDataType;
import com.ralnoro.svcs.resultsetviewing.types.RowType;
import com.ralnoro.svcs.streaming.client.BinaryStreamServiceInterface;
import com.ralnoro.svcs.streaming.client.types.StreamOpenModeType;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.DatasetServiceInterface;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.FilerefServiceInterface;
import com.ralnoro.svcs.workspace.client.LibrefServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.AssignFileref;
import com.ralnoro.svcs.workspace.client.types.AssignLibrefType;
import com.ralnoro.svcs.workspace.client.types.BaseTypeEnum;
import com.ralnoro.svcs.workspace.client.types.CreateDatasetType;
import com.ralnoro.svcs.workspace.client.types.DatasetColumnType;
import com.ralnoro.svcs.workspace.client.types.DeleteFile;
import com.ralnoro.svcs.workspace.client.types.FileOutputControlType;
import com.ralnoro.svcs.workspace.client.types.FilesInPathType;
import com.ralnoro.svcs.workspace.client.types.ListFilesResponse;
import com.ralnoro.svcs.workspace.client.types.OpenDatasetType;
import com.ralnoro.svcs.workspace.client.types.SASFile;
import com.ralnoro.ta.model.Concept;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.util.ConceptReservedTerms;
import com.ralnoro.ta.util.StringUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Holds only static members and shares no mutable state between calls; the logger and the
 * constants below are the only fields.
 */
public class ConceptUtils {

	/**
	 * Prefix of the temporary file names written by validate; with serverPath "/home/u", separator
	 * "/", index 3 and time 1234 the file is "/home/u/_tmp_liti_3_1234.config".
	 */
	private static final String TMP_LITI_PREFIX = "_tmp_liti_";

	private static final String TMP_LITI_POSTFIX = ".config";

	private static final Logger logger = Logger
			.getLogger(ConceptUtils.class);

	/**
	 * Terms dropped from getReferencedConceptNames output; tokens are upper-cased before
	 * comparison, so "_w" is dropped too.
	 */
	private static final String[] reservedTerms = { "_CAP", "_W", "_P", "_F" }; 

	/**
	 * Throwing here blocks instantiation even through reflection.
	 */
	private ConceptUtils() {
		throw new AssertionError();
	}

	/**
	 * Same as the full overload with returnOnlyInvalid set to true, so only concepts that fail the
	 * check are returned.
	 */
	public static List<Concept> validate(WorkspaceServiceInterface workspaceService, Project project,
			List<Concept> concepts, String language) throws ServiceException {
		return validate(workspaceService, project, concepts, true, language);
	}

	/**
	 * Returns the checked concepts in the order the output dataset lists them, not the input
	 * order; any failure is wrapped in a ServiceException.
	 */
	public static List<Concept> validate(WorkspaceServiceInterface workspaceService, Project project,
			List<Concept> concepts, boolean returnOnlyInvalid, String language)
			throws ServiceException {

		List<Concept> resultConcepts = new ArrayList<Concept>();

		DataServiceInterface dataService = null;
		LibrefServiceInterface librefService = null;
		DatasetServiceInterface datasetService = null;
		try {
			WorkspaceServiceHelper workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
			FileServiceInterface fileService = workspaceService.getFileService();

			// Without a configured server path, the temporary files go to the directory the file
			// service reports as the user root.
			String serverPath = project.getProperty(Property.SERVER_PATH);
			if (null == serverPath) {
				ListFilesResponse listFiles = fileService.listFilesInUserRoot(new FileOutputControlType());
				serverPath = listFiles.getListedPath();
			}
			// File separator depends on the server OS type.
			String fileSeparator = WorkspaceUtils.getServerFileSeparator(workspaceServiceHelper);

			Concept topLevelConcept = project.getTopLevelConcept();
			Map<Concept, String> conceptToFilePath = new HashMap<Concept, String>();
			// The loop index is part of each file name, so two concepts handled in the same
			// millisecond still get distinct paths.
			for (int i = 0; i < concepts.size(); i++) {
				Concept concept = concepts.get(i);
				// Every concept is reset to valid first, so results from an earlier call do not
				// survive; concepts skipped below keep this valid state.
				concept.setValid(true);
				concept.setValidationMessage(null);
				concept.setValidationNeeded(false);

				String value = concept.getValue();
				// The top-level concept and concepts with a null or empty value are never written,
				// so they never appear in the result list.
				if (!concept.equals(topLevelConcept) && null != value
						&& !value.isEmpty()) {
					String tmpSyntaxConfigFilePath = serverPath + fileSeparator + TMP_LITI_PREFIX
							+ i + "_" + Calendar.getInstance().getTimeInMillis()
							+ TMP_LITI_POSTFIX;

					AssignFileref assignFileref = new AssignFileref();
					assignFileref.setExternalFile(tmpSyntaxConfigFilePath);
					FilerefServiceInterface filerefService = fileService
							.assignFileref(assignFileref);
					BinaryStreamServiceInterface binaryStreamService = filerefService
							.openBinaryStream(StreamOpenModeType.WRITE);
					binaryStreamService.writeBytes(value.getBytes("utf-8"));
					// The stream and fileref are released per concept, before the next file is
					// assigned.
					binaryStreamService.destroy();
					filerefService.destroy();

					conceptToFilePath.put(concept, tmpSyntaxConfigFilePath);
				}
			}

			// With nothing to check, no dataset is created, no code is submitted and an empty list
			// is returned.
			if (!conceptToFilePath.isEmpty()) {
				dataService = workspaceService.getDataService(null);

				AssignLibrefType assignLibref = new AssignLibrefType();
				assignLibref.setLibrefName("work");
				librefService = dataService.assignLibref(assignLibref);

				CreateDatasetType createDataset = new CreateDatasetType();
				createDataset.setDatasetName(project
						.getProperty(Property.RULE_SYNTAX_CONFIGS_DATA_SET_NAME));

				DatasetColumnType conceptIdDatasetColumn = new DatasetColumnType();
				conceptIdDatasetColumn.setName("concept_id");
				conceptIdDatasetColumn.setColumnType(BaseTypeEnum.BASE_TYPE_CHARACTER);
				// Concept ids go in a 256-character column.
				conceptIdDatasetColumn.setLength(BigInteger.valueOf(256)); // Fixed width for IDs
				createDataset.getColumns().add(conceptIdDatasetColumn);

				// The file path column is sized to fit the longest temporary file path.
				int lengthOfLongestFilePath = StringUtils.getLongestStrLength(conceptToFilePath.values());
				DatasetColumnType filePathDatasetColumn = new DatasetColumnType();
				filePathDatasetColumn.setName("file_path");
				filePathDatasetColumn.setColumnType(BaseTypeEnum.BASE_TYPE_CHARACTER);
				// For temporary paths of 30 and 42 characters the column length is 42.
				filePathDatasetColumn.setLength(BigInteger.valueOf(lengthOfLongestFilePath));
				createDataset.getColumns().add(filePathDatasetColumn);

				datasetService = librefService.createDataset(createDataset);

				// Append a row for each concept
				for (Concept concept : conceptToFilePath.keySet()) {
					RowDataType rowData = new RowDataType();

					CellType conceptIdCell = new CellType();
					conceptIdCell.setColumnName("concept_id");
					conceptIdCell.setContent(concept.getId());
					rowData.getCells().add(conceptIdCell);

					CellType conceptFilePathCell = new CellType();
					conceptFilePathCell.setColumnName("file_path");
					conceptFilePathCell.setContent(conceptToFilePath.get(concept));
					rowData.getCells().add(conceptFilePathCell);

					datasetService.appendRow(rowData);
				}
				// The input dataset is closed before the macro reads it; the same variable is
				// reused below for the output dataset.
				datasetService.destroy();

				// The macro source is loaded from a catalog entry through a filename and %include,
				// then called with the input and output dataset names set as macro variables.
				List<String> sasCode = new ArrayList<String>();
				sasCode.add("filename temp catalog \"sashelp.untxtan."
						+ "ta_ds_validate_syntax_config.source\";");
				sasCode.add("%include temp;");
				sasCode.add("%let input_ds="
						+ project.getProperty(Property.RULE_SYNTAX_CONFIGS_DATA_SET_NAME)
						+ ";");
				sasCode.add("%let output_ds="
						+ project
						.getProperty(Property.RULE_VALIDATED_SYNTAX_CONFIGS_DATA_SET_NAME)
						+ ";");
				// The language is single-quoted, with embedded quotes doubled, so it reaches the
				// macro as one string literal.
				sasCode.add("%let language='" + escapeSingleQuotes(language) + "';");
				sasCode.add("%ta_ds_validate_syntax_config(&input_ds, &output_ds, language=&language);");
				workspaceServiceHelper.submitSASCode(sasCode, true);

				OpenDatasetType openDatasetType = new OpenDatasetType();
				openDatasetType
				.setDatasetName(project
						.getProperty(Property.RULE_VALIDATED_SYNTAX_CONFIGS_DATA_SET_NAME));
				openDatasetType.setIsReadonly(true);
				datasetService = librefService.openDataset(openDatasetType);

				// Pages through the output dataset until a view reports it is past the last row.
				for (ResultSetViewType resultSetView = datasetService.viewNext(); !resultSetView
						.isAfterLast(); resultSetView = datasetService.viewNext()) {
					List<RowType> rows = resultSetView.getRows();
					for (RowType row : rows) {
						RowDataType rowData = row.getRowData();
						List<CellType> cells = rowData.getCells();

						// Determine if there was an error
						CellType hasErrorCell = cells.get(0);
						// Only the trimmed text "1.0" counts as an error; "0.0", "1" or anything
						// else is treated as no error.
						Boolean hasError = hasErrorCell.getContent().trim()
								.equals("1.0");

						if (hasError) {
							CellType errorMsgCell = cells.get(1);
							String validationMsg = errorMsgCell.getContent()
									.trim();
							CellType conceptIdCell = cells.get(3);
							String conceptId = conceptIdCell.getContent().trim();
							// The id is looked up in the caller's list, so the flags are set on
							// the caller's own Concept objects.
							Concept concept = getById(concepts, conceptId);
							if (null != concept) {
								concept.setValid(false);
								concept.setValidationMessage(validationMsg);
								concept.setValidationNeeded(false);
							}
							resultConcepts.add(concept);
						} else if (!returnOnlyInvalid) {
							CellType conceptIdCell = cells.get(3);
							String conceptId = conceptIdCell.getContent().trim();
							Concept concept = getById(concepts, conceptId);
							resultConcepts.add(concept);
						}
					}
				}

				// delete all the temporary syntax config files
				for (String filePath : conceptToFilePath.values()) {
					DeleteFile deleteFile = new DeleteFile();
					deleteFile.setPath(filePath);
					fileService.deleteFile(deleteFile);
				}
			}
		} catch (Exception e) {
			// Any failure above is logged with the project id and rethrown as a ServiceException
			// with a localized message.
			logger.log(Level.ERROR, "Error, unable to validate all concepts config "
					+ "for project with id = \"" + project.getId() + "\".", e);
			throw new ServiceException(
					ResourceBundle.getString("concept.validateConfig.error.fmt.txt",
							project.getId()), e);
		} finally {
			// Services are destroyed in reverse order of creation; a failure here is only logged,
			// so it cannot replace the result or the exception already thrown.
			try {
				if (null != datasetService) {
					datasetService.destroy();
				}
				if (null != librefService) {
					librefService.destroy();
				}
				if (null != dataService) {
					dataService.destroy();
				}
			} catch (Exception e) {
				logger.log(Level.ERROR, "Error, unable to cleanup WIP services.", e);
			}
		}

		return resultConcepts;
	}

	/**
	 * Lists the directory once, notes which of the three names are present and deletes only those;
	 * names are compared exactly and case-sensitively, and files that are missing are simply
	 * skipped.
	 */
	public static void cleanConfig(String configDirectory, String syntaxConfigFilename, 
			String configFilename, String binaryFilename, FileServiceInterface fileService, 
			String fileSeparator) throws Exception {
		String syntaxConfigPath = configDirectory + fileSeparator + syntaxConfigFilename;
		logger.log(Level.INFO, "Syntax config path: " + syntaxConfigPath);

		String configPath = configDirectory + fileSeparator + configFilename;
		logger.log(Level.INFO, "Config path: " + configPath);

		String binaryPath = configDirectory + fileSeparator + binaryFilename;
		logger.log(Level.INFO, "Binary path: " + binaryPath);

		FilesInPathType filesInPath = new FilesInPathType();
		filesInPath.setPath(configDirectory);
		try {
			ListFilesResponse listFilesResponse = 
					fileService.listFilesInPath(filesInPath);
			boolean syntaxConfigExists = false;
			boolean configExists = false;
			boolean binaryExists = false;
			for (SASFile file : listFilesResponse.getFiles()) {
				// The chain is else-if, so if two parameters name the same file, only the first
				// matching flag is set.
				if (file.getFileName().equals(syntaxConfigFilename)) {
					syntaxConfigExists = true;
				} else if (file.getFileName().equals(configFilename)) {
					configExists = true;
				} else if (file.getFileName().equals(binaryFilename)) {
					binaryExists = true;
				}

				// If we determined ALL files exist, there is no need to continue iterating through the remaining files.
				if (syntaxConfigExists && configExists && binaryExists) {
					break;
				}
			}

			if (syntaxConfigExists) {
				logger.log(Level.INFO, "Syntax config already exists... deleting.");
				DeleteFile deleteFile = new DeleteFile();
				deleteFile.setPath(syntaxConfigPath);
				fileService.deleteFile(deleteFile);
			}

			if (configExists) {
				logger.log(Level.INFO, "Config already exists... deleting.");
				DeleteFile deleteFile = new DeleteFile();
				deleteFile.setPath(configPath);
				fileService.deleteFile(deleteFile);
			}

			if (binaryExists) {
				logger.log(Level.INFO, "Binary already exists... deleting.");
				DeleteFile deleteFile = new DeleteFile();
				deleteFile.setPath(binaryPath);
				fileService.deleteFile(deleteFile);
			}
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to clean up syntax config, "
					+ "config, and binary.", e);
			// The exception is logged and rethrown unchanged, so the caller sees the original
			// failure.
			throw e;
		}
	}

	/**
	 * Writes the syntax config and then the config as UTF-8 bytes through a fileref and binary
	 * stream on each path.
	 */
	public static void writeConfig(String configDirectory, String syntaxConfigFilename,
			String configFilename, String syntaxConfig, String config, 
			WorkspaceServiceInterface workspaceService, String fileSeparator) throws Exception {
		FileServiceInterface fileService = null;
		FilerefServiceInterface filerefService = null;
		BinaryStreamServiceInterface binaryStreamService = null;

		try {
			String syntaxConfigPath = configDirectory + fileSeparator + syntaxConfigFilename;
			logger.log(Level.INFO, "Syntax config path: " + syntaxConfigPath);

			String configPath = configDirectory + fileSeparator + configFilename;
			logger.log(Level.INFO, "Config path: " + configPath);

			fileService = workspaceService.getFileService();
			AssignFileref assignFileref = new AssignFileref();
			assignFileref.setExternalFile(syntaxConfigPath);
			filerefService = fileService.assignFileref(assignFileref);
			binaryStreamService = 
					filerefService.openBinaryStream(StreamOpenModeType.WRITE);
			binaryStreamService.writeBytes(syntaxConfig.getBytes("UTF-8")); 
			// The first stream and fileref must be released here, because the finally block only
			// sees the references assigned last.
			binaryStreamService.destroy();
			filerefService.destroy();

			assignFileref = new AssignFileref();
			assignFileref.setExternalFile(configPath);
			filerefService = fileService.assignFileref(assignFileref);
			binaryStreamService = 
					filerefService.openBinaryStream(StreamOpenModeType.WRITE);
			// The second stream is left open and is closed by the finally block, which also
			// destroys the file service obtained above.
			binaryStreamService.writeBytes(config.getBytes("UTF-8"));
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to clean up syntax config, "
					+ "config, and binary, and write out new syntax config and config.", e);
			throw e;
		} finally {
			try {
				if (null != binaryStreamService) {
					binaryStreamService.destroy();
				}
				if (null != filerefService) {
					filerefService.destroy();
				}
				if (null != fileService) {
					fileService.destroy();
				}
			} catch (Exception e) {
				logger.log(Level.ERROR, "Error, unable to clean up WIP resources.", e);
			}
		}
	}

	/**
	 * Makes two submissions through one helper: a syntax check of the syntax config, then a
	 * compile of the config into the binary path, with the helper destroyed in finally.
	 */
	public static void validateAndCompileConfig(String configDirectory, 
			String syntaxConfigFilename, String configFilename, String binaryFilename, 
			WorkspaceServiceInterface workspaceService, String fileSeparator, 
			String language, Boolean includePredefined) throws Exception {
		WorkspaceServiceHelper workspaceServiceHelper = null;

		try {
			workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);

			String syntaxConfigPath = configDirectory + fileSeparator + syntaxConfigFilename;
			logger.log(Level.INFO, "Syntax config path: " + syntaxConfigPath);

			String configPath = configDirectory + fileSeparator + configFilename;
			logger.log(Level.INFO, "Config path: " + configPath);

			String binaryPath = configDirectory + fileSeparator + binaryFilename;
			logger.log(Level.INFO, "Binary path: " + binaryPath);

			List<String> sasCode = new ArrayList<String>();
			sasCode.add("filename temp catalog \"sashelp.untxtan."
					+ "ta_ds_check_config_rule_syntax.source\";");
			sasCode.add("%include temp;");
			// Unlike the quoted paths below, this path has its backslashes escaped and is then
			// wrapped in %nrstr, so special characters are not resolved by the macro processor.
			sasCode.add("%let syntax_path="
					+ maskMacroText(StringUtils.escapeBackslashes(syntaxConfigPath)) + ";");
			sasCode.add("%let language='" + escapeSingleQuotes(language) + "';");
			sasCode.add("%ta_ds_check_config_rule_syntax(&syntax_path, language=&language);");

			// Check for syntax errors reported by the syntax check macro
			Map<String, String> initMacroVariables = new HashMap<String, String>();
			initMacroVariables.put("TA_ERROR", "0");
			initMacroVariables.put("TA_MESSAGE", "");
			List<String> variablesToCheck = new ArrayList<String>();
			variablesToCheck.add("TA_ERROR");
			variablesToCheck.add("TA_MESSAGE");		
			Map<String, String> returnedMacroVariables = workspaceServiceHelper
					.submitSASCode(sasCode, initMacroVariables, variablesToCheck, true);			
			// A value above zero means a syntax error; a non-numeric value makes parseInt throw,
			// which goes to the catch block.
			boolean hasSyntaxError = Integer.parseInt(returnedMacroVariables
					.get("TA_ERROR")) > 0 ? Boolean.TRUE : Boolean.FALSE;

			if (hasSyntaxError) {
				String message = returnedMacroVariables.get("TA_MESSAGE");
				// This exception is caught by the catch below, logged and rethrown, so the compile
				// step never runs after a syntax error.
				throw new ServiceException(ResourceBundle.getString(
						"batch.compileConfig.invalidSyntax.error.fmt.txt", message));
			}

			sasCode = new ArrayList<String>();
			sasCode.add("filename temp catalog \"sashelp.untxtan."
					+ "ta_ds_compile_concepts.source\";");
			sasCode.add("%include temp;");
			// The config, binary and language values are passed as single-quoted strings with
			// embedded quotes doubled.
			sasCode.add("%let config_path='" + escapeSingleQuotes(configPath) + "';");
			sasCode.add("%let binary_path='" + escapeSingleQuotes(binaryPath) + "';");
			sasCode.add("%let language='" + escapeSingleQuotes(language) + "';");
			// The Boolean flag becomes a Y or N value through StringUtils.
			sasCode.add("%let include_predefined='"	+ StringUtils
					.translateBooleanToYN(includePredefined)
					+ "';");
			sasCode.add("%ta_ds_compile_concepts(&config_path, &binary_path, "
					+ "language=&language, include_predefined=&include_predefined);");
			workspaceServiceHelper.submitSASCode(sasCode, true);
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to compile config.", e);
			throw e;
		} finally {
			try {
				if (null != workspaceServiceHelper) {
					workspaceServiceHelper.destroy();
				}
			} catch (Exception e) {
				logger.log(Level.ERROR, "Error, unable to clean up WIP resources.");
			}
		}
	}

	// Doubles single quotes so the value stays inside a single-quoted SAS string.
	private static String escapeSingleQuotes(String value) {
		return null == value ? null : value.replace("'", "''");
	}

	// Wraps the value in %nrstr so that it is taken as literal macro text.
	private static String maskMacroText(String value) {
		if (null == value) {
			return null;
		}
		StringBuilder sb = new StringBuilder("%nrstr(");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ("%()'\"".indexOf(c) >= 0) {
				sb.append('%');
			}
			sb.append(c);
		}
		return sb.append(')').toString();
	}

	/**
	 * Linear search that returns the first concept with a non-null id equal to id, or null if
	 * there is none.
	 */
	private static Concept getById(List<Concept> concepts, String id) {
		for (Concept concept : concepts) {
			if (null != concept.getId() && concept.getId().equals(id)) {
				return concept;
			}
		}
		return null;
	}
	
	/**
	 * Returns referenced names in match order, possibly with duplicates; a value starting with
	 * none of the listed prefixes gives an empty list, and the prefix checks are case-sensitive.
	 */
	public static List<String> getReferencedConceptNames(String value) {
		
		int startPos; // The starting position within the configuration concept value from which to scan for referenced concept names.
		if (value.startsWith("PREDICATE_RULE") || value.startsWith("SEQUENCE")) {
			// If "):" or ":" is absent, indexOf returns -1, so scanning starts at index 1 or 0
			// instead of after the separator.
			startPos = value.indexOf("):") + 2;
		} else {
			startPos = value.indexOf(":") + 1;
		}
		
		// Matches names enclosed in double quotes, optionally preceded by a prefix such as
		// _xxx{ or _xxx[ and followed by a closing '}' or ']'. Group 2 holds the name.
 		String conceptPattern = "\\\"(_[\\w]+[\\{\\[])?([^\\}\\\"]+)[\\}\\]]?\\\"";
		// Matches bare word tokens that are not the start of a '{' or '[' construct.
		String sequencePattern = "(?!\\w+[\\{\\[])" +
			    "(\\w+)"; 
		List<String> matches = new ArrayList<String>();

		// For example, "CONCEPT:_w big cat" gives the tokens _w, big and cat; _w is reserved, so
		// the result is [big, cat].
		if (value.startsWith("CONCEPT:") 
				|| value.startsWith("C_CONCEPT") 
				|| value.startsWith("NO_BREAK")) {
			Pattern pattern = Pattern.compile(sequencePattern,
					Pattern.CASE_INSENSITIVE);
			matches = getMatches(pattern, value.substring(startPos), 1);
		} else if (value.startsWith("CONCEPT_RULE") 
				|| value.startsWith("PREDICATE_RULE") 
				|| value.startsWith("REMOVE_ITEM")) {
			// For example, CONCEPT_RULE:(AND, "_c{Foo}", "Bar") yields group 2 values Foo and Bar.
			Pattern pattern = Pattern.compile(conceptPattern,
					Pattern.CASE_INSENSITIVE);
			matches = getMatches(pattern, value.substring(startPos), 2);
		}  else if (value.startsWith("SEQUENCE")) {
			Pattern pattern = Pattern.compile(conceptPattern,
					Pattern.CASE_INSENSITIVE);
			// Both patterns are applied to SEQUENCE values, so a name inside quotes can be matched
			// by each and appear twice.
			matches = getMatches(pattern, value.substring(startPos), 2);
			pattern = Pattern.compile(sequencePattern,
					Pattern.CASE_INSENSITIVE);
			matches.addAll(getMatches(pattern, value.substring(startPos), 1));
		}

		// Split matches containing multiple space-delimited terms into individual trimmed terms, skipping reserved terms.
		List<String> names = new ArrayList<String>();
		for (String match : matches) {
			// Splits on single whitespace characters; runs of spaces give empty tokens, which the
			// length check drops.
			String[] tokens = match.split("\\s");
			for (String token : tokens) {
				token = token.trim();
				if (token.length() > 0 && !Arrays.asList(reservedTerms).contains(token.toUpperCase())) {
					names.add(token);
				}
			}
		}

		return names;
	}
	
	/**
	 * Collects the trimmed text of the given group for each successive match of the pattern in
	 * value.
	 */
	private static List<String> getMatches(Pattern pattern,
			String value, int groupNum) {
		List<String> matches = new ArrayList<String>();
		
		Matcher matcher = pattern.matcher(value);
		while (matcher.find()) {
			matches.add(matcher.group(groupNum).trim());
		}
		
		return matches;
	}
	
	/**
	 * For example, a:b#c becomes a_b_c.
	 */
	public static String getValidName(String name) {
		// Replaces each of the characters : " ' # with an underscore.
		return name.replaceAll("[:\"'#]", "_");
	}
	
	// Checks whether the supplied concept name is reserved for the supplied language.
	public static Boolean isConceptNameReserved(String conceptName, String language){
	
		ConceptReservedTerms reservedTerms = new ConceptReservedTerms();
    	Map<String, List<String>> languageReservedNameMap = reservedTerms.getLanguageReservedNameMap();
    	
    	// The language is upper-cased for the lookup; it must be a key of the map, or termList is
    	// null and the contains call throws.
    	ArrayList<String> termList = (ArrayList<String>) languageReservedNameMap.get(language.toUpperCase());
    
    	// The name is upper-cased before the check, so it matches only terms stored in upper case.
    	if (termList.contains(conceptName.toUpperCase())) {
    		return true;
    	}
		return false;
	}

}

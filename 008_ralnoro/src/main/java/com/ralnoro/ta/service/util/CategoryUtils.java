package com.ralnoro.ta.service.util;

import com.ralnoro.svcs.resultsetviewing.types.CellType;
import com.ralnoro.svcs.resultsetviewing.types.ResultSetViewType;
import com.ralnoro.svcs.resultsetviewing.types.RowDataType;
import com.ralnoro.svcs.resultsetviewing.types.RowType;
import com.ralnoro.svcs.streaming.client.BinaryStreamServiceInterface;
import com.ralnoro.svcs.streaming.client.TextStreamServiceInterface;
import com.ralnoro.svcs.streaming.client.types.ReadLines;
import com.ralnoro.svcs.streaming.client.types.ReadLinesResponse;
import com.ralnoro.svcs.streaming.client.types.StreamOpenModeType;
import com.ralnoro.svcs.streaming.client.types.TextStreamOpenMode;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.DatasetServiceInterface;
import com.ralnoro.svcs.workspace.client.FileServiceInterface;
import com.ralnoro.svcs.workspace.client.FilerefServiceInterface;
import com.ralnoro.svcs.workspace.client.LibrefServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.AssignFileref;
import com.ralnoro.svcs.workspace.client.types.AssignLibrefType;
import com.ralnoro.svcs.workspace.client.types.FileInfo;
import com.ralnoro.svcs.workspace.client.types.OpenDatasetType;
import com.ralnoro.ta.dao.CategoryDAO;
import com.ralnoro.ta.model.Categories;
import com.ralnoro.ta.model.Category;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class CategoryUtils {
	
	private final static Logger logger = Logger.getLogger(CategoryUtils.class);
	
	/**
	 * Group 2 captures the text between _tmac:"@ and the next double quote. The match must be
	 * preceded by a comma, so a reference at the very start of the value is not found. Matching
	 * ignores case.
	 */
	public static final Pattern TMAC_PATTERN = Pattern.compile("(,[\\s]*_tmac:\"@)([^\\\"]*)(\")", 
	Pattern.CASE_INSENSITIVE);
	
	/**
	 * Validates the syntax for the provided categories. If there are any invalid categories,
	 * the validation information of the categories is updated and a
	 * {@link com.ralnoro.ta.service.ServiceException} is thrown with the first invalid syntax message.
	 * The validation is done by running a SAS macro that reads the entire config.
	 * @param workspaceService A workspace service interface, used to create a workspace service helper
	 * 			and validate the category syntax
	 * @param configPath The UNC config path
	 * @param sessionEncoding The session encoding
	 * @param categories The categories to validate
	 * @throws Exception If any of the categories have invalid syntax
	 */
	public static void validate(
			WorkspaceServiceInterface workspaceService, 
			String configPath,
			String sessionEncoding,
			List<Category> categories) throws Exception {
			WorkspaceServiceHelper workspaceServiceHelper = null;
			DataServiceInterface dataService = null;
			LibrefServiceInterface librefService = null;
			DatasetServiceInterface datasetService = null;
			try {
	
			// Temporary dataset names
			String configDatasetName = "_mcat_syntax_configs";
			String validateDatasetName = "_mcat_validated_syntax_configs";
			// Create workspace service helper
			workspaceServiceHelper = new 
				WorkspaceServiceHelper(workspaceService);
			// Validate syntax
			List<String> sasCode = new ArrayList<String>();
			// The macro source is loaded from the sashelp catalog and included before it is
			// called. The %let lines then pass the config path and dataset names to it.
			sasCode.add("filename temp catalog \"sashelp.untxtan." +
					"ta_ds_validate_mcat_syntax.source\";");
			sasCode.add("%include temp;");
			// Backslashes in the config path are escaped before the path is placed inside the
			// quoted SAS string below.
			sasCode.add("%let syntax_path=" + 
					StringUtils.escapeBackslashes(configPath) + ";");
			sasCode.add("%let config_ds=" + configDatasetName + ";");
			sasCode.add("%let validate_ds=" + validateDatasetName + ";");
			sasCode.add("data &config_ds;");
			sasCode.add("length file_path $256;");
			// A one-row dataset holds the config path and is the input to the validation macro.
			sasCode.add("file_path = \"&syntax_path\"; " + "output; run;");
			sasCode.add("%ta_ds_validate_mcat_syntax(&config_ds, &validate_ds);");
			workspaceServiceHelper.submitSASCode(sasCode, true);
			// Check syntax
			dataService = workspaceService.getDataService(null);
			// Assign the work library
			AssignLibrefType assignLibref = new AssignLibrefType();
			// The macro writes its results to the work library, so it must be assigned before the
			// result dataset can be opened.
			assignLibref.setLibrefName("work");
			librefService = dataService.assignLibref(assignLibref);
			// Open the validated dataset read-only
			OpenDatasetType openDatasetType = new OpenDatasetType();
			openDatasetType.setDatasetName(validateDatasetName);
			openDatasetType.setIsReadonly(true);
			datasetService = librefService.openDataset(openDatasetType);
			// View data from validate dataset
			List<String> errorMessages = new ArrayList<String>();
				ResultSetViewType resultSetView = datasetService.viewNext();
				while (! resultSetView.isAfterLast()) {
					// Check certain columns for syntax errors
					List<RowType> rows = resultSetView.getRows();
					for (RowType row : rows) {
						RowDataType rowData = row.getRowData();
						List<CellType> cells = rowData.getCells();
							// Column 0 holds the error flag as a numeric cell, and only the text
							// "1.0" counts as an error. Column 1 holds the message text.
							CellType hasErrorCell = cells.get(0);
							Boolean hasError = hasErrorCell.getContent().
							trim().equals("1.0");
							if (hasError) {
								CellType errorMsgCell = cells.get(1);
								errorMessages.add(errorMsgCell.getContent().
								trim());
							}
						}
					resultSetView = datasetService.viewNext();
				}
			// The categories are updated before the exception is thrown so callers can read each
			// category's own message. The exception itself carries only the first message.
			if (errorMessages.size() > 0) {
				// Set validation info for all categories from the errors
				invalidateCategories(workspaceService, configPath, categories,
						sessionEncoding, errorMessages);
				throw new ServiceException(ResourceBundle.
				getString("batch.compileConfig.invalidSyntax.error.fmt.txt", 
				errorMessages.get(0)));
			}
			// Set validation info for all categories
			for (Category category : categories) {
				category.setValid(true);
				category.setValidationMessage("");
				category.setValidationNeeded(false);
			}
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to validate config.", e);
			// The exception is rethrown unchanged, including the ServiceException built above,
			// after logging.
			throw e;
		} finally {
			// Resources are released in reverse order of acquisition. If one destroy throws, the
			// ones after it are skipped and the failure is only logged.
			try {
				// Clean up WIP resources
				if (null != datasetService) {
					datasetService.destroy();
				}
				if (null != librefService) {
					librefService.destroy();
				}
				if (null != dataService) {
					dataService.destroy();
				}
				if (null != workspaceServiceHelper) {
					workspaceServiceHelper.destroy();
				}
			} catch (Exception e) {
				logger.log(Level.ERROR, "Error, unable to clean up " + 
				"WIP resources.");
			}
		}
	}
	
	/**
	 * Writes the provided categories to the provided path
	 * @param configPath The path to write the new config to
	 * @param fileService The file service interface
	 * @param sessionEncoding The current session encoding
	 * @param categories The categories to build a config from
	 * @throws Exception If the config could not be written
	 */
	public static void writeConfig(
		String configPath, 
		FileServiceInterface fileService,
		String sessionEncoding,
		List<Category> categories
	) throws Exception {
		FilerefServiceInterface filerefService = null;
		BinaryStreamServiceInterface binaryStreamService = null;
		try {
			// Write the categories to a config
			String categoriesConfig = Categories.buildConfig(categories, sessionEncoding);
			// Assign an fileref to the config path
			AssignFileref assignFileref = new AssignFileref();
			assignFileref.setExternalFile(configPath);
			filerefService = fileService.assignFileref(assignFileref);
			// Overwrite the config with the new categories
			binaryStreamService = filerefService.openBinaryStream
				(StreamOpenModeType.WRITE);
			// The config is always written as UTF-8 bytes whatever sessionEncoding is.
			// sessionEncoding only affects how Categories.buildConfig renders paths.
			binaryStreamService.writeBytes(categoriesConfig.getBytes("UTF-8"));
		} catch (Exception e) {
			logger.log(Level.ERROR, "Error, unable to write category config.", 
			e);
			throw e;
		} finally {		
			try {
				if (null != binaryStreamService) {
					binaryStreamService.destroy();
				}
				if (null != filerefService) {
					filerefService.destroy();
				}
			} catch (Exception e) {
				logger.log(Level.ERROR, "Error, unable to clean up WIP " +
					"resources.", e);
			}
		}
	}
	
	/**
	 * Compiles the provided config to the provided binary path. This utility method should only run the 
	 * compile macro. Validation occurs in {@link #validate(WorkspaceServiceInterface, String, String, List)}
	 * @param workspaceService A workspace service interface, used to create a workspace service helper
	 * & compile the categories
	 * @param configPath The UNC config path
	 * @param binaryPath The UNC binary path
	 * @param litiBinaryPath The UNC LITI binary path
	 * @param language The SAS session language
	 * @throws Exception If there was an issue compiling the categories
	 */
	public static void compileConfig(
		WorkspaceServiceInterface workspaceService,         
		String configPath,
		String binaryPath, 
		String litiBinaryPath,
		String language
	) throws Exception {
		WorkspaceServiceHelper workspaceServiceHelper = null;
		try {
			// Compile config
			workspaceServiceHelper = new 
			WorkspaceServiceHelper(workspaceService);
			// Compile the categories
			List<String> sasCode = new ArrayList<String>();
			sasCode.add("filename temp catalog \"sashelp.untxtan." + 
			"ta_ds_compile_categories.source\";");
			sasCode.add("%include temp;");

			// These values are wrapped in single quotes, unlike validate, which uses an unquoted
			// %let inside a double-quoted string.
			sasCode.add("%let config_path='" + 
			StringUtils.escapeBackslashes(configPath) + "';");
								
			sasCode.add("%let binary_path='" + 
			StringUtils.escapeBackslashes(binaryPath) + "';");

			sasCode.add("%let liti_binary_path='" + 
		    StringUtils.escapeBackslashes(litiBinaryPath) + "';");
		    
		    // The language value is inserted without escaping.
		    sasCode.add("%let language='" +	language + "';");
							
			sasCode.add("%ta_ds_compile_categories(&config_path, " + 
			"&binary_path, li_binary_path=&liti_binary_path, language=&language);");
										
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
				logger.log(Level.ERROR, "Error, unable to clean up " +
				"WIP resources.");
			}
		}
	}
	
	/**
	 * Sets the validation information of the provided categories from the syntax error messages.
	 * Each error message starts with the config line number it refers to; categories on such a line
	 * are marked invalid, all others valid. Failures are logged and not rethrown.
	 * @param workspaceService A workspace service interface, used to read the config
	 * @param configPath The UNC config path
	 * @param categories The categories to update
	 * @param sessionEncoding The session encoding
	 * @param errorMessages The syntax error messages, each prefixed with a line number
	 */
	private static void invalidateCategories(
			WorkspaceServiceInterface workspaceService,
			String configPath,
			List<Category> categories,
			String sessionEncoding,
			List<String> errorMessages) {
		
		List<Integer> errorLineNumbers = new ArrayList<Integer>(errorMessages.size());
		for (String message : errorMessages) {
			int endOfLineNumber = message.indexOf(":");
			// Each message must start with a decimal line number followed by ':'. If no colon is
			// found, substring(0, -1) throws, and the exception escapes this method before its try
			// block, so it reaches validate's catch instead of being logged here.
			errorLineNumbers.add(Integer.parseInt(message.substring(0, endOfLineNumber)));
		}
		
		FileServiceInterface fileService = null;
		FilerefServiceInterface filerefService = null;
		TextStreamServiceInterface textStreamService = null;
		try {
			fileService = workspaceService.getFileService();
			
			// Read in config
			AssignFileref assignFileref = new AssignFileref();
			assignFileref.setExternalFile(configPath);
			filerefService = fileService.assignFileref(assignFileref);
			
			TextStreamOpenMode openMode = new TextStreamOpenMode();
			openMode.setOpenMode(StreamOpenModeType.READ);
			textStreamService = filerefService.openTextStream(openMode);
			FileInfo fileInfo = filerefService.getFileInfo();
			int fileLength = (int)fileInfo.getFilesize();
			ReadLines readLines = new ReadLines();
			// The file size in bytes is used as the line count because a file can hold no more
			// lines than bytes. For example, a 4,000-byte config asks for at most 4,000 lines,
			// enough to read the whole file in one call.
			readLines.setNumLinesRequested(fileLength);
			ReadLinesResponse readLinesResponse = textStreamService.readLines(readLines);
			List<String> lineList = readLinesResponse.getTextLines().getItem(); 
			
			// Build a map of category full paths to config line numbers
			Map<String, Integer> categoryPathToLineNumber = new HashMap<String, Integer>();

			// Each config line is read as "<lineNumber>:<fullPath>:<rest>". A line without two
			// colons throws, which skips all category updates through the catch below.
			for (String line : lineList) {
				int endOfLineNumber = line.indexOf(":");
				Integer lineNumber = Integer.parseInt(line.substring(0, endOfLineNumber));
				int endOfFullPath = line.indexOf(":", endOfLineNumber+1);
				String fullPath = line.substring(endOfLineNumber+1, endOfFullPath);
				// If two lines carry the same full path, the later line number replaces the
				// earlier one.
				categoryPathToLineNumber.put(fullPath, lineNumber);
			}
			
			for (Category category : categories) {
				// A category whose path is absent from the config maps to null. contains(null) is
				// false, so such a category is marked valid.
				Integer lineNumber = categoryPathToLineNumber.get(category.getFullPath(sessionEncoding));
				if (errorLineNumbers.contains(lineNumber)) {
					category.setValid(false);
					// When a line has several errors, indexOf returns the first, so only the first
					// message for that line is kept.
					category.setValidationMessage(errorMessages.get(errorLineNumbers.indexOf(lineNumber)));
				} else {
					category.setValid(true);
					category.setValidationMessage("");
				}
				category.setValidationNeeded(false);
			}
		} catch (Exception e) {
			// Failures here are logged but not rethrown, so validate still throws its own syntax
			// error. Categories not yet reached keep their earlier validation state.
			logger.log(Level.INFO, "Unable to invalidate categories.");
		} finally {
			try {
				if (null != textStreamService) {
					textStreamService.destroy();
				}
				if (null != filerefService) {
					filerefService.destroy();
				}
				if (null != fileService) {
					fileService.destroy();
				}
			} catch (Exception e) {
				logger.log(Level.ERROR, "Error, unable to clean up " +
				"WIP resources.");
			}
		}
	}

	/**
	 * Gets a category by full path in a project
	 * @param fullPath A full path. Should look like /__topcatuid/System/TuningSection...
	 * @param categoryDAO A DAO used to get subcategories by name
	 * @param project The project the category belongs to
	 * @return The category matching the full path provided, else null
	 */
	public static Category getCategoryByFullPath(
		String fullPath, 
		CategoryDAO categoryDAO,
		Project project
	) {
		// A path beginning with '/' splits into an empty first element, which is why the loop
		// starts at index 1. With the example path, element 1 "__topcatuid" is looked up as a
		// child of the top-level category. An empty string path leaves the length at 1, so the
		// top-level category is returned.
		String[] categoryNames = fullPath.split("/");
		// Match category names to current category
		Category currentCategory = project.getTopLevelCategory();
		for (int i = 1; i < categoryNames.length; i++) {
			currentCategory = categoryDAO.getWithName(project, 
				currentCategory, categoryNames[i]);
			// The walk stops at the first segment not found, so a single bad segment makes the
			// whole path resolve to null.
			if (currentCategory == null) {
				logger.log(Level.ERROR, "Invalid category path. Category " + 
					categoryNames[i] + " not found.");
				return null;
			}
		}
		return currentCategory;
	}
	
	/**
	 * Gets the category paths referenced within the provided string
	 * @param value The string to inspect
	 * @return A {@link List} of category paths, in order of appearance
	 */
	public static List<String> getReferencedCategoryPaths(String value) {
		List<String> referencedCategoryPaths = new ArrayList<String>();
		Matcher matcher = TMAC_PATTERN.matcher(value);
		while (matcher.find()) {
			String categoryPath = matcher.group(2);
			referencedCategoryPaths.add(categoryPath);
		}
		return referencedCategoryPaths;
	}
	
	/**
	 * Replaces any illegal characters in the given name with underscores
	 * @param name The name to clean
	 * @return The name with ':' and '/' replaced by '_'
	 */
	public static String getValidName(String name) {
		// Every ':' and '/' is replaced. For example, "a/b:c" becomes "a_b_c".
		return name.replaceAll("[:/]", "_");
	}

}

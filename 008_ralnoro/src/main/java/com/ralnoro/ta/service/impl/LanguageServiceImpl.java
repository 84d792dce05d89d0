/*
 * Reads language information from a workspace server by submitting SAS code there and reading back
 * the results. The list method opens a workspace by logical name, creates a data connection,
 * includes a SAS catalog source entry, then pages through the rows of work.sca_languages, turning
 * each first cell into a LanguageDTO. The getDefaultSentimentBinaryPath method runs a macro that
 * writes its answer into a named macro variable and returns that variable's value. Both methods
 * open their own workspace per call and destroy it in a finally block. Failures are logged and
 * rethrown as ServiceException.
 */
package com.ralnoro.ta.service.impl;

import com.ralnoro.svcs.resultsetviewing.types.CellType;
import com.ralnoro.svcs.resultsetviewing.types.ResultSetViewType;
import com.ralnoro.svcs.resultsetviewing.types.RowType;
import com.ralnoro.svcs.workspace.client.DataConnectionServiceInterface;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.DatasetServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.CreateDataConnection;
import com.ralnoro.ta.dto.LanguageDTO;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.LanguageService;
import com.ralnoro.ta.service.ServiceException;
import com.ralnoro.ta.service.util.DTOUtils;
import com.ralnoro.ta.service.util.WorkspaceServiceHelper;
import com.ralnoro.ta.util.ParamUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;

/**
 * This implementation gets the languages from WIP Library and populates
 * appropriate DTOs.
 */
public class LanguageServiceImpl extends AbstractWorkspaceServiceDependentService implements LanguageService,
		InitializingBean {

	private static final Logger logger = Logger.getLogger(LanguageServiceImpl.class);

	/**
	 * {@inheritDoc}
	 * 
	 * @throws ServiceException
	 */
	@Override
	public List<LanguageDTO> list(final String logicalWorkspaceServerName)
			throws ServiceException {

		ParamUtils.checkForNull("logicalWorkspaceServerName", logicalWorkspaceServerName, logger);

		List<LanguageDTO> languages = new ArrayList<LanguageDTO>();
		WorkspaceServiceInterface workspaceService = null;
		DataServiceInterface dataService = null;
		DataConnectionServiceInterface dataConnectionService = null;
		DatasetServiceInterface datasetService = null;
		WorkspaceServiceHelper workspaceServiceHelper = null;

		try {

			// The logical server name is passed straight to the factory, without the
			// servlet-context or library lookups offered by the parent class.
			workspaceService = this.getWorkspaceServiceByName(logicalWorkspaceServerName);
			dataService = workspaceService.getDataService(null);
			dataConnectionService = dataService
					.createDataConnection(new CreateDataConnection());

			List<String> sasCodeLines = new ArrayList<String>();

			// These two statements point the fileref temp at a catalog source entry and run its
			// contents in the workspace session.
			sasCodeLines.add("filename temp catalog 'sashelp.untxtan.ta_get_languages.source';");
			sasCodeLines.add("%include temp;");

			workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);
			workspaceServiceHelper.submitSASCode(sasCodeLines, true);

			// This query reads a WORK table in the same workspace session, so it can only run
			// after the SAS submit above has finished.
			String queryStr = "SELECT language FROM work.sca_languages";

			datasetService = dataConnectionService.executeQuery(queryStr);

			ResultSetViewType resultSetView = datasetService.viewNext();

			// The result set is paged: each viewNext call returns the next block of rows, and the
			// loop ends when a view reports isAfterLast.
			while (!resultSetView.isAfterLast()) {

				for (Iterator<RowType> it2 = resultSetView.getRows().iterator(); it2.hasNext();) {

					RowType row = it2.next();
					List<CellType> cells = row.getRowData().getCells();

					// Only the first column is read, and its surrounding spaces are trimmed, so a
					// cell containing " en " becomes "en" before the DTO is built.
					String rawValue = cells.get(0).getContent().trim();
					languages.add(DTOUtils.buildLanguageDTO(rawValue));
				}
				resultSetView = datasetService.viewNext();

			}

		} catch (Exception e) {
			// Any failure, including one partway through paging, discards the partly filled list
			// and surfaces only as a ServiceException with a localized message.
			logger.log(Level.ERROR, "Error, unable to list languages.", e);
			throw new ServiceException(ResourceBundle.getString("generic.getLanguages.error.txt"), e);
		} finally {

			// Services are destroyed in the reverse order of creation. They share one try block,
			// so if one destroy call throws, the calls after it are skipped and the error is only
			// logged.
			try {

				if (null != datasetService)
					datasetService.destroy();
				if (null != dataConnectionService)
					dataConnectionService.destroy();
				if (null != dataService)
					dataService.destroy();
				if (null != workspaceServiceHelper)
					workspaceServiceHelper.destroy();
				if (null != workspaceService)
					workspaceService.destroy();
			} catch (Exception e) {
				logger.log(Level.ERROR, "Error, unable to cleanly destroy WIP services.", e);
			}
		}

		return languages;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDefaultSentimentBinaryPath(final String logicalWorkspaceServerName, final String language)
			throws ServiceException {

		ParamUtils.checkForNull("logicalWorkspaceServerName", logicalWorkspaceServerName, logger);
		ParamUtils.checkForNull("language", language, logger);

		// If the macro variable does not come back from the submit, this empty string is what the
		// caller receives.
		String binaryPath = "";
		WorkspaceServiceInterface workspaceService = null;
		try {

			workspaceService = this.getWorkspaceServiceByName(logicalWorkspaceServerName);

			WorkspaceServiceHelper workspaceServiceHelper = new WorkspaceServiceHelper(workspaceService);

			// This name must match the value set by the %let binary_var line and the keys used in
			// the two maps below. Otherwise the result is never picked up.
			String binaryMacroVariable = "binary_path";

			List<String> sasCode = new ArrayList<String>();
			// single quotes are doubled so the value stays inside the SAS literal
			sasCode.add("%let language='" + language.replace("'", "''") + "';");
			sasCode.add("%let binary_var=binary_path;");
			sasCode.add("filename temp catalog 'sashelp.untxtan.ta_get_default_sam_binary.source';");
			sasCode.add("%include temp;");
			// The macro receives the quoted language and the name of the variable to fill. For
			// language a'b, the code first sets language to 'a''b'.
			sasCode.add("%ta_get_default_sam_binary(&language, macro_var=&binary_var);");

			// The variable starts as an empty value, and the check list tells the helper which
			// macro variables to read back after the code runs.
			Map<String, String> initMacroVariables = new HashMap<String, String>();
			initMacroVariables.put(binaryMacroVariable, "");

			List<String> variablesToCheck = new ArrayList<String>();
			variablesToCheck.add(binaryMacroVariable);

			Map<String, String> returnedMacroVariables = workspaceServiceHelper.submitSASCode(sasCode,
					initMacroVariables, variablesToCheck, true);

			// The value is taken only when the helper reports the key, so an absent variable
			// leaves binaryPath as "".
			if (returnedMacroVariables.containsKey(binaryMacroVariable))
				binaryPath = returnedMacroVariables.get(binaryMacroVariable);

		} catch (Exception e) {
			logger.log(Level.ERROR, "Error retrieving the default sentiment binary path.", e);
			throw new ServiceException("Error retrieving the default sentiment binary path.", e);
		} finally {

			try {
				if (null != workspaceService)
					workspaceService.destroy();
			} catch (Exception e) {
				logger.log(Level.ERROR, "Error, unable to clean up WIP resources.", e);
			}

		}

		return binaryPath;
	}
    
    /**
     * Verify bean's properties.
     * 
     * @throws Exception
     */
    @Override
    public void afterPropertiesSet() throws Exception {
    }

}

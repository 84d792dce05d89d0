package com.ralnoro.ta.service.util;

import com.ralnoro.svcs.saslog.client.types.LogLineItem;
import com.ralnoro.svcs.saslog.client.types.LogLineItemList;
import com.ralnoro.svcs.saslog.client.types.SASLogSummary;
import com.ralnoro.svcs.workspace.client.DataServiceInterface;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;
import com.ralnoro.svcs.workspace.client.LanguageServiceInterface;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.svcs.workspace.client.types.ArrayOfStringsType;
import com.ralnoro.svcs.workspace.client.types.GetOutputVariables;
import com.ralnoro.svcs.workspace.client.types.GetOutputVariablesResponse;
import com.ralnoro.svcs.workspace.client.types.RowOfStringsType;
import com.ralnoro.svcs.workspace.client.types.SubmitLinesType;
import com.ralnoro.ta.service.SASExecutionException;
import com.ralnoro.ta.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Helper class to execute SAS code using the WorkspaceService.
 */
public class WorkspaceServiceHelper {
    /**
     * Holds the workspace so each macro-variable fetch can open its own DataService.
     */
    private WorkspaceServiceInterface workspaceService = null;
    private LanguageServiceInterface languageService = null;
    private static final Logger logger = Logger.getLogger(WorkspaceServiceHelper.class);

    /**
     * Constructor.
     *
     * @param workspaceService
     *            the current active WorkspaceService
     * @throws GeneralServiceExceptionHolder
     *             thrown if anything goes wrong within the method
     */
    public WorkspaceServiceHelper(WorkspaceServiceInterface workspaceService) throws GeneralServiceExceptionHolder {
        this.workspaceService = workspaceService;
        // One LanguageService is kept for the life of the helper and is released only by
        // destroy().
        languageService = workspaceService.getLanguageService(null);
    }

    /**
     * Submits SAS code to the LanguageService without any other actual or
     * session macro variables other than &EMEXCEPTIONSTRING.
     * 
     * @see submitSASCode(List<String> sasCode, Map<String, String>
     *      initMacroVariables, List<String> variablesToCheck, boolean
     *      checkForErrors)
     * 
     * @param sasCode
     *            list of Strings to submit as SAS code
     * @param checkForErrors
     *            if true, then checks the SAS log and for macro variable
     *            &EMEXCEPTIONSTRING
     * @throws SASExecutionException
     *             thrown if anything goes wrong within the method
     */
    public void submitSASCode(List<String> sasCode, boolean checkForErrors) throws SASExecutionException {
        submitSASCode(sasCode, null, null, checkForErrors);
    }

    /**
     * Submit the SAS code to the LanguageService and potentially initialize one
     * or more macro variables and fetch the macro variable's values after
     * submitting the SAS code.
     * 
     * @param sasCode
     *            list of Strings to submit as SAS code
     * @param initMacroVariables
     *            macro variables that should be initialized with values
     * @param variablesToCheck
     *            macro variables that need to be checked for values
     * @param checkForErrors
     *            if true, then checks the SAS log and for macro variable
     *            &EMEXCEPTIONSTRING
     * @return map with initialized macro variables set to their actual values
     * @throws SASExecutionException
     *             thrown if anything goes wrong within the method
     */
    public Map<String, String> submitSASCode(List<String> sasCode, Map<String, String> initMacroVariables,
            List<String> variablesToCheck, boolean checkForErrors) throws SASExecutionException {
        // make a copy of macro variables and variables to check so we can
        // guarantee &EMEXCEPTIONSTRING is put in the map parameters, but can
        // also return back a Map that matches exactly to what was requested to
        // check for
        Map<String, String> actualInitMacroVariables = new HashMap<String, String>();
        if (null != initMacroVariables) {
            actualInitMacroVariables.putAll(initMacroVariables);
        }
        List<String> actualVariablesToCheck = new ArrayList<String>();
        if (null != variablesToCheck) {
            actualVariablesToCheck.addAll(variablesToCheck);
        }
        Map<String, String> returnedMacroVariables = new HashMap<String, String>();
        try {
            if (checkForErrors) {
                // An empty initial value makes a non-empty value after the run mean the server
                // code reported an exception.
                actualInitMacroVariables.put("EMEXCEPTIONSTRING", "");
                actualVariablesToCheck.add("EMEXCEPTIONSTRING");
            }
            SubmitLinesType submitLines = new SubmitLinesType();
            // force the V7 version for VALIDVARNAME so varname mappings work
            // without any changes in the SAS session
            submitLines.getSourceLine().add("options VALIDVARNAME=V7;");
            // Initializations come before the main code so it can read and overwrite these
            // variables.
            initMacroVariables(submitLines, actualInitMacroVariables);
            submitLines.getSourceLine().add("/* main SAS code submission */");
            submitLines.getSourceLine().addAll(sasCode);
            // The translation macro runs after the main code so it can act on whatever
            // EMEXCEPTIONSTRING holds at that point.
            if (checkForErrors) {
                submitLines.getSourceLine().add("/* translate EMEXCEPTIONSTRING */");
                submitLines.getSourceLine()
                        .add("filename temp catalog \"sashelp.untxtan.ta_tm_trans_exception_str.source\";");
                submitLines.getSourceLine().add("%include temp;");
                submitLines.getSourceLine().add("%ta_tm_trans_exception_str();");
            }
            logger.log(Level.INFO,
                    StringUtils.buildStr(submitLines.getSourceLine(), System.getProperty("line.separator")));
            languageService.submitLines(submitLines);
            // set up output Map
            Map<String, String> actualReturnedMacroVariables = getMacroVariableValues(actualVariablesToCheck);
            // The result holds only the names the caller asked for, keyed exactly as the caller
            // spelled them; EMEXCEPTIONSTRING appears only if the caller requested it.
            if (null != variablesToCheck) {
                for (String variableToCheck : variablesToCheck) {
                    // A requested variable that the server does not return maps to null.
                    returnedMacroVariables.put(variableToCheck,
                            actualReturnedMacroVariables.get(variableToCheck.toUpperCase()));
                }
            }
            if (checkForErrors) {
                // A log error is held back so that a non-empty EMEXCEPTIONSTRING takes priority as
                // the thrown message, with the log error attached as its cause.
                SASExecutionException exc = null;
                try {
                    checkForErrorsInSASLog();
                } catch (SASExecutionException e) {
                    exc = e;
                } finally {
                    // check for error in macro variables
                    // first error returned is an error if returned
                    // otherwise throw collected SASExecutionException, if
                    // anything went wrong
                    String serverExceptionStr = actualReturnedMacroVariables.get("EMEXCEPTIONSTRING");
                    if (null != serverExceptionStr && !serverExceptionStr.isEmpty()) {
                        logger.log(Level.ERROR, serverExceptionStr);
                        throw new SASExecutionException(serverExceptionStr, exc);
                    } else if (null != exc) {
                        throw exc;
                    }
                }
            }
            return returnedMacroVariables;
        } catch (GeneralServiceExceptionHolder generalServiceExceptionHolder) {
            logger.log(Level.ERROR, "Error, unable to submit SAS code using the LanguageService.",
                    generalServiceExceptionHolder);
            throw new SASExecutionException("Error, unable to submit SAS code using the LanguageService.",
                    generalServiceExceptionHolder);
        }
    }

    /**
     * Fetch the values of the macro variables after the code is submitted.
     * 
     * @param macroVariables
     *            the list of macro variables to fetch values for
     * @return map with each macro variable set to either its value or null
     * @throws SASExecutionException
     *             thrown if anything goes wrong within the method
     */
    private Map<String, String> getMacroVariableValues(List<String> macroVariables) throws SASExecutionException {
        // Returns an empty map without contacting the server when there is nothing to fetch.
        Map<String, String> macroVariableValues = new HashMap<String, String>();
        if (null != macroVariables && !macroVariables.isEmpty()) {
            DataServiceInterface dataService = null;
            try {
                dataService = workspaceService.getDataService(null);
                ArrayOfStringsType macroVariablesArrayOfStrings = new ArrayOfStringsType();
                macroVariablesArrayOfStrings.setItem(macroVariables);
                GetOutputVariables getOutputVariables = new GetOutputVariables();
                getOutputVariables.setOutputVariableNames(macroVariablesArrayOfStrings);
                // Standard SAS variables are also requested, so the rows may include names that
                // were not asked for.
                getOutputVariables.setIncludeSASStandardVariables(true);
                GetOutputVariablesResponse getOutputVariablesResponse = dataService
                        .getOutputVariables(getOutputVariables);
                List<RowOfStringsType> rows = getOutputVariablesResponse.getValues().getRows();
                if (null != rows) {
                    for (RowOfStringsType row : rows) {
                        List<String> cells = row.getCells();
                        // The first cell is the variable name and is upper-cased so lookups do not
                        // depend on case; the second cell is the value.
                        macroVariableValues.put(cells.get(0).toString().toUpperCase(), cells.get(1));
                    }
                }
            } catch (GeneralServiceExceptionHolder e) {
                logger.log(Level.ERROR, "Error, unable to fetch macro variable values.", e);
                throw new SASExecutionException("Error, unable to fetch macro variable values.", e);
            } finally {
                // A failure to destroy the DataService is only logged, so it never replaces a
                // fetch error.
                try {
                    if (null != dataService) {
                        dataService.destroy();
                    }
                } catch (GeneralServiceExceptionHolder e) {
                    logger.log(Level.ERROR, "Error, unable to clean up WIP resources.", e);
                }
            }
        }
        return macroVariableValues;
    }

    /**
     * After running the code, check for errors in the SAS log. If any exist,
     * then throw an SASExecutionException.
     * 
     * @throws SASExecutionException
     *             thrown if anything goes wrong within the method
     * @throws GeneralServiceExceptionHolder
     *             thrown if anything goes wrong within the method
     */
    private void checkForErrorsInSASLog() throws SASExecutionException, GeneralServiceExceptionHolder {
        SASLogSummary sasLogSummary = languageService.getSASLogSummary();
        LogLineItemList logLineItemList = sasLogSummary.getSASErrors();
        // Only items classed as errors cause a throw; warnings are not checked.
        if (!logLineItemList.getItems().isEmpty()) {
            StringBuilder sasErrorsStr = new StringBuilder();
            for (LogLineItem logLineItem : logLineItemList.getItems()) {
                // Every error line goes into a single exception message, one line each.
                sasErrorsStr.append(logLineItem.getLine()).append(System.getProperty("line.separator"));
            }
            logger.log(Level.ERROR, sasErrorsStr.toString());
            throw new SASExecutionException(sasErrorsStr.toString());
        }
    }

    /**
     * Initialize each of the macro variables on a separate line in the
     * SubmitLinesType.
     * 
     * @param submitLines
     *            a SubmitLinesType to add the macro variable initialization
     *            lines into
     * @param macroVariables
     *            the macro variables to initialize with values
     */
    private void initMacroVariables(SubmitLinesType submitLines, Map<String, String> macroVariables) {
        submitLines.getSourceLine().add("/* initializing macro variables */");
        for (String macroVariable : macroVariables.keySet()) {
            String macroVariableValue = macroVariables.get(macroVariable);
            submitLines.getSourceLine().add(
                    "%let " + macroVariable + "=" + (null != macroVariableValue ? macroVariableValue : "") + ";");
        }
    }

    /**
     * Clean up the LanguageService.
     */
    public void destroy() {
        try {
            if (null != languageService) {
                languageService.destroy();
            }
        } catch (GeneralServiceExceptionHolder generalServiceExceptionHolder) {
            logger.log(Level.ERROR, "Error, unable to clean up LanguageService.", generalServiceExceptionHolder);
        }
    }
}

package com.ralnoro.ta.service.util;

import com.ralnoro.nls.encoding.Encoding;
import com.ralnoro.svcs.workspace.client.GeneralServiceExceptionHolder;
import com.ralnoro.svcs.workspace.client.OptionErrorHolder;
import com.ralnoro.svcs.workspace.client.WorkspaceServiceInterface;
import com.ralnoro.ta.service.SASExecutionException;
import com.ralnoro.ta.util.ParamUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Workspace utilities to assist with actions using the WorkspaceService and
 * interrogating the SAS environment.
 */
public class WorkspaceUtils {
    private static Logger logger = Logger.getLogger(WorkspaceUtils.class);

    /**
     * Constructor.
     *
     */
    private WorkspaceUtils() {
        // Throwing here stops instantiation, even through reflection.
        throw new AssertionError(); // class not meant to be instantiated
    }

    /**
     * Fetch the server OS.
     * 
     * @param workspaceServiceHelper
     *            an initialized WorkspaceServiceHelper
     * @return a String containing the server OS
     * @throws SASExecutionException
     *             thrown if a problem occurs during the process
     */
    public static String getServerOS(WorkspaceServiceHelper workspaceServiceHelper) throws SASExecutionException {
        ParamUtils.checkForNull("workspaceServiceHelper", workspaceServiceHelper, logger);
        List<String> sasCode = new ArrayList<String>();
        // &sysscp is resolved on the server, so the value returned reflects the SAS host rather
        // than the JVM.
        sasCode.add("%let TA_SAS_OS=&sysscp;");
        Map<String, String> initMacroVariables = new HashMap<String, String>();
        initMacroVariables.put("TA_SAS_OS", "");
        List<String> variablesToCheck = new ArrayList<String>();
        variablesToCheck.add("TA_SAS_OS");
        // checkForErrors is false, so SAS log errors are not turned into an exception here.
        Map<String, String> returnedMacroVariables = workspaceServiceHelper.submitSASCode(sasCode, initMacroVariables,
                variablesToCheck, false);
        // Returns null when the server did not send the variable back.
        if (returnedMacroVariables.containsKey("TA_SAS_OS")) {
            return returnedMacroVariables.get("TA_SAS_OS");
        } else {
            return null;
        }
    }

    /**
     * Fetch the server file separator. The file separator is either "/" or
     * "\\", dependent on the SAS OS.
     * 
     * @param workspaceServiceHelper
     *            an initialized WorkspaceServiceHelper
     * @return a String containing the server file separator
     * @throws SASExecutionException
     *             thrown if a problem occurs during the process
     */
    public static String getServerFileSeparator(WorkspaceServiceHelper workspaceServiceHelper)
            throws SASExecutionException {
        String taSasOS = getServerOS(workspaceServiceHelper);
        String fileSeparator = "/";
        // Only the exact value "WIN" selects a backslash; any other value, including null, gives
        // "/".
        if ("WIN".equals(taSasOS)) {
            fileSeparator = "\\";
        }
        return fileSeparator;
    }

    /**
     * Gets the Java encoding name for the SAS session.
     * 
     * @param workspaceService
     *            the active WorkspaceService
     * @return a String containing the Java encoding name
     * @throws GeneralServiceExceptionHolder
     *             thrown if anything goes wrong within the method
     * @throws OptionErrorHolder
     *             thrown if anything goes wrong within the method
     * @throws UnsupportedEncodingException
     *             thrown if anything goes wrong within the method
     */
    public static String getJavaEncodingNameForSASSession(WorkspaceServiceInterface workspaceService)
            throws GeneralServiceExceptionHolder, OptionErrorHolder, UnsupportedEncodingException {
        ParamUtils.checkForNull("workspaceService", workspaceService, logger);
        // The SAS ENCODING option name is mapped to the matching Java charset name, for use when
        // decoding data from the session.
        String sasSessionEncoding = workspaceService.getUtilitiesService().getOption("ENCODING").getValue();
        return Encoding.getJavaEncoding(sasSessionEncoding);
    }
}

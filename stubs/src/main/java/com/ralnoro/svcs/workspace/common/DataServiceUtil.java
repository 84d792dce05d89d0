/*
 * Stand-in for the workspace service's data helpers (svcs.workspace.common): reads macro variables
 * of a workspace through its data service.
 */
package com.ralnoro.svcs.workspace.common;

import com.ralnoro.iom.SAS.IDataService;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.omg.CORBA.UserException;

/**
 * Helpers over the data service of a workspace.
 */
public class DataServiceUtil {

    /* The automatic macro variables a run always sets: its condition code, return code and texts. */
    private static final List<String> STANDARD_MACRO_VARIABLES =
        Arrays.asList("SYSCC", "SYSRC", "SYSERRORTEXT", "SYSWARNINGTEXT");

    private final IDataService _dataService;

    public DataServiceUtil(IDataService dataService) {
        _dataService = dataService;
    }

    /**
     * Returns the values of the named macro variables that are defined (name to value), and with
     * includeStandard also those of the standard automatic ones.
     */
    public Map<String, String> getOutputMacroVariables(Set<String> names, boolean includeStandard) throws UserException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (String name : names) {
            String value = _dataService.GetMacroVariable(name);
            if (null != value) {
                values.put(name, value);
            }
        }
        if (includeStandard) {
            for (String name : STANDARD_MACRO_VARIABLES) {
                String value = _dataService.GetMacroVariable(name);
                if (null != value && !values.containsKey(name)) {
                    values.put(name, value);
                }
            }
        }
        return values;
    }
}

/*
 * Holds what one task produced: a map from output parameter name to value, kept in insertion
 * order, plus an optional log summary. The class also exposes one shared list of the standard
 * parameter names that are expected besides the requested ones.
 */
package com.ralnoro.svcs.jobexecution.client;

import com.ralnoro.svcs.saslog.client.types.SASLogSummary;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The results of one task: its output parameters (name to value) and the summary of its log.
 */
public class TaskResults implements Serializable {

    private static final long serialVersionUID = 1L;

    /* Output parameters every task returns besides the requested ones. */
    private static final List<String> STANDARD_OUTPUT_PARAMETERS =
        Collections.unmodifiableList(Arrays.asList("SYSCC", "SYSRC", "SYSERRORTEXT", "SYSWARNINGTEXT"));

    private String _taskID;
    private String _taskName;
    /**
     * LinkedHashMap keeps the order names were first set, so iteration and toString follow it.
     * Setting the same name again replaces the value in its old position.
     */
    private Map<String, String> _outputParameters = new LinkedHashMap<String, String>();
    /**
     * Stays null until setSASLogSummary is called.
     */
    private SASLogSummary _sasLogSummary;

    public TaskResults(String taskID, String taskName) {
        _taskID = taskID;
        _taskName = taskName;
    }

    /**
     * The list is shared and unmodifiable, so add or remove throws UnsupportedOperationException.
     */
    public static List<String> getStandardOutputParameters() {
        return STANDARD_OUTPUT_PARAMETERS;
    }

    public String getTaskID() { return _taskID; }
    public String getTaskName() { return _taskName; }
    public void setOutputParameter(String name, String value) { _outputParameters.put(name, value); }
    /**
     * Returns the live map, so a caller's changes alter these results.
     */
    public Map<String, String> getOutputParameters() { return _outputParameters; }
    public SASLogSummary getSASLogSummary() { return _sasLogSummary; }
    public void setSASLogSummary(SASLogSummary sasLogSummary) { _sasLogSummary = sasLogSummary; }

    public String toString() {
        // Leaves out the log summary and prints only the ID, the name and the parameter map.
        return "TaskResults[id=" + _taskID + "][name=" + _taskName + "]" + _outputParameters;
    }
}

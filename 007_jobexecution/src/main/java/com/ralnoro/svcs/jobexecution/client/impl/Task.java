/*
 * Holds the fields that code tasks and stored process tasks share: names, keywords, parameters,
 * prompt values, output parameters, resources, controls, the run-as flag, the server context and
 * two time limits. Every collection field starts empty, and each bulk setter copies its argument
 * or substitutes an empty collection for null, so none of them is null. The getters return the
 * live collections, so callers may add to them directly. Parameters and controls map a name to a
 * list of values, and the single-value setters replace any earlier list for that name.
 */
package com.ralnoro.svcs.jobexecution.client.impl;

import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.svcs.jobexecution.client.TaskInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the tasks of every type have in common. The public name is the identifier of the public
 * task definition a task stands for, or null.
 */
public abstract class Task implements TaskInterface, Serializable {

    private static final long serialVersionUID = 1L;

    private String _name;
    private String _description;
    private String _publicName;
    private Set<String> _keywords = new HashSet<String>();
    /**
     * Values are lists so that one parameter can carry several values. setParameters copies only
     * the map, so the value lists stay shared with the caller's map.
     */
    private Map<String, List<String>> _parameters = new HashMap<String, List<String>>();
    private PromptValuesInterface _promptValues;
    private Set<String> _outputParameters = new HashSet<String>();
    private List<String> _resources = new ArrayList<String>();
    private Map<String, List<String>> _controls = new HashMap<String, List<String>>();
    /**
     * Boxed so that "never set" (null) can be told apart from false. isRunAsClientIdentity returns
     * all three states, and isRunAsClientIdentityOnServer folds null into false.
     */
    private Boolean _runAsClientIdentity;
    private String _serverContextName;
    /**
     * Both limits start at 0 and accept any long, negative included; no check is made here.
     */
    private long _maxQueuedTime;
    private long _maxExecutionTime;

    /**
     * Leaves name and description null until their setters run.
     */
    protected Task() {
    }

    protected Task(String name, String description) {
        _name = name;
        _description = description;
    }

    public String getName() { return _name; }
    public void setName(String name) { _name = name; }
    public String getDescription() { return _description; }
    public void setDescription(String description) { _description = description; }
    public String getPublicName() { return _publicName; }
    public void setPublicName(String publicName) { _publicName = publicName; }
    public Set<String> getKeywords() { return _keywords; }
    public void setKeywords(Set<String> keywords) {
        _keywords = (null == keywords) ? new HashSet<String>() : new HashSet<String>(keywords);
    }
    public void addKeyword(String keyword) { _keywords.add(keyword); }
    public Map<String, List<String>> getParameters() { return _parameters; }
    public void setParameters(Map<String, List<String>> parameters) {
        _parameters = (null == parameters) ? new HashMap<String, List<String>>()
                                           : new HashMap<String, List<String>>(parameters);
    }
    public void setParameter(String name, String value) {
        // Arrays.asList wraps the one value, and the ArrayList copy makes the stored list
        // growable. A null value gives a one-element list holding null, not an empty list.
        _parameters.put(name, new ArrayList<String>(Arrays.asList(value)));
    }
    public PromptValuesInterface getPromptValues() { return _promptValues; }
    public void setPromptValues(PromptValuesInterface promptValues) { _promptValues = promptValues; }
    public Set<String> getOutputParameters() { return _outputParameters; }
    public void setOutputParameters(Set<String> outputParameters) {
        _outputParameters = (null == outputParameters) ? new HashSet<String>() : new HashSet<String>(outputParameters);
    }
    public void addOutputParameter(String name) { _outputParameters.add(name); }
    public List<String> getResources() { return _resources; }
    public void setResources(List<String> resources) {
        _resources = (null == resources) ? new ArrayList<String>() : new ArrayList<String>(resources);
    }
    /**
     * Returns only the first value: with controls {"k": ["a", "b"]}, getControlValue("k") gives
     * "a". A missing name or an empty list gives null.
     */
    public String getControlValue(String name) {
        List<String> values = _controls.get(name);
        return (null == values || values.isEmpty()) ? null : values.get(0);
    }
    public void setControl(String name, String value) {
        // Replaces any earlier values for the name, so getControlValue then returns exactly this
        // value.
        _controls.put(name, new ArrayList<String>(Arrays.asList(value)));
    }
    public Map<String, List<String>> getControls() { return _controls; }
    public void setControls(Map<String, List<String>> controls) {
        _controls = (null == controls) ? new HashMap<String, List<String>>()
                                       : new HashMap<String, List<String>>(controls);
    }
    public boolean isRunAsClientIdentityOnServer() { return Boolean.TRUE.equals(_runAsClientIdentity); }
    public void setRunAsClientIdentityOnServer(boolean runAsClientIdentity) {
        _runAsClientIdentity = Boolean.valueOf(runAsClientIdentity);
    }
    public Boolean isRunAsClientIdentity() { return _runAsClientIdentity; }
    public String getServerContextName() { return _serverContextName; }
    public void setServerContextName(String serverContextName) { _serverContextName = serverContextName; }
    public long getMaxQueuedTime() { return _maxQueuedTime; }
    public void setMaxQueuedTime(long maxQueuedTime) { _maxQueuedTime = maxQueuedTime; }
    public long getMaxExecutionTime() { return _maxExecutionTime; }
    public void setMaxExecutionTime(long maxExecutionTime) { _maxExecutionTime = maxExecutionTime; }
}

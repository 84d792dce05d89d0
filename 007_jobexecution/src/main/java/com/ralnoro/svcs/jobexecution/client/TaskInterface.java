package com.ralnoro.svcs.jobexecution.client;

import com.ralnoro.prompts.PromptValuesInterface;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A task of a job: what runs (given by the sub-interfaces), its parameters, prompt values, requested
 * output parameters, resources, controls (such as LOGICAL_SERVER_TYPE and LOGICAL_SERVER_NAME), the
 * server context it runs in and its time limits. Collections returned are never null.
 */
public interface TaskInterface {

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    Set<String> getKeywords();

    void setKeywords(Set<String> keywords);

    void addKeyword(String keyword);

    TaskType getType();

    /**
     * Each name maps to a list, so one parameter can hold several values. setParameter gives a
     * name a single value.
     */
    Map<String, List<String>> getParameters();

    void setParameters(Map<String, List<String>> parameters);

    void setParameter(String name, String value);

    PromptValuesInterface getPromptValues();

    void setPromptValues(PromptValuesInterface promptValues);

    Set<String> getOutputParameters();

    void setOutputParameters(Set<String> outputParameters);

    List<String> getResources();

    void setResources(List<String> resources);

    /** Returns the first value of a control, or null if it is not set. */
    String getControlValue(String name);

    void setControl(String name, String value);

    /**
     * Controls are kept as lists per name, like parameters. getControlValue reads only the first
     * value.
     */
    Map<String, List<String>> getControls();

    void setControls(Map<String, List<String>> controls);

    /**
     * A plain boolean here; isRunAsClientIdentity is the form that can tell no choice was made.
     */
    boolean isRunAsClientIdentityOnServer();

    void setRunAsClientIdentityOnServer(boolean runAsClientIdentity);

    /** Returns null when the caller has not chosen whether the task runs as the client identity. */
    Boolean isRunAsClientIdentity();

    String getServerContextName();

    void setServerContextName(String serverContextName);

    /**
     * The task's own limits. JobInterface holds per-job limits for tasks as well.
     */
    long getMaxQueuedTime();

    void setMaxQueuedTime(long maxQueuedTime);

    long getMaxExecutionTime();

    void setMaxExecutionTime(long maxExecutionTime);
}

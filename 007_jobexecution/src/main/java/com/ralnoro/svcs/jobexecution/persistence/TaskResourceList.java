/*
 * Serializable bean holding a list of TaskResource entries, initialised empty and replaced
 * wholesale by the setter.
 */
package com.ralnoro.svcs.jobexecution.persistence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskResourceList implements Serializable
{
    public void setTaskResources(List<TaskResource> resources)
    {
        _resources = resources;
    }

    public List<TaskResource> getTaskResources()
    {
        return _resources;
    }

    private List<TaskResource> _resources = new ArrayList<TaskResource>();

    private static final long serialVersionUID = 1L;
}

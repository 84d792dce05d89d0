/*
 * Stand-in for the scheduling service's event (svcs.scheduling): the attributes of a scheduled
 * trigger (such as jobid and the run-as user).
 */
package com.ralnoro.svcs.scheduling.client;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An event of the scheduling service.
 */
public class ServiceEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, String> _attributes;

    public ServiceEvent(Map<String, String> attributes) {
        _attributes = (null == attributes) ? new HashMap<String, String>() : new HashMap<String, String>(attributes);
    }

    public Map<String, String> getAttributesMap() {
        return _attributes;
    }
}

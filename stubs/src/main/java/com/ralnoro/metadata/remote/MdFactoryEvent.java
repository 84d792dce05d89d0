package com.ralnoro.metadata.remote;

import java.util.EventObject;
import java.util.Map;

/**
 * Stand-in for the metadata client's factory event: the objects created, changed or deleted,
 * keyed by their ids.
 */
public class MdFactoryEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final Map<String, CMetadata> m_objects;

    public MdFactoryEvent(Object source, Map<String, CMetadata> objects)
    {
        super(source);
        m_objects = objects;
    }

    public Map<String, CMetadata> getObjectMap()
    {
        return m_objects;
    }
}

package com.ralnoro.metadata.remote;

import java.util.Vector;

/**
 * Stand-in for the metadata client's association list: the objects at the other end of one
 * named association of a metadata object. Raw, as the callers assign it to typed lists.
 */
@SuppressWarnings("rawtypes")
public class AssociationList extends Vector
{
    private static final long serialVersionUID = 1L;

    private final String m_name;

    public AssociationList(String name)
    {
        m_name = name;
    }

    public String getAssociationName()
    {
        return m_name;
    }
}

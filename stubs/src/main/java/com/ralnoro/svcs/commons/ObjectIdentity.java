/*
 * Stand-in for the platform's identity of a secured object: a numeric object type and the object's id.
 */
package com.ralnoro.svcs.commons;

import java.io.Serializable;

public class ObjectIdentity implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final long objectType;
    private final String id;

    public ObjectIdentity(long objectType, String id)
    {
        this.objectType = objectType;
        this.id = id;
    }

    public long getObjectType()
    {
        return objectType;
    }

    public String getId()
    {
        return id;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof ObjectIdentity))
            return false;
        ObjectIdentity other = (ObjectIdentity) o;
        return objectType == other.objectType && (id == null ? other.id == null : id.equals(other.id));
    }

    @Override
    public int hashCode()
    {
        return (int) objectType * 31 + (id == null ? 0 : id.hashCode());
    }

    @Override
    public String toString()
    {
        return objectType + ":" + id;
    }
}

package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.workspace.Workspace;

import java.rmi.RemoteException;

/**
 * Makes properties from the property prototypes of a connection or server template, and
 * deletes them.
 */
public final class PrototypeUtil
{
    /** The screen creates a new object. */
    public static final int NEW = 0;
    /** The screen edits an existing object. */
    public static final int EDIT = 1;

    private PrototypeUtil()
    {
    }

    /**
     * Creates a property in the store that copies the prototype's name, property name, role,
     * default value, delimiter, value-only flag, SQL type and owning type.
     * @param prototype the property of the template
     * @param store the store to create the property in
     * @param reposID the repository id, "A0000001." followed by the repository's own id
     */
    public static Property createProperty(Property prototype, MdObjectStore store, String reposID)
        throws MdException, RemoteException
    {
        // reposID.substring(9) drops the nine characters of "A0000001.", so "A0000001.ABC" creates
        // the property in repository "ABC". The new property starts with the prototype's name and
        // the type "Property"; the setters below copy the other attributes one by one.
        Property property = (Property) Workspace.getMdFactory().createComplexMetadataObject(store, null,
            prototype.getName(), "Property", reposID.substring(9));
        property.setPropertyName(prototype.getPropertyName());
        property.setPropertyRole(prototype.getPropertyRole());
        property.setDesc(prototype.getDesc());
        property.setDefaultValue(prototype.getDefaultValue());
        property.setDelimiter(prototype.getDelimiter());
        property.setUseValueOnly(prototype.getUseValueOnly(), 0);
        property.setSQLType(prototype.getSQLType());
        property.setOwningType(prototype.getOwningType());
        return property;
    }

    /** Deletes a property from the metadata and from every object that lists it. */
    public static void deleteProperty(Property property) throws MdException, RemoteException
    {
        // Throws rather than reporting, so the caller decides how MdException and RemoteException
        // are shown.
        Workspace.getMdFactory().deleteMetadataObject(property);
    }
}

/*
 * Moves a value between an IOMProperty widget and the matching Property of the metadata object it
 * edits. readProperty looks up the object's property with the same property name and shows its
 * value, falling back to the template's default when the object has none. writeProperty reuses the
 * property found earlier or looks it up again, and creates one from the template only when neither
 * exists. Remote and metadata errors are reported and end the call.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.iom;

import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.mgmt.visuals.PrototypeUtil;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Reads and writes an {@link IOMProperty} as a property of its object: the object's property
 * with the template's property name; a new object (or one without it) shows the template's
 * default, and writing creates the property from the template.
 */
public class DefaultPropertyListener
{
    public void readProperty(IOMProperty.PersistedPropertyEvent evt)
    {
        IOMProperty iomProp = evt.getProperty();
        try
        {
            Property prop = findProperty(iomProp);
            // Stored even when null, so a later write knows it must look up or create the
            // property.
            iomProp.setProperty(prop);
            if (prop != null)
                iomProp.setPropertyValue(prop.getDefaultValue());
            else if (iomProp.getMetaProperty() instanceof Property)
                iomProp.setPropertyValue(((Property) iomProp.getMetaProperty()).getDefaultValue());
        }
        catch (RemoteException e)
        {
            Workspace.handleRemoteException(e);
        }
        catch (MdException e)
        {
            MessageUtil.displayMetadataExceptionMessage(e, "Reading");
        }
    }

    public void writeProperty(IOMProperty.PersistedPropertyEvent evt)
    {
        IOMProperty iomProp = evt.getProperty();
        Object value = iomProp.getDataValue();
        try
        {
            // The property cached by the last read or write is preferred over a new search.
            Property prop = iomProp.getProperty() != null ? iomProp.getProperty() : findProperty(iomProp);
            if (prop == null)
            {
                // Without a Property template or a Root object there is nothing to create from or
                // attach to, so the value is not stored.
                if (!(iomProp.getMetaProperty() instanceof Property) || !(iomProp.getObject() instanceof Root))
                    return;
                CMetadata object = iomProp.getObject();
                // Created in the object's store under the object's repository, added to its
                // properties and cached, so the next write updates it instead of creating another.
                prop = PrototypeUtil.createProperty((Property) iomProp.getMetaProperty(),
                    (MdObjectStore) object.getObjectStore(), "A0000001." + object.getRepositoryID());
                ((Root) object).getProperties().add(prop);
                iomProp.setProperty(prop);
            }
            // A null widget value is stored as an empty string; a check box gives "true" or
            // "false".
            prop.setDefaultValue(value == null ? "" : value.toString());
        }
        catch (RemoteException e)
        {
            Workspace.handleRemoteException(e);
        }
        catch (MdException e)
        {
            MessageUtil.displayMetadataExceptionMessage(e, "Writing");
        }
    }

    /** Returns the object's property with the template's property name, or null. */
    protected Property findProperty(IOMProperty iomProp) throws MdException, RemoteException
    {
        // An object that is not a Root has no property list here, so no stored property is ever
        // found for it.
        if (!(iomProp.getObject() instanceof Root))
            return null;
        List props = ((Root) iomProp.getObject()).getProperties();
        for (Object o : props)
            if (o instanceof Property && ((Property) o).getPropertyName().equals(iomProp.getPropertyName()))
                return (Property) o;
        return null;
    }
}

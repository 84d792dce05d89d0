package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdRepository;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;

import java.awt.Component;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Finds the prototypes (templates) that the library and server wizards build their objects
 * from. A prototype is found by one object of one of its associations, for example the
 * prototype property named Engine with the value BASE.
 */
public final class ServerWizard
{
    private static final WAdminResource bundle = WAdminResource.getBundle(ServerWizard.class);

    private ServerWizard()
    {
    }

    /**
     * Returns the prototype of the context's repository (or of the foundation) whose
     * association holds an object with the attribute: a property whose property name is the
     * attribute and whose default value is the value, or an extension of that name and value.
     * The wizard keeps the prototype found as its data "Prototype". Shows a message and returns
     * null when there is none.
     * @param association association of the prototype to look in (PrototypeProperties, Extensions)
     * @param attribute the property or extension name
     * @param value the value, compared ignoring case
     * @param context the repository, "A0000001." and its id
     * @param store the store to read the prototypes into
     * @param component the parent of the message
     * @param wizard the wizard that asks
     * @param kind the kind of prototype (DeployedDataPackagePrototype ...), named in the message
     */
    public static Prototype getPrototype(String association, String attribute, String value, String context,
        MdObjectStore store, Component component, WAWizardDialog wizard, String kind) throws RemoteException
    {
        try
        {
            // Prototypes are searched repository first, then foundation, and the first match wins.
            for (Prototype prototype : getPrototypes(context, store))
                for (Object o : related(prototype, association))
                    if (matches((Root) o, attribute, value))
                    {
                        // The match is kept as wizard data "Prototype" for the later pages.
                        if (wizard != null)
                            wizard.replaceWizardData("Prototype", prototype);
                        return prototype;
                    }
        }
        catch (MdException e)
        {
            // A metadata error is shown and ends the search without the not-found message.
            MessageUtil.displayMetadataExceptionMessage(e, "Reading");
            return null;
        }
        JOptionPane.showMessageDialog(component, bundle.formatString("ServerWizard.PrototypeNotFound.txt", kind, value),
            bundle.getString("Common.Error.txt"), JOptionPane.ERROR_MESSAGE);
        return null;
    }

    /** Returns the prototypes of the context's repository and of the foundation. */
    public static List<Prototype> getPrototypes(String context, MdObjectStore store) throws MdException, RemoteException
    {
        List<Prototype> prototypes = new ArrayList<Prototype>();
        for (Object o : Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(store, context, "Prototype", 0, ""))
            prototypes.add((Prototype) o);
        // The foundation's prototypes are added unless the context is the foundation itself, which
        // would list them twice; a null context still gets them.
        if (context == null || !context.endsWith(MdRepository.FOUNDATION_ID))
            for (Object o : Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(store,
                "A0000001." + MdRepository.FOUNDATION_ID, "Prototype", 0, ""))
                prototypes.add((Prototype) o);
        return prototypes;
    }

    /** Returns the value of a prototype property (by property name) of a prototype, or null. */
    public static String getPrototypeValue(Prototype prototype, String propertyName) throws MdException, RemoteException
    {
        // The first property whose name matches ignoring case wins; objects that are not a
        // Property are skipped.
        for (Object o : prototype.getPrototypeProperties())
            if (o instanceof com.ralnoro.metadata.remote.Property
                && propertyName.equalsIgnoreCase(((com.ralnoro.metadata.remote.Property) o).getPropertyName()))
                return ((com.ralnoro.metadata.remote.Property) o).getDefaultValue();
        return null;
    }

    private static List related(Prototype prototype, String association) throws MdException, RemoteException
    {
        // Any association other than "Extensions" reads the prototype properties.
        if ("Extensions".equals(association))
            return prototype.getExtensions();
        return prototype.getPrototypeProperties();
    }

    private static boolean matches(Root o, String attribute, String value) throws RemoteException
    {
        if (o instanceof com.ralnoro.metadata.remote.Property)
        {
            com.ralnoro.metadata.remote.Property p = (com.ralnoro.metadata.remote.Property) o;
            // Name and value compare ignoring case; a property with a null default value never
            // matches.
            return attribute.equalsIgnoreCase(p.getPropertyName()) && value.equalsIgnoreCase(p.getDefaultValue());
        }
        if (o instanceof com.ralnoro.metadata.remote.Extension)
        {
            com.ralnoro.metadata.remote.Extension e = (com.ralnoro.metadata.remote.Extension) o;
            return attribute.equalsIgnoreCase(e.getName()) && value.equalsIgnoreCase(e.getValue());
        }
        // Objects that are neither a Property nor an Extension never match.
        return false;
    }
}

package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.remote.DeployedDataPackage;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.workspace.Workspace;

import java.awt.Component;
import java.rmi.RemoteException;

/**
 * The library the library wizard defines: its package (a SASLibrary or another deployed
 * data package) in the wizard's store, the repository it goes to and the prototype it was
 * made from.
 */
public class Library
{
    /**
     * The context and store are fixed for the library's life. The package and prototype can be
     * replaced.
     */
    private final String m_context;
    private final MdObjectStore m_store;
    private DeployedDataPackage m_package;
    private Prototype m_prototype;
    private Component m_parent;

    /** A library with a new SASLibrary package. */
    public Library(String context, MdObjectStore store) throws RemoteException
    {
        // The context is "A0000001." followed by the repository id, and substring(9) skips those
        // nine characters. For example, "A0000001.A5XYZ" gives "A5XYZ". The new package starts
        // with an empty name.
        this(context, (DeployedDataPackage) Workspace.getMdFactory().createComplexMetadataObject(store, null, "",
            "SASLibrary", context.substring(9)), store);
    }

    /** A library with a given package. */
    public Library(String context, DeployedDataPackage ddPackage, MdObjectStore store)
    {
        m_context = context;
        m_store = store;
        m_package = ddPackage;
    }

    public DeployedDataPackage getDeployedDataPackage()
    {
        return m_package;
    }

    public void setDeployedDataPackage(DeployedDataPackage ddPackage)
    {
        m_package = ddPackage;
    }

    /** The repository: "A0000001." and its id. */
    public String getContext()
    {
        return m_context;
    }

    public MdObjectStore getObjectStore()
    {
        return m_store;
    }

    public Prototype getPrototype()
    {
        return m_prototype;
    }

    public void setPrototype(Prototype prototype)
    {
        m_prototype = prototype;
    }

    public Component getParentComponent()
    {
        return m_parent;
    }

    public void setParentComponent(Component parent)
    {
        m_parent = parent;
    }

    /** Writes the package with its new properties, folders and other new objects. */
    public void persist() throws MdException, RemoteException
    {
        // Nothing is written before this call, so the pages must have stored their values first.
        m_package.updateMetadataAll();
    }
}

package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.remote.DeployedComponent;
import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.Workspace;

import java.awt.Component;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * The server the server wizards define: a server context (or a new server component) in the
 * wizard's store, the repository it goes to, and the prototypes of the logical servers that
 * can be added to a context.
 */
public class Server
{
    private final MdObjectStore m_store;
    private final String m_context;
    private DeployedComponent m_component;
    private Component m_parent;

    /** A server bound to an application server context. */
    public Server(MdObjectStore store, String context, ServerContext serverContext)
    {
        m_store = store;
        m_context = context;
        m_component = serverContext;
    }

    /** A new server component. */
    public Server(MdObjectStore store, String context) throws RemoteException
    {
        // Chains so the store and context are set, then replaces the null component by a new
        // ServerComponent in the repository named by context; substring(9) drops "A0000001.".
        this(store, context, null);
        m_component = (DeployedComponent) Workspace.getMdFactory().createComplexMetadataObject(store, null, "",
            "ServerComponent", context.substring(9));
    }

    public DeployedComponent getDeployedComponent()
    {
        return m_component;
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

    public Component getParentComponent()
    {
        return m_parent;
    }

    public void setParentComponent(Component parent)
    {
        m_parent = parent;
    }

    /** The prototype of the component's type (a prototype whose MetadataType is its type), or null. */
    public Prototype getDeployedComponentPrototype(WAWizardDialog wizard) throws MdException, RemoteException
    {
        // getPrototypes lists the repository's prototypes before the foundation's, so the first
        // match wins and a repository prototype takes precedence.
        for (Prototype p : ServerWizard.getPrototypes(m_context, m_store))
            if (p.getMetadataType().equals(m_component.getCMetadataType()))
                return p;
        return null;
    }

    /**
     * The prototypes of logical servers (MetadataType LogicalServer) whose class identifier no
     * logical server of the context has yet.
     */
    public List<Prototype> getLogicalServerComponentPrototypes(Component parent)
    {
        List<Prototype> prototypes = new ArrayList<Prototype>();
        try
        {
            List<String> present = new ArrayList<String>();
            // When the component is not a ServerComponent, no class identifier counts as present
            // and every logical-server prototype is offered.
            if (m_component instanceof ServerComponent)
                for (Object o : ((ServerComponent) m_component).getUsingComponents())
                    if (o instanceof LogicalServer)
                        present.add(((LogicalServer) o).getClassIdentifier());
            for (Prototype p : ServerWizard.getPrototypes(m_context, m_store))
            {
                String classId = ServerWizard.getPrototypeValue(p, "ClassIdentifier");
                // Prototypes without a ClassIdentifier value are skipped, since there is nothing
                // to compare with the context's logical servers.
                if ("LogicalServer".equals(p.getMetadataType()) && classId != null && !present.contains(classId))
                    prototypes.add(p);
            }
        }
        catch (MdException e)
        {
            // Errors are reported here, and the prototypes collected before the error are still
            // returned, so callers always get a list and never an exception.
            MessageUtil.displayMetadataExceptionMessage(e, "Reading");
        }
        catch (RemoteException e)
        {
            Workspace.handleRemoteException(e);
        }
        return prototypes;
    }

    /** Writes the component with the new objects it refers to. */
    public void persist() throws MdException, RemoteException
    {
        m_component.updateMetadataAll();
    }
}

/*
 * Lets the user pick a standard or custom configuration for a new application server and, on Next,
 * records a logical server and a metadata request in the wizard's data. The constructor puts the
 * two radio buttons in one group so only one can be selected. validateData sets the condition
 * state from that choice. onNext reads the wizard's "ComponentPrototype" and "DeployedComponent"
 * data and the ServerContext deployed by m_server. The logical server is created once and kept in
 * m_logicalServer, so pressing Next again after going back updates the same object instead of
 * adding another.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.GridLayout;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Configuration page of the application-server component wizard. Next adds a logical server
 * of the chosen kind to the context and sets the wizard data "LogicalServersList" and
 * "MetadataRequestList": with the standard configuration the request defines the server and
 * its connection on this machine at the prototype's port; with a custom configuration the
 * following pages define the server, which is added as the wizard's "DeployedComponent".
 */
public class ServerConfigView extends WsDescriptionWizardTab
{
    private static final long serialVersionUID = 1L;
    private static final WAdminResource bundle = WAdminResource.getBundle(ServerConfigView.class);

    protected Server m_server;
    protected JRadioButton m_rdoStandard = new JRadioButton(bundle.getString("ServerConfigView.Standard.txt"), true);
    protected JRadioButton m_rdoCustom = new JRadioButton(bundle.getString("ServerConfigView.Custom.txt"));
    /**
     * Null until the first onNext, then reused on every later Next.
     */
    private LogicalServer m_logicalServer;

    public ServerConfigView(Server server)
    {
        super(bundle.getString("ServerConfigView.Title.txt"));
        m_server = server;
        ButtonGroup group = new ButtonGroup();
        group.add(m_rdoStandard);
        group.add(m_rdoCustom);
        setLayout(new java.awt.BorderLayout());
        JPanel options = new JPanel(new GridLayout(2, 1));
        options.add(m_rdoStandard);
        options.add(m_rdoCustom);
        add(options, java.awt.BorderLayout.NORTH);
    }

    public boolean validateData()
    {
        // Either choice is valid, so this never blocks Next; it only records which branch follows.
        setConditionState(m_rdoCustom.isSelected() ? "CUSTOM" : "NEXT");
        return true;
    }

    public void onNext()
    {
        // Assumes the page sits in a WAWizardDialog whose data already holds a
        // "ComponentPrototype".
        WAWizardDialog wizard = (WAWizardDialog) getTopLevelAncestor();
        Prototype prototype = (Prototype) wizard.getWizardData("ComponentPrototype");
        try
        {
            ServerContext context = (ServerContext) m_server.getDeployedComponent();
            String classId = ServerWizard.getPrototypeValue(prototype, "ClassIdentifier");
            // Strips a leading "Logical " from the prototype name to get the server kind, e.g.
            // "Logical Batch Server" becomes "Batch Server"; a name without that prefix is used
            // unchanged.
            String kind = prototype.getName().replaceFirst("^Logical ", "");
            if (m_logicalServer == null)
            {
                // The context string loses its first nine characters, the length of the
                // "A0000001." prefix, leaving the id; the new object is then linked to the context
                // as a using component.
                m_logicalServer = (LogicalServer) Workspace.getMdFactory().createComplexMetadataObject(
                    m_server.getObjectStore(), null, "", "LogicalServer", m_server.getContext().substring(9));
                context.getUsingComponents().add(m_logicalServer);
            }
            // Name, class id and type are set on every Next, so choosing another prototype after
            // going back updates the existing logical server.
            m_logicalServer.setName(context.getName() + " - " + prototype.getName());
            m_logicalServer.setClassIdentifier(classId);
            m_logicalServer.setPublicType("LogicalServer");
            List<LogicalServer> logicalServers = new ArrayList<LogicalServer>();
            logicalServers.add(m_logicalServer);
            List<String> requests = new ArrayList<String>();
            // The wizard's "DeployedComponent" must already exist. The custom branch gives it the
            // prototype's class id and kind for the following pages; the standard branch clears
            // its class id.
            ServerComponent child = (ServerComponent) wizard.getWizardData("DeployedComponent");
            if (m_rdoCustom.isSelected())
            {
                child.setClassIdentifier(classId);
                child.setPublicType(kind);
                // An empty request: with a custom configuration the following pages describe the
                // server, not this request.
                requests.add("<Metadata></Metadata>");
            }
            else
            {
                child.setClassIdentifier("");
                // The combined name is escaped for XML because it goes into attribute values; kind
                // and classId are inserted as they are.
                String name = Workspace.getMdFactory().getOMIUtil().cleanStringForXML(context.getName() + " - " + kind);
                String port = ServerWizard.getPrototypeValue(prototype, "Port");
                // Defines the server component with one TCP connection to localhost; when the
                // prototype has no Port property, the port is written as "0".
                requests.add("<Metadata><ServerComponent Name=\"" + name + "\" ClassIdentifier=\"" + classId
                    + "\" PublicType=\"" + kind + "\"><SourceConnections><TCPIPConnection Name=\"Connection: " + name
                    + "\" HostName=\"localhost\" Port=\"" + (port == null ? "0" : port)
                    + "\" CommunicationProtocol=\"TCP\"/></SourceConnections></ServerComponent></Metadata>");
            }
            // Both entries are replaced, not added to, so a repeated Next leaves one logical
            // server and one request.
            wizard.replaceWizardData("LogicalServersList", logicalServers);
            wizard.replaceWizardData("MetadataRequestList", requests);
        }
        catch (MdException e)
        {
            // Errors are only reported; the wizard data keeps its earlier values and the caller
            // gets no failure signal.
            MessageUtil.displayMetadataExceptionMessage(e, "Accessing");
        }
        catch (RemoteException e)
        {
            Workspace.handleRemoteException(e);
        }
    }

    /**
     * Finish-page summary: the page title, then the selected option's label indented on the next
     * line.
     */
    public String createFinishString()
    {
        return bundle.getString("ServerConfigView.Title.txt") + "\n   "
            + (m_rdoCustom.isSelected() ? m_rdoCustom.getText() : m_rdoStandard.getText()) + "\n";
    }
}

/*
 * Wizard page that edits the first TCPIPConnection among the source connections of the server
 * component held by the wizard. If the component has none, it creates one when storing. When no
 * connection exists and the host field is empty, moveDataToView fills in localhost and the "Port"
 * value of the wizard's "ComponentPrototype". validateData checks the host and port, then picks
 * the next page from the component's public type. onNext saves through doDataExchange(true).
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.mgmt.MnemonicModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Connection page of the server wizards: host, port and protocol of the connection of the
 * wizard's "DeployedComponent". An OLAP server goes on to the schema page.
 */
public class ConnectionPropertyView extends WsDescriptionWizardTab
{
    private static final long serialVersionUID = 1L;
    private static final WAdminResource bundle = WAdminResource.getBundle(ConnectionPropertyView.class);

    protected JTextField m_txtHost = new JTextField(30);
    protected JTextField m_txtPort = new JTextField(6);
    /**
     * Starts as TCP and is replaced only by an existing connection's protocol.
     */
    protected JTextField m_txtProtocol = new JTextField("TCP", 6);

    public ConnectionPropertyView(int viewType)
    {
        super(bundle.getString("ConnectionPropertyView.Title.txt"));
        setLayout(new GridBagLayout());
        // keys and fields are parallel arrays: row i gets the label for keys[i], bound to
        // fields[i].
        String[] keys = {"ConnectionPropertyView.Host.txt", "ConnectionPropertyView.Port.txt", "ConnectionPropertyView.Protocol.txt"};
        JTextField[] fields = {m_txtHost, m_txtPort, m_txtProtocol};
        for (int i = 0; i < keys.length; i++)
        {
            JLabel label = new JLabel();
            MnemonicModel.setLabelTextAndMnemonic(label, bundle.getString(keys[i]));
            label.setLabelFor(fields[i]);
            add(label, GeneralPropertyView.cell(0, i, false));
            add(fields[i], GeneralPropertyView.cell(1, i, true));
        }
        // An empty panel in the row after the last field takes all spare vertical space, keeping
        // the rows together at the top.
        GridBagConstraints filler = GeneralPropertyView.cell(0, keys.length, true);
        filler.weighty = 1.0;
        add(new JPanel(), filler);
    }

    private ServerComponent getComponent()
    {
        // The component is read from the wizard on each call rather than kept, so it follows
        // whatever the wizard currently holds.
        return (ServerComponent) ((WAWizardDialog) getTopLevelAncestor()).getWizardData("DeployedComponent");
    }

    private TCPIPConnection getConnection() throws MdException, RemoteException
    {
        // Only the first TCPIPConnection counts and other connection types are skipped; null means
        // the component has none yet.
        for (Object o : getComponent().getSourceConnections())
            if (o instanceof TCPIPConnection)
                return (TCPIPConnection) o;
        return null;
    }

    public void moveDataToView() throws MdException, RemoteException
    {
        TCPIPConnection conn = getConnection();
        if (conn != null)
        {
            m_txtHost.setText(conn.getHostName());
            m_txtPort.setText(String.valueOf(conn.getPort()));
            m_txtProtocol.setText(conn.getCommunicationProtocol());
        }
        else if (m_txtHost.getText().length() == 0)
        {
            m_txtHost.setText("localhost");
            Prototype prototype = (Prototype) ((WAWizardDialog) getTopLevelAncestor()).getWizardData("ComponentPrototype");
            // A missing prototype or a missing "Port" value leaves the port field empty.
            String port = prototype == null ? null : ServerWizard.getPrototypeValue(prototype, "Port");
            m_txtPort.setText(port == null ? "" : port);
        }
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
        TCPIPConnection conn = getConnection();
        ServerComponent component = getComponent();
        if (conn == null)
        {
            // The new connection is created in the component's store and repository and named
            // "Connection: " plus the component name. It is linked as a source connection before
            // its fields are set.
            conn = (TCPIPConnection) Workspace.getMdFactory().createComplexMetadataObject(
                (MdObjectStore) component.getObjectStore(), null, "Connection: " + component.getName(),
                "TCPIPConnection", component.getRepositoryID());
            component.getSourceConnections().add(conn);
        }
        conn.setHostName(m_txtHost.getText().trim());
        // When validateData ran first, parseInt cannot fail here, because the port was checked to
        // be one to five digits.
        conn.setPort(Integer.parseInt(m_txtPort.getText().trim()));
        conn.setCommunicationProtocol(m_txtProtocol.getText().trim());
    }

    /** Host and a port number are required. */
    public boolean validateData()
    {
        String port = m_txtPort.getText().trim();
        // Rejects an empty host, and any port that is not 1 to 5 digits or is above 65535. For
        // example, "8561" and "0" pass, while "70000" and "80a" fail. The digit check runs first,
        // so parseInt never sees non-digits or a value too large for an int.
        if (m_txtHost.getText().trim().length() == 0 || !port.matches("\\d{1,5}") || Integer.parseInt(port) > 65535)
        {
            JOptionPane.showMessageDialog(getTopLevelAncestor(), bundle.getString("ConnectionPropertyView.Invalid.txt"),
                bundle.getString("Common.Error.txt"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try
        {
            String type = getComponent().getPublicType();
            // A public type containing "OLAP" anywhere, such as "MyOLAP", routes Next to
            // OLAPSCHEMA. Any other type goes to NEXT, and so does a remote failure while reading
            // the type.
            setConditionState(type.indexOf("OLAP") >= 0 ? "OLAPSCHEMA" : "NEXT");
        }
        catch (RemoteException e)
        {
            setConditionState("NEXT");
        }
        return true;
    }

    public void onNext()
    {
        doDataExchange(true);
    }

    public String createFinishString()
    {
        // Only host and port are summarized, each under its label as returned by getDisplayLabel;
        // the protocol is not included.
        return MnemonicModel.getDisplayLabel(bundle.getString("ConnectionPropertyView.Host.txt")) + "\n   "
            + m_txtHost.getText().trim() + "\n"
            + MnemonicModel.getDisplayLabel(bundle.getString("ConnectionPropertyView.Port.txt")) + "\n   "
            + m_txtPort.getText().trim() + "\n";
    }
}

/*
 * Edits the proxy URIs of a server component, where each list item mirrors one TCPIPConnection
 * among the component's source connections. Reading turns every TCPIPConnection into a
 * ProxyListItem that carries the connection's id. Writing matches items to connections by that id:
 * it creates connections for unmatched items, rewrites updated ones, and deletes any
 * TCPIPConnection whose id was not kept. A URI's path is stored as a Property named ProxyPath on
 * the connection and removed when the path is empty. One UriDialog serves New and Edit, and an
 * edit carries the old item's id over so that writing updates the connection instead of replacing
 * it.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.proxy;

import com.ralnoro.metadata.remote.AssociationProperty;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.DefaultPropertyListener;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.ListProperty;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.ListPropertyDialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.net.URI;
import java.rmi.RemoteException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The proxy URIs of a proxy list: one TCPIPConnection per URI among the component's source
 * connections (protocol, host, port and a ProxyPath property). New and Edit ask for a URI;
 * saving creates the connections of new URIs, updates changed ones and deletes removed ones.
 */
public class ProxyListProperty extends ListProperty
{
    /**
     * Null until setConnectionPrototype is called. While it is null, new connections are named
     * "Proxy" and get no description.
     */
    private Prototype m_connectionPrototype;

    public ProxyListProperty(ServerComponent comp, AssociationProperty metaProp, int viewType)
    {
        super(comp, metaProp, viewType);
    }

    protected void initialize()
    {
        super.initialize();
        // Both buttons share one dialog instance, so Reset and setInitialValue must clear or load
        // its state before each use.
        UriDialog dialog = new UriDialog();
        setButtonDialog(NEW_BUTTON, dialog);
        setButtonDialog(EDIT_BUTTON, dialog);
        // Inherited listeners are removed so that only readConnections and writeConnections touch
        // the source connections.
        removeAllPersistedPropertyEventListeners();
        addPersistedPropertyEventListener(new DefaultPropertyListener()
        {
            public void readProperty(PersistedPropertyEvent evt)
            {
                readConnections();
            }

            public void writeProperty(PersistedPropertyEvent evt)
            {
                writeConnections();
            }
        });
    }

    /** The prototype that new connections take their name and description from. */
    public void setConnectionPrototype(Prototype prototype)
    {
        m_connectionPrototype = prototype;
    }

    private void readConnections()
    {
        // The list is cleared first, so reading again does not duplicate items.
        m_listMdl.removeAllElements();
        try
        {
            for (Object o : ((ServerComponent) m_object).getSourceConnections())
            {
                // Source connections that are not TCPIPConnections are not shown, and
                // writeConnections neither matches nor deletes them.
                if (!(o instanceof TCPIPConnection))
                    continue;
                TCPIPConnection conn = (TCPIPConnection) o;
                ProxyListItem item = new ProxyListItem(conn.getCommunicationProtocol(), conn.getHostName(),
                    conn.getPort(), getPath(conn));
                // The entry id is what writeConnections uses to find this item's connection. The
                // previous URI records the text as it was read, and the edit dialog copies it onto
                // the replacement item.
                item.setEntryID(conn.getId());
                item.setPreviousURI(item.toString());
                m_listMdl.addElement(item);
            }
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

    private static Property getPathProperty(TCPIPConnection conn) throws MdException, RemoteException
    {
        // Returns the first Property named ProxyPath, or null when there is none; getPath then
        // returns null as well.
        for (Object o : conn.getProperties())
            if (o instanceof Property && ((Property) o).getPropertyName().equals("ProxyPath"))
                return (Property) o;
        return null;
    }

    private static String getPath(TCPIPConnection conn) throws MdException, RemoteException
    {
        Property path = getPathProperty(conn);
        return path == null ? null : path.getDefaultValue();
    }

    private void writeConnections()
    {
        ServerComponent comp = (ServerComponent) m_object;
        try
        {
            List connections = comp.getSourceConnections();
            // Collects the ids of connections that stay, including newly created ones, so the
            // deletion pass below spares them.
            List<String> kept = new ArrayList<String>();
            for (int i = 0; i < m_listMdl.size(); i++)
            {
                ProxyListItem item = (ProxyListItem) m_listMdl.get(i);
                TCPIPConnection conn = null;
                // If an item's entry id matches no TCPIPConnection, as with an item added through
                // New, conn stays null and a new connection is created.
                for (Object o : connections)
                    if (o instanceof TCPIPConnection && ((TCPIPConnection) o).getId().equals(item.getEntryID()))
                        conn = (TCPIPConnection) o;
                if (conn == null)
                {
                    String name = m_connectionPrototype != null ? m_connectionPrototype.getName() : "Proxy";
                    conn = (TCPIPConnection) Workspace.getMdFactory().createComplexMetadataObject(
                        (MdObjectStore) comp.getObjectStore(), null, name, "TCPIPConnection", comp.getRepositoryID());
                    if (m_connectionPrototype != null)
                        conn.setDesc(m_connectionPrototype.getDesc());
                    // The new connection is added to the component's source connections before its
                    // fields are set.
                    connections.add(conn);
                    setConnection(conn, item);
                }
                else if (item.hasBeenUpdated())
                    setConnection(conn, item);
                kept.add(conn.getId());
            }
            // Loops over a copy, so deletions that change the component's list cannot disturb the
            // iteration.
            for (Object o : new ArrayList(connections))
                if (o instanceof TCPIPConnection && !kept.contains(((TCPIPConnection) o).getId()))
                    Workspace.getMdFactory().deleteMetadataObject((TCPIPConnection) o);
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

    private static void setConnection(TCPIPConnection conn, ProxyListItem item) throws MdException, RemoteException
    {
        conn.setCommunicationProtocol(item.getScheme());
        conn.setHostName(item.getHost());
        // When the item uses the default port, the port stored is the scheme's default from
        // ProxyListItem, not the item's own port value.
        conn.setPort(item.isUsingDefaultPort() ? ProxyListItem.getDefaultPortForScheme(item.getScheme()) : item.getPort());
        Property path = getPathProperty(conn);
        // A null or empty path deletes any existing ProxyPath property and creates none.
        if (item.getPath() == null || item.getPath().length() == 0)
        {
            if (path != null)
                Workspace.getMdFactory().deleteMetadataObject(path);
            return;
        }
        // The property is created only once, named ProxyPath so that getPathProperty finds it next
        // time, and given a VARCHAR SQL type.
        if (path == null)
        {
            path = (Property) Workspace.getMdFactory().createComplexMetadataObject((MdObjectStore) conn.getObjectStore(),
                null, getDisplayString(0, "Proxy.URI.PathProperty.Name.xmlKey.txt"), "Property", conn.getRepositoryID());
            path.setPropertyName("ProxyPath");
            path.setSQLType(Types.VARCHAR);
            conn.getProperties().add(path);
        }
        path.setDefaultValue(item.getPath());
    }

    /** Asks for one proxy URI; an edit keeps the item's connection. */
    private class UriDialog implements ListPropertyDialog
    {
        /**
         * m_item is the list item being edited, or null for New. m_value is the last entry that
         * passed validation.
         */
        private final JTextField m_txtURI = new JTextField(30);
        private ProxyListItem m_item;
        private ProxyListItem m_value;

        /**
         * A new dialog is built on each call, and it captures the button so that validateData can
         * tell an edit from a new entry.
         */
        public WAStandardDialog getDialog(Dialog owner, final int button)
        {
            WAStandardDialog dialog = new WAStandardDialog(owner, getDisplayString(0, "Proxy.URI.Dialog.Title.xmlKey.txt"), true)
            {
                private static final long serialVersionUID = 1L;

                public void initialize()
                {
                    JPanel panel = new JPanel(new BorderLayout(8, 0));
                    panel.add(new JLabel(getDisplayString(0, "Proxy.URI.Dialog.Label.xmlKey.txt")), BorderLayout.WEST);
                    panel.add(m_txtURI, BorderLayout.CENTER);
                    getContentPane().add(panel, BorderLayout.CENTER);
                }

                protected boolean validateData()
                {
                    try
                    {
                        // URI.create throws IllegalArgumentException on bad syntax, and validate
                        // may throw InvalidProxyURIException. Either error is shown to the user,
                        // validateData returns false, and m_value stays unchanged.
                        URI uri = URI.create(m_txtURI.getText().trim());
                        ProxyListItem.validate(uri);
                        ProxyListItem value = ProxyListItem.fromURI(uri);
                        // Copying the old entry id makes writeConnections update the existing
                        // connection. Without it, a new connection would be created and the old
                        // one deleted.
                        if (button == EDIT_BUTTON && m_item != null)
                        {
                            value.setEntryID(m_item.getEntryID());
                            value.setPreviousURI(m_item.getPreviousURI());
                        }
                        m_value = value;
                        return true;
                    }
                    catch (IllegalArgumentException e)
                    {
                        JOptionPane.showMessageDialog(this, e.getMessage(),
                            getDisplayString(0, "Proxy.URI.Error.Title.xmlKey.txt"), JOptionPane.ERROR_MESSAGE);
                    }
                    catch (InvalidProxyURIException e)
                    {
                        JOptionPane.showMessageDialog(this, e.getMessage(),
                            getDisplayString(0, "Proxy.URI.Error.Title.xmlKey.txt"), JOptionPane.ERROR_MESSAGE);
                    }
                    return false;
                }
            };
            return dialog;
        }

        public Object getValue()
        {
            return m_value;
        }

        /**
         * Clears the edited item, the result and the text field, so New starts empty.
         */
        public void Reset()
        {
            m_item = null;
            m_value = null;
            m_txtURI.setText("");
        }

        public void setInitialValue(Object value)
        {
            // The item to edit comes from the list's current selection rather than from the
            // argument, and the field is left empty when nothing is selected.
            m_item = (ProxyListItem) m_list.getSelectedValue();
            m_txtURI.setText(m_item == null ? "" : m_item.toString());
        }
    }
}

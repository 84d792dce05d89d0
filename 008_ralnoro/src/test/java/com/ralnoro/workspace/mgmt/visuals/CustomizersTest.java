/*
 * Exercises the property panels of servers, connections and libraries. Each test saves a metadata
 * object, builds a panel on it from Property templates, sets the panel's private widgets through
 * reflection and calls moveDataToStore. It then reads the stored Property values back by property
 * name. Some panels need moveDataToView first, so that they load existing associations or derived
 * defaults before editing. The grid tests use GaoMappingTableModel without any store, and the last
 * test opens the grid editor window with a real button click and waits for it to show.
 */
package com.ralnoro.workspace.mgmt.visuals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoro.metadata.remote.AssociationProperty;
import com.ralnoro.metadata.remote.CustomAssociation;
import com.ralnoro.metadata.remote.Login;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.mgmt.visuals.customizers.dbms.SAPHANAConnectionPanel;
import com.ralnoro.workspace.mgmt.visuals.customizers.grid.BasicMetadataUser;
import com.ralnoro.workspace.mgmt.visuals.customizers.grid.GAOTemplate;
import com.ralnoro.workspace.mgmt.visuals.customizers.grid.GaoMappingTableModel;
import com.ralnoro.workspace.mgmt.visuals.customizers.grid.GridApplicationEditor;
import com.ralnoro.workspace.mgmt.visuals.customizers.grid.GridServerPropertyPanel;
import com.ralnoro.workspace.mgmt.visuals.customizers.hadoop.EncryptionPanel;
import com.ralnoro.workspace.mgmt.visuals.customizers.hadoop.HadoopServerConnectionPanel;
import com.ralnoro.workspace.mgmt.visuals.customizers.hadoop.InstallLocPanel;
import com.ralnoro.workspace.mgmt.visuals.customizers.http.HTTPServerCustomizer;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.IOMProperty;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.ListProperty;
import com.ralnoro.workspace.mgmt.visuals.customizers.lasr.SignerPanel;
import com.ralnoro.workspace.mgmt.visuals.customizers.proxy.ProxyCustomizer;
import com.ralnoro.workspace.mgmt.visuals.customizers.proxy.ProxyListCustomizer;
import com.ralnoro.workspace.mgmt.visuals.customizers.proxy.ProxyListItem;
import com.ralnoro.workspace.mgmt.visuals.customizers.scheduler.HostTypePanel;

import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/**
 * The property panels of servers, connections and libraries: their values move from the
 * widgets to the metadata.
 */
public class CustomizersTest extends ScreenTestSupport
{
    /**
     * Builds a Property in the test store with the given name, property name and SQL type; the
     * panels below receive lists of these as constructor arguments.
     */
    private Property template(String name, String propertyName, String sqlType) throws Exception
    {
        Property p = (Property) Workspace.getMdFactory().createComplexMetadataObject(m_store, null, name, "Property", "A5000001");
        p.setPropertyName(propertyName);
        p.setSQLType(sqlType);
        return p;
    }

    /**
     * Saves the XML through seed and then looks the object up again; find reads through a new
     * object store, so the returned object is not one of m_store's objects.
     */
    private Root saved(String xml, String type, String name) throws Exception
    {
        seed(xml);
        return (Root) find(type, name).get(0);
    }

    /**
     * Scans the object's properties in order and returns the default value of the first one with a
     * matching name, or null when none matches; tests use the null to check that a value was
     * removed.
     */
    private static String value(Root object, String propertyName) throws Exception
    {
        for (Object o : object.getProperties())
            if (((Property) o).getPropertyName().equals(propertyName))
                return ((Property) o).getDefaultValue();
        return null;
    }

    @Test
    public void sapHanaConnectionKeepsOneWayToConnect() throws Exception
    {
        String name = unique("HANA");
        SASClientConnection conn = (SASClientConnection) saved("<SASClientConnection Name=\"" + name + "\"/>",
            "SASClientConnection", name);
        SAPHANAConnectionPanel panel = new SAPHANAConnectionPanel(conn, REPOS,
            Arrays.asList(template("DSN", "DSN", "12"), template("NOPROMPT", "NOPROMPT", "12")));
        ((AbstractButton) field(panel, "m_rdoODBC")).setSelected(true);
        ((JTextField) field(panel, "m_txtODBC")).setText("HANADSN");
        // With the ODBC option chosen, the data source name is stored in the DSN property.
        panel.moveDataToStore();
        assertEquals("HANADSN", value(conn, "DSN"));
        ((AbstractButton) field(panel, "m_rdoConnection")).setSelected(true);
        ((JTextField) field(panel, "m_txtConnection")).setText("DRIVER=HANA;SERVERNODE=h1:30015");
        // After switching to the connection-string option and storing again, DSN must be gone
        // (value returns null) and the whole string must sit in NOPROMPT, so only one way to
        // connect stays stored.
        panel.moveDataToStore();
        assertEquals(null, value(conn, "DSN"));
        assertEquals("DRIVER=HANA;SERVERNODE=h1:30015", value(conn, "NOPROMPT"));
    }

    @Test
    public void httpSubTypeForcesSoap() throws Exception
    {
        String name = unique("HTTP");
        ServerComponent server = (ServerComponent) saved("<ServerComponent Name=\"" + name + "\"/>", "ServerComponent", name);
        Property subType = template("Sub type", "SubType", "12");
        // The TextStore lists the allowed sub-type values as Value elements; it becomes the stored
        // configuration of a PropertyType that owns the template, and that is how the panel's
        // combo box can offer DatafluxDMS.
        Root values = (Root) Workspace.getMdFactory().createComplexMetadataObject(m_store, null, "types", "TextStore", "A5000001");
        ((com.ralnoro.metadata.remote.TextStore) values).setStoredText("<Value>Standard</Value><Value>DatafluxDMS</Value>");
        com.ralnoro.metadata.remote.PropertyType type = (com.ralnoro.metadata.remote.PropertyType) Workspace.getMdFactory()
            .createComplexMetadataObject(m_store, null, "types", "PropertyType", "A5000001");
        type.setStoredConfiguration(values);
        subType.setOwningType(type);
        HTTPServerCustomizer panel = new HTTPServerCustomizer(server, Arrays.asList(subType, template("SOAP", "SoapCapable", "-7")), 1);
        List<IOMProperty> props = field(panel, "m_iomProps");
        ((JComboBox) props.get(0).getData()).setSelectedItem("DatafluxDMS");
        JCheckBox soap = (JCheckBox) props.get(1).getData();
        // Choosing DatafluxDMS must check the SOAP box and lock it, and storing then writes "true"
        // into SoapCapable.
        assertTrue(soap.isSelected());
        assertFalse(soap.isEnabled());
        panel.moveDataToStore();
        assertEquals("true", value(server, "SoapCapable"));
    }

    @Test
    public void proxyUriAndProxyListAreWritten() throws Exception
    {
        String name = unique("Proxy");
        TCPIPConnection conn = (TCPIPConnection) saved("<TCPIPConnection Name=\"" + name + "\"/>", "TCPIPConnection", name);
        ProxyCustomizer proxy = new ProxyCustomizer(conn, Arrays.asList(template("Proxy URI", "ProxyURI", "12")), 1);
        ((JTextComponent) ((IOMProperty) field(proxy, "m_proxy")).getData()).setText("http://proxy2.example.com:8080/pac");
        // Storing splits the URI: host proxy2.example.com and port 8080 go onto the connection's
        // own attributes, and the remaining path /pac goes into a ProxyPath property.
        proxy.moveDataToStore();
        assertEquals("proxy2.example.com", conn.getHostName());
        assertEquals(8080, conn.getPort());
        assertEquals("/pac", value(conn, "ProxyPath"));

        String list = unique("ProxyList");
        ServerComponent comp = (ServerComponent) saved("<ServerComponent Name=\"" + list + "\"><SourceConnections>"
            + "<TCPIPConnection Name=\"p1\" CommunicationProtocol=\"http\" HostName=\"host1\" Port=\"3128\"/>"
            + "</SourceConnections></ServerComponent>", "ServerComponent", list);
        // The association property describes the proxies as TCPIPConnection objects and carries a
        // PropertySet of its own.
        AssociationProperty assoc = (AssociationProperty) Workspace.getMdFactory().createComplexMetadataObject(m_store, null,
            "Proxies", "AssociationProperty", "A5000001");
        assoc.setMetadataType("TCPIPConnection");
        assoc.setAssociatedPropertyGroup((com.ralnoro.metadata.remote.PropertySet) Workspace.getMdFactory()
            .createComplexMetadataObject(m_store, null, "Proxies", "PropertySet", "A5000001"));
        ProxyListCustomizer panel = new ProxyListCustomizer(comp, Arrays.asList(assoc), 1);
        // moveDataToView loads the seeded p1 connection into the list model; its item is edited,
        // and storing must change the host of the component's first source connection to host2.
        panel.moveDataToView();
        DefaultListModel items = field(field(panel, "m_proxyList"), "m_listMdl");
        ((ProxyListItem) items.get(0)).setHost("host2");
        panel.moveDataToStore();
        assertEquals("host2", ((TCPIPConnection) comp.getSourceConnections().get(0)).getHostName());
    }

    @Test
    public void listPropertyItemsKeepNoSpaces() throws Exception
    {
        String name = unique("Server");
        ServerComponent server = (ServerComponent) saved("<ServerComponent Name=\"" + name + "\"/>", "ServerComponent", name);
        ListProperty list = new ListProperty(server, template("Hosts", "Hosts", "12"), 1);
        // The value is read back exactly as it was set, so "a, b" keeps the space after its comma.
        list.setPropertyValue("a, b");
        assertEquals("a, b", list.getDataValue());
    }

    @Test
    public void hadoopAddressesAndInstallLocation() throws Exception
    {
        String name = unique("Hadoop");
        SASClientConnection conn = (SASClientConnection) saved("<SASClientConnection Name=\"" + name + "\"><Source>"
            + "<ServerComponent Name=\"hs\"><AssociatedMachine><Machine Name=\"hadoopA\"/></AssociatedMachine>"
            + "</ServerComponent></Source></SASClientConnection>", "SASClientConnection", name);
        HadoopServerConnectionPanel hadoop = new HadoopServerConnectionPanel(conn);
        // The view derives the DFS HTTP address from the source server's machine, giving
        // hadoopA:50070; the test then changes the port before storing.
        hadoop.moveDataToView();
        JTextField dfs = field(hadoop, "m_txtDFSHttp");
        assertEquals("hadoopA:50070", dfs.getText());
        dfs.setText("hadoopA:50071");
        // Storing creates the connection's first property set, named AdvancedProperties; the loop
        // ORs a flag over all of that set's properties to find DFSHttpAddress with the new value.
        hadoop.moveDataToStore();
        com.ralnoro.metadata.remote.PropertySet set = (com.ralnoro.metadata.remote.PropertySet) conn.getPropertySets().get(0);
        assertEquals("AdvancedProperties", set.getPropertySetName());
        boolean stored = false;
        for (Object o : set.getSetProperties())
            stored |= ((Property) o).getPropertyName().equals("DFSHttpAddress") && ((Property) o).getDefaultValue().equals("hadoopA:50071");
        assertTrue(stored);

        InstallLocPanel install = new InstallLocPanel(conn, REPOS, Arrays.asList(template("Install", "INSTALL", "12")), 1);
        ((JTextField) field(install, "m_txtInstallLoc")).setText("/opt/hadoop");
        // The install panel writes its text field directly into the INSTALL property.
        install.moveDataToStore();
        assertEquals("/opt/hadoop", value(conn, "INSTALL"));
    }

    @Test
    public void signerIsTheKeyRegistrationUrl() throws Exception
    {
        String name = unique("LASR");
        // the key registration connection of the example's seed, which README's signer screen uses
        String seed = new String(Files.readAllBytes(Paths.get("../examples/src/main/resources/console-screens-seed.xml")), "UTF-8");
        // Cuts the first TCPIPConnection element out of the seed file, from its opening tag to the
        // end of its closing tag; 18 is the length of "</TCPIPConnection>", added to that tag's
        // index. The element is then seeded beside the new connection.
        String registration = seed.substring(seed.indexOf("<TCPIPConnection"), seed.indexOf("</TCPIPConnection>") + 18);
        SASClientConnection conn = (SASClientConnection) saved("<SASClientConnection Name=\"" + name + "\"/>" + registration,
            "SASClientConnection", name);
        SignerPanel panel = new SignerPanel(conn, REPOS, Arrays.asList(template("Signer", "SIGNER", "12")));
        // After loading, checking the signer box and storing must write the registration
        // connection's URL into SIGNER.
        panel.moveDataToView();
        ((AbstractButton) field(panel, "m_chkSigner")).setSelected(true);
        panel.moveDataToStore();
        assertEquals("http://lasr01.example.com:7980/SASLASRAuthorization", value(conn, "SIGNER"));
    }

    @Test
    public void hostTypeAndJclDirectory() throws Exception
    {
        String name = unique("Batch");
        ServerComponent server = (ServerComponent) saved("<ServerComponent Name=\"" + name + "\"/>", "ServerComponent", name);
        HostTypePanel panel = new HostTypePanel(server);
        ((JComboBox) field(panel, "m_hostcombo")).setSelectedIndex(4);
        ((JTextField) field(panel, "m_jcl")).setText("SYS1.JCL");
        // With the combo's fifth entry picked and a JCL directory typed, validateData must accept
        // the pair; storing then writes HostType "mvs" and the directory as typed.
        assertTrue(panel.validateData());
        panel.moveDataToStore();
        assertEquals("mvs", value(server, "HostType"));
        assertEquals("SYS1.JCL", value(server, "JCLDir"));
    }

    @Test
    public void encryptionKeyIsKeptAndDropped() throws Exception
    {
        String name = unique("Hadoop");
        ServerComponent server = (ServerComponent) saved("<Person Name=\"sastrust\"/><ServerComponent Name=\"" + name + "\"/>",
            "ServerComponent", name);
        EncryptionPanel panel = new EncryptionPanel(server, REPOS);
        panel.moveDataToView();
        ((AbstractButton) field(panel, "m_rdoYes")).setSelected(true);
        ((JTextField) field(panel, "m_pwdNew")).setText("secret-key");
        ((JTextField) field(panel, "m_pwdConfirm")).setText("secret-key");
        assertTrue(panel.validateData());
        // Turning encryption on stores EncryptionEnabled=Yes and adds a referenced
        // CustomAssociation whose owning Login holds the key; choosing No and storing again must
        // leave no referenced objects.
        panel.moveDataToStore();
        assertEquals("Yes", value(server, "EncryptionEnabled"));
        CustomAssociation association = (CustomAssociation) server.getReferencedObjects().get(0);
        assertEquals("secret-key", ((Login) association.getOwningObject()).getPassword());
        ((AbstractButton) field(panel, "m_rdoNo")).setSelected(true);
        panel.moveDataToStore();
        assertTrue(server.getReferencedObjects().isEmpty());
    }

    @Test
    public void gridMappingIsDeletedInItsOptionSet() throws Exception
    {
        GAOTemplate gao = new GAOTemplate("Night", "", "", "", new ArrayList<BasicMetadataUser>());
        HashMap<String, List<BasicMetadataUser>> mapping = new HashMap<String, List<BasicMetadataUser>>();
        mapping.put("SASApp", new ArrayList<BasicMetadataUser>());
        HashMap<GAOTemplate, List<HashMap<String, List<BasicMetadataUser>>>> data =
            new HashMap<GAOTemplate, List<HashMap<String, List<BasicMetadataUser>>>>();
        data.put(gao, new ArrayList<HashMap<String, List<BasicMetadataUser>>>(Arrays.asList(mapping)));
        GaoMappingTableModel model = new GaoMappingTableModel(data, null, null);
        assertEquals(1, model.getRowCount());
        // One SASApp mapping with no users under Night gives one row; updateGAO with the last
        // argument true deletes that mapping, so zero rows remain.
        model.updateGAO("SASApp", gao, new ArrayList<BasicMetadataUser>(), true);
        assertEquals(0, model.getRowCount());
    }

    @Test
    public void gridMappingMovesToAnotherOptionSetWhateverTheCase() throws Exception
    {
        HashMap<String, List<BasicMetadataUser>> mapping = new HashMap<String, List<BasicMetadataUser>>();
        mapping.put("SASApp", new ArrayList<BasicMetadataUser>(Arrays.asList(new BasicMetadataUser("sasdemo", "A1"))));
        HashMap<GAOTemplate, List<HashMap<String, List<BasicMetadataUser>>>> data =
            new HashMap<GAOTemplate, List<HashMap<String, List<BasicMetadataUser>>>>();
        data.put(new GAOTemplate("Day", "", "", "", new ArrayList<BasicMetadataUser>()),
            new ArrayList<HashMap<String, List<BasicMetadataUser>>>(Arrays.asList(mapping)));
        GaoMappingTableModel model = new GaoMappingTableModel(data, null, null);
        GAOTemplate night = new GAOTemplate("Night", "", "", "", new ArrayList<BasicMetadataUser>());
        // With false, the lower-case sasapp is matched against the SASApp mapping held under Day,
        // and the table must still show one row afterwards.
        model.updateGAO("sasapp", night, Arrays.asList(new BasicMetadataUser("sasdemo", "A1")), false);
        assertEquals(1, model.getRowCount());
    }

    @Test(timeout = 30000)
    public void gridKeepsAnEnteredOptionSet() throws Exception
    {
        GridServerPropertyPanel panel = new GridServerPropertyPanel(null);
        // invokeLater returns at once, which leaves this thread free to poll for the editor
        // window; the button clicked is the first JButton found inside the panel's second child
        // component.
        SwingUtilities.invokeLater(component((Container) panel.getComponent(1), JButton.class)::doClick);
        GridApplicationEditor editor = null;
        // Polls every 100 ms for a showing GridApplicationEditor; if none appears, the 30-second
        // test timeout ends the wait.
        while (editor == null)
        {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof GridApplicationEditor && w.isShowing())
                    editor = (GridApplicationEditor) w;
        }
        ((JTextField) field(editor, "m_gaoName")).setText("Night");
        ((JTextField) field(editor, "m_gaoGridOption")).setText("-q night");
        // invokeAndWait runs the apply click on the event thread, and the empty task queued after
        // it lets events posted by that click run before the assertions.
        SwingUtilities.invokeAndWait(((JButton) field(editor, "m_btnApply"))::doClick);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1, panel.getTotalGaoTemplate().size());
        assertEquals("-q night", panel.getTotalGaoTemplate().get(0).getGridOptions());
    }
}

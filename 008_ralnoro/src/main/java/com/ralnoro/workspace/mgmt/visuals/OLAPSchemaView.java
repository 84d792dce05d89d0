/*
 * A wizard page that binds the wizard's server component to the OLAP schema whose name is typed
 * here. On storing, it searches the server's store for OLAPSchema objects with that exact Name
 * through an XMLSELECT filter. It uses the first match, or creates a new schema named after the
 * text, and makes that schema the component's only one. The component is read from the wizard data
 * "DeployedComponent", so an earlier page must have stored it there, and validateData requires a
 * non-blank name first.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServerComponent;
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
 * OLAP schema page of the server wizards: the schema the new OLAP server uses, found by name
 * in the repository or made new.
 */
public class OLAPSchemaView extends WsDescriptionWizardTab
{
    private static final long serialVersionUID = 1L;
    private static final WAdminResource bundle = WAdminResource.getBundle(OLAPSchemaView.class);

    protected Server m_server;
    /**
     * The field is created in its initializer, before the constructor body places it in the grid.
     */
    protected JTextField m_txtSchema = new JTextField(30);

    public OLAPSchemaView(Server server, int viewType)
    {
        super(bundle.getString("OLAPSchemaView.Title.txt"));
        m_server = server;
        setLayout(new GridBagLayout());
        JLabel label = new JLabel();
        MnemonicModel.setLabelTextAndMnemonic(label, bundle.getString("OLAPSchemaView.Schema.txt"));
        label.setLabelFor(m_txtSchema);
        add(label, GeneralPropertyView.cell(0, 0, false));
        add(m_txtSchema, GeneralPropertyView.cell(1, 0, true));
        GridBagConstraints filler = GeneralPropertyView.cell(0, 1, true);
        filler.weighty = 1.0;
        add(new JPanel(), filler);
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
        // The page must be shown inside a WAWizardDialog for this cast and lookup to work.
        ServerComponent component = (ServerComponent) ((WAWizardDialog) getTopLevelAncestor()).getWizardData("DeployedComponent");
        String name = m_txtSchema.getText().trim();
        // The filter matches the Name attribute exactly against the trimmed text, e.g. "Sales"
        // gives *[@Name='Sales'].
        List found = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(m_server.getObjectStore(),
            m_server.getContext(), "OLAPSchema", 0, "<XMLSELECT search=\"*[@Name='" + name + "']\"/>");
        // An existing schema with that name is reused rather than duplicated. Otherwise a new
        // OLAPSchema is created in the server's store, under the part of the context after its
        // first nine characters.
        Root schema = found.isEmpty() ? (Root) Workspace.getMdFactory().createComplexMetadataObject(m_server.getObjectStore(),
            null, name, "OLAPSchema", m_server.getContext().substring(9)) : (Root) found.get(0);
        List schemas = component.getOLAPSchemas();
        // Clearing before adding leaves exactly one schema on the component, replacing any set by
        // an earlier Next.
        schemas.clear();
        schemas.add(schema);
    }

    public boolean validateData()
    {
        // A blank name is refused, with the field's label as the message text.
        if (m_txtSchema.getText().trim().length() == 0)
        {
            JOptionPane.showMessageDialog(getTopLevelAncestor(), MnemonicModel.getDisplayLabel(bundle.getString("OLAPSchemaView.Schema.txt")),
                bundle.getString("Common.RequiredField.txt"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public void onNext()
    {
        doDataExchange(true);
    }

    public String createFinishString()
    {
        return MnemonicModel.getDisplayLabel(bundle.getString("OLAPSchemaView.Schema.txt")) + "\n   "
            + m_txtSchema.getText().trim() + "\n";
    }
}

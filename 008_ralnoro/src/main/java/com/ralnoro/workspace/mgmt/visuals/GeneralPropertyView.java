/*
 * A wizard page that edits the name and description of one metadata object: the library's package
 * when a Library was given, otherwise the server's component. Both public constructors delegate to
 * the protected one, which builds and lays out the fields before m_library or m_server is set.
 * moveDataToView fills the fields from the object, validateData requires a non-blank name, and
 * moveDataToStore writes the trimmed text back. createFinishString summarizes what was typed, and
 * the static cell helper supplies the grid constraints that the other pages here also use.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.WsDescriptionWizardTab;
import com.ralnoro.workspace.mgmt.MnemonicModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Name and description page of the library and server wizards: the name and description of
 * the library's package or of the server's component.
 */
public class GeneralPropertyView extends WsDescriptionWizardTab
{
    private static final long serialVersionUID = 1L;
    private static final WAdminResource bundle = WAdminResource.getBundle(GeneralPropertyView.class);

    protected Library m_library;
    protected Server m_server;
    protected JTextField m_txtName;
    protected JTextArea m_txtDesc;

    public GeneralPropertyView(Library library, int viewType)
    {
        // initialize and layoutWidgets run inside this(...) before m_library is assigned, so
        // neither of them may call getObject.
        this(bundle.getString("GeneralPropertyView.Title.txt"));
        m_library = library;
    }

    public GeneralPropertyView(Server server, int viewType)
    {
        this(bundle.getString("GeneralPropertyView.Title.txt"));
        m_server = server;
    }

    /** A page under another title, for a subclass that keeps the name and description elsewhere. */
    protected GeneralPropertyView(String title)
    {
        super(title);
        initialize();
        layoutWidgets();
    }

    /** The object named here: the library's package or the server's component. */
    protected Root getObject()
    {
        // m_library wins when set; the public constructors set only one of the two fields, and a
        // subclass built through the title constructor sets neither, so it must override every
        // method that calls this.
        return m_library != null ? m_library.getDeployedDataPackage() : m_server.getDeployedComponent();
    }

    protected void initialize()
    {
        m_txtName = new JTextField(30);
        m_txtDesc = new JTextArea(4, 30);
        m_txtDesc.setLineWrap(true);
        m_txtDesc.setWrapStyleWord(true);
    }

    protected void layoutWidgets()
    {
        setLayout(new GridBagLayout());
        JLabel lblName = new JLabel();
        MnemonicModel.setLabelTextAndMnemonic(lblName, bundle.getString("GeneralPropertyView.Name.txt"));
        lblName.setLabelFor(m_txtName);
        JLabel lblDesc = new JLabel();
        MnemonicModel.setLabelTextAndMnemonic(lblDesc, bundle.getString("GeneralPropertyView.Description.txt"));
        lblDesc.setLabelFor(m_txtDesc);
        add(lblName, cell(0, 0, false));
        add(m_txtName, cell(1, 0, true));
        add(lblDesc, cell(0, 1, false));
        // Wrapping the four-row area in a scroll pane lets long descriptions scroll instead of
        // stretching the page.
        add(new JScrollPane(m_txtDesc), cell(1, 1, true));
        // An empty panel in row 2 with weighty 1.0 takes all spare height, keeping the two rows at
        // the top.
        GridBagConstraints filler = cell(0, 2, true);
        filler.weighty = 1.0;
        add(new JPanel(), filler);
    }

    /**
     * Builds the constraints for grid cell (x, y): cell(1, 0, true) gets weightx 1.0 and
     * horizontal fill, so it widens with the page, while a label cell keeps its natural size;
     * every cell is anchored top-left with 12-pixel gaps above and at both sides and none below.
     */
    static GridBagConstraints cell(int x, int y, boolean wide)
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.weightx = wide ? 1.0 : 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = wide ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
        gbc.insets = new Insets(12, 12, 0, 12);
        return gbc;
    }

    public void moveDataToView() throws MdException, RemoteException
    {
        m_txtName.setText(getObject().getName());
        m_txtDesc.setText(getObject().getDesc());
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
        // Text is trimmed before storing, so "  Sales " is saved as "Sales", matching the check in
        // validateData.
        getObject().setName(m_txtName.getText().trim());
        getObject().setDesc(m_txtDesc.getText().trim());
    }

    /** A name is required. */
    public boolean validateData()
    {
        // A name of only spaces trims to length 0 and is rejected, so a blank name never reaches
        // moveDataToStore.
        if (m_txtName.getText().trim().length() == 0)
        {
            JOptionPane.showMessageDialog(getTopLevelAncestor(), bundle.getString("GeneralPropertyView.NameFieldRequired.txt"),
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
        // Each label is followed by its value on the next line, indented by three spaces, e.g. the
        // label, then "   Sales".
        return MnemonicModel.getDisplayLabel(bundle.getString("GeneralPropertyView.Name.txt")) + "\n   "
            + m_txtName.getText().trim() + "\n"
            + MnemonicModel.getDisplayLabel(bundle.getString("GeneralPropertyView.Description.txt")) + "\n   "
            + m_txtDesc.getText().trim() + "\n";
    }
}

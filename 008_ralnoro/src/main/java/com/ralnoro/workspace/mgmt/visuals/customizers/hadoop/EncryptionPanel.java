/*
 * Builds a wizard tab that shows and saves whether encryption is on for a Hadoop server or HDFS
 * library metadata object, and stores the matching encryption key. The constructor keeps the root
 * and then runs initialize and layoutWidgets, in that order. The wizard calls moveDataToView to
 * load the store into the radios and key fields, validateData before leaving the tab, and
 * moveDataToStore to write back. The on/off setting lives in a server Property or a library
 * Extension, while the key is the password of a Login reached through a named CustomAssociation on
 * the root. enableFields is shared by all these paths and leaves the key fields editable only for
 * an unrestricted user who has Yes selected.
 */
package com.ralnoro.workspace.mgmt.visuals.customizers.hadoop;

import com.ralnoro.metadata.remote.CustomAssociation;
import com.ralnoro.metadata.remote.Extension;
import com.ralnoro.metadata.remote.Identity;
import com.ralnoro.metadata.remote.Login;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.visuals.Resources;
import com.ralnoro.workspace.MessageUtil;
import com.ralnoro.workspace.WATextArea;
import com.ralnoro.workspace.WAdminResource;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.WsDescriptionWizardTab;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Provides the subclass functionality to the WSDescriptionWizard class.  This
 * subclass enables or disables encryption for Hadoop servers and HDFS libraries
 * and allows configuration of the encryption key.
 */
public class EncryptionPanel extends WsDescriptionWizardTab
{
    // Property names
    private static String ENCRYPTION_ENABLED_SERVER = "EncryptionEnabled";
    /**
     * Servers keep the flag as the default value of a Property named by the constant above, while
     * libraries keep it as the value of an Extension named here; both lookups match names ignoring
     * case.
     */
    private static String ENCRYPTION_ENABLED_LIBRARY = "VA.Encryption.Enabled";
    private static String ENCRYPTION_ENABLED_YES = "Yes";
    private static String ENCRYPTION_ENABLED_NO = "No";
    /**
     * Only ever written for libraries, since only a library shows the Inherit radio.
     */
    private static String ENCRYPTION_ENABLED_INHERITED = "Inherited";
    /**
     * The association name picks, among the root's referenced associations, the one whose owning
     * Login holds the key; the partner name is set on new associations and also starts the
     * generated user ID.
     */
    private static String CUSTOMASSOC_SERVER_NAME = "SecuredHadoopServer";
    private static String CUSTOMASSOC_SERVER_PARTNERNAME = "HadoopSecurityKey";
    private static String CUSTOMASSOC_LIBRARY_NAME = "SecuredHDFSLibrary";
    private static String CUSTOMASSOC_LIBRARY_PARTNERNAME = "HDFSSecurityKey";
    /**
     * Given to a newly created Login only; lookups find the key through the association name, not
     * through this login name.
     */
    private static String LOGIN_SERVER_NAME = "Hadoop Server Security Key";
    private static String LOGIN_LIBRARY_NAME = "HDFS Library Security Key";

    // Metadata root
    private Root m_root;
    /**
     * Set from whichever cast in the constructor matched the root; all methods test m_server
     * first, so the server branch wins whenever it is set.
     */
    private ServerComponent m_server;
    private SASLibrary m_library;
    /**
     * Passed with its first nine characters removed when metadata objects are created, so it must
     * be at least nine characters long or substring throws an unchecked exception that the save
     * path does not catch.
     */
    private String m_strReposID;

    // Window widgets
    private WATextArea m_lblTitle;
    private JLabel m_lblEnable;
    private JRadioButton m_rdoYes;
    private JRadioButton m_rdoNo;
    /**
     * Created only for libraries and left null for servers; each use in this class is guarded by
     * m_library != null.
     */
    private JRadioButton m_rdoInherit;
    private JLabel m_lblNew;
    /**
     * Holds the key: moveDataToView fills it from the Login password, validateData checks it, and
     * moveDataToStore reads it back.
     */
    private JPasswordField m_pwdNew;
    private JLabel m_lblConfirm;
    private JPasswordField m_pwdConfirm;
    private JLabel m_lblWarnIcon;
    private WATextArea m_lblWarning;

    // Resource bundle static reference
    protected static final WAdminResource m_bundle = new WAdminResource(EncryptionPanel.class);
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     * @param root the metadata object for the server or library
     * @param reposID the repository(metadata) ID string
     */
    public EncryptionPanel(Root root, String reposID)
    {
        super();
        m_root = root;
        // The root is expected to be a ServerComponent or SASLibrary: initialize creates the title
        // only for those two types, and the save and load paths choose their property and
        // association names from whichever field is set.
        if (root instanceof ServerComponent)
            m_server = (ServerComponent)root;
        if (root instanceof SASLibrary)
            m_library = (SASLibrary)root;
        m_strReposID = reposID;

        // Initialize and lay out the widgets
        initialize();
        layoutWidgets();
    }

    /**
     * Used by the customizer to save data from the wizard to the MD store.
     */
    public void moveDataToStore()
    {
        // MdException and RemoteException are only logged, so a failure partway through keeps
        // whatever changes were made before it and the wizard is not told that the save failed.
        try
        {
            // Retrieve values from the UI
            String strEncryptionEnabled = new String();
            // Maps the selected radio to its stored word; if no branch matches, the value stays an
            // empty string, and Inherited can only be chosen for a library.
            if (m_rdoYes.isSelected())
                strEncryptionEnabled = ENCRYPTION_ENABLED_YES;
            else if (m_rdoNo.isSelected())
                strEncryptionEnabled = ENCRYPTION_ENABLED_NO;
            else if ((m_library != null) && (m_rdoInherit.isSelected()))
                strEncryptionEnabled = ENCRYPTION_ENABLED_INHERITED;

            // Inserting the property into the server or library object
            if (m_server != null)
            {
                boolean bPropertyFound = false;
                // Updates the first Property whose name matches ignoring case, and writes only
                // when the stored value differs ignoring case; for example, a stored "yes" with
                // Yes selected is left as it is.
                List<Property> lstProperties = m_server.getProperties();
                for (Property property : lstProperties)
                {
                    if (property.getPropertyName().equalsIgnoreCase(ENCRYPTION_ENABLED_SERVER))
                    {
                        if (!strEncryptionEnabled.equalsIgnoreCase(property.getDefaultValue()))
                            property.setDefaultValue(strEncryptionEnabled);
                        bPropertyFound = true;
                        break;
                    }
                }

                if (bPropertyFound == false)
                {
                    // No matching Property was found, so a new VARCHAR Property is created in the
                    // server's object store, named and valued, and added to the server's property
                    // list.
                    Property property = (Property)Workspace.getMdFactory().createComplexMetadataObject(
                            (MdObjectStore)m_server.getObjectStore(), null,
                            "Property", "Property", m_strReposID.substring(9));
                    property.setPropertyName(ENCRYPTION_ENABLED_SERVER);
                    property.setDefaultValue(strEncryptionEnabled);
                    property.setSQLType(java.sql.Types.VARCHAR);
                    m_server.getProperties().add(property);
                }
            }
            else if (m_library != null)
            {
                // Same update-or-create pattern as the server branch, but on the library's
                // Extension list, and the new Extension gets no SQL type.
                boolean bExtensionFound = false;
                List<Extension> lstExtensions = m_library.getExtensions();
                for (Extension extension : lstExtensions)
                {
                    if (extension.getName().equalsIgnoreCase(ENCRYPTION_ENABLED_LIBRARY))
                    {
                        if (!strEncryptionEnabled.equalsIgnoreCase(extension.getValue()))
                            extension.setValue(strEncryptionEnabled);

                        bExtensionFound = true;
                        break;
                    }
                }

                if (bExtensionFound == false)
                {
                    Extension extension = (Extension)Workspace.getMdFactory().createComplexMetadataObject(
                            (MdObjectStore)m_library.getObjectStore(), null,
                            "Extension", "Extension", m_strReposID.substring(9));
                    extension.setName(ENCRYPTION_ENABLED_LIBRARY);
                    extension.setValue(strEncryptionEnabled);
                    m_library.getExtensions().add(extension);
                }
            }

            // Inserting the encryption key
            String strEncryptKey = (String.valueOf(m_pwdNew.getPassword()));
            boolean bKeyFound = false;
            String strCustomAssocName = new String();
            String strCustomAssocPartnerName = new String();
            String strLoginName = new String();
            // Chooses association, partner and login names for the kind of object; the server
            // names are used whenever m_server is set.
            if (m_server != null)
            {
                strCustomAssocName = CUSTOMASSOC_SERVER_NAME;
                strCustomAssocPartnerName = CUSTOMASSOC_SERVER_PARTNERNAME;
                strLoginName = LOGIN_SERVER_NAME;
            }
            else if (m_library != null)
            {
                strCustomAssocName = CUSTOMASSOC_LIBRARY_NAME;
                strCustomAssocPartnerName = CUSTOMASSOC_LIBRARY_PARTNERNAME;
                strLoginName = LOGIN_LIBRARY_NAME;
            }

            // With Yes the key is updated or created; with No or Inherit, any existing key
            // association and its Login are deleted instead.
            if (m_rdoYes.isSelected())
            {
                // Finds the association by name ignoring case and treats its owning object as the
                // Login; the password is compared case-sensitively and set only when it changed.
                List<CustomAssociation> lstAssociations = m_root.getReferencedObjects();
                for (CustomAssociation association : lstAssociations)
                {
                    if (association.getName().equalsIgnoreCase(strCustomAssocName))
                    {
                        Login login = (Login)association.getOwningObject();
                        if (!strEncryptKey.equals(login.getPassword()))
                            login.setPassword(strEncryptKey);
                        bKeyFound = true;
                        break;
                    }
                }

                // If no custom association and login exist, create them
                if (bKeyFound == false)
                {
                    // Create the custom association
                    CustomAssociation association = (CustomAssociation)Workspace.getMdFactory().createComplexMetadataObject(
                            (MdObjectStore)m_root.getObjectStore(), null,
                            "CustomAssociation", "CustomAssociation", m_strReposID.substring(9));
                    // The new association is marked owned, given its partner name and added to the
                    // root before the Login exists; the Login is created next and attached as the
                    // association's owning object.
                    association.setName(strCustomAssocName);
                    association.setisOwned(1);
                    association.setPartnerName(strCustomAssocPartnerName);
                    m_root.getReferencedObjects().add(association);

                    // Now create the Login object that will be associated
                    Login login = (Login)Workspace.getMdFactory().createComplexMetadataObject(
                            (MdObjectStore)m_root.getObjectStore(), null,
                            "Login", "Login", m_strReposID.substring(9));
                    // The fixed login name only labels the object; the key itself is the password
                    // set on the next line.
                    login.setName(strLoginName);
                    login.setPassword(strEncryptKey);
                    // Linking the Login as owning object is what lets moveDataToView and later
                    // saves reach the key through the association name.
                    association.setOwningObject(login);

                    // Associate the "sastrust" identity
                    String strSelect = "<XMLSELECT search=\"*[@Name=\'sastrust\']\"/>";

                    // OMI flags for the subset query
                    int flags = 8600;

                    // Asks the root's object store for Identity objects that match the XML
                    // selection; the repository ID is given with the prefix shown, and the flags
                    // value is passed through unchanged.
                    List<Identity> lstIdentities = Workspace.getMdFactory().getOMIUtil().
                        getMetadataObjectsSubset(m_root.getObjectStore(),
                        "A0000001." + m_root.getRepositoryID(),  // Repository ID
                        "Identity",   // Dependency type being returned
                        flags,        // Dependencies flags
                        strSelect);   // Selection OMI XML condition

                    Iterator iterator = lstIdentities.iterator();
                    // Only the first Identity returned is used; if the query returns none, the new
                    // Login keeps no associated identity and no user ID.
                    if (iterator.hasNext())
                    {
                        Identity identity = (Identity)iterator.next();
                        // The user ID joins partner name, root name and the identity's login
                        // count; for example, partner HadoopSecurityKey, a server named hdp1 and
                        // an identity with 2 logins give "HadoopSecurityKey hdp1-2". The count is
                        // read after the identity has been set on this Login.
                        login.setAssociatedIdentity(identity);

                        // Assign login ID as "<partner name> <object name>-<identity login count>"
                        login.setUserID(strCustomAssocPartnerName + " " +
                                m_root.getName() + "-" + identity.getLogins().size());
                    }
                }
            }
            else
            {
                // Deletes the Login before its association, and stops after the first association
                // whose name matches.
                List<CustomAssociation> lstAssociations = m_root.getReferencedObjects();
                for (CustomAssociation association : lstAssociations)
                {
                    if (association.getName().equalsIgnoreCase(strCustomAssocName))
                    {
                        Login login = (Login)association.getOwningObject();
                        Workspace.getMdFactory().deleteMetadataObject(login);
                        Workspace.getMdFactory().deleteMetadataObject(association);
                        break;
                    }
                }
            }
        }
        catch (MdException exc)
        {
            Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
        }
        catch (RemoteException exc)
        {
            Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
        }
    }

    /**
     * Used by the customizer to display data from the MD store in the wizard.
     */
    public void moveDataToView()
    {
        // Failures are logged as in moveDataToStore; loading stops at the failing step, but
        // enableFields still runs afterwards.
        try
        {
            // Searching for the property within the server object...
            if (m_server != null)
            {
                List<Property> lstProperties = m_server.getProperties();
                for (Property property : lstProperties)
                    if (property.getPropertyName().equalsIgnoreCase(ENCRYPTION_ENABLED_SERVER))
                    {
                        // Selecting Yes deselects No through the button group, and
                        // setSelected(false) on a grouped button does not clear the group's
                        // selection, so a stored value matching neither word leaves the earlier
                        // choice selected, which is No after initialize.
                        m_rdoYes.setSelected(property.getDefaultValue().equalsIgnoreCase(ENCRYPTION_ENABLED_YES));
                        m_rdoNo.setSelected(property.getDefaultValue().equalsIgnoreCase(ENCRYPTION_ENABLED_NO));
                        break;
                    }
            }

            // Searching for the extension within the library object...
            else if (m_library != null)
            {
                List<Extension> lstExtensions = m_library.getExtensions();
                for (Extension extension : lstExtensions)
                    if (extension.getName().equalsIgnoreCase(ENCRYPTION_ENABLED_LIBRARY))
                    {
                        m_rdoYes.setSelected(extension.getValue().equalsIgnoreCase(ENCRYPTION_ENABLED_YES));
                        m_rdoNo.setSelected(extension.getValue().equalsIgnoreCase(ENCRYPTION_ENABLED_NO));
                        // The third radio is selected for Inherited; all three words are matched
                        // ignoring case.
                        m_rdoInherit.setSelected(extension.getValue().equalsIgnoreCase(ENCRYPTION_ENABLED_INHERITED));
                        break;
                    }
            }

            // Searching for the custom association from the Server or library object
            String strCustomAssocName = new String();
            // Uses the same association names as moveDataToStore, so a key saved there is found
            // again here.
            if (m_server != null)
                strCustomAssocName = CUSTOMASSOC_SERVER_NAME;
            else if (m_library != null)
                strCustomAssocName = CUSTOMASSOC_LIBRARY_NAME;

            List<CustomAssociation> lstAssociations = m_root.getReferencedObjects();
            for (CustomAssociation association : lstAssociations)
                if (association.getName().equalsIgnoreCase(strCustomAssocName))
                {
                    Login login = (Login)association.getOwningObject();
                    // Both fields receive the stored password, so reopening and leaving the tab
                    // without edits passes the match check in validateData.
                    m_pwdNew.setText(login.getPassword());
                    m_pwdConfirm.setText(login.getPassword());
                    break;
                }
        }
        catch (MdException exc)
        {
            Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
        }
        catch (RemoteException exc)
        {
            Workspace.getDefaultLogger().error(exc.getLocalizedMessage());
        }

        // Enable all prompts and fields
        enableFields();
    }

    /**
     * Allows any validations to occur prior to the user leaving the screen
     * and saving any data in the wizard.  If validation fails, the wizard
     * will remain in place allowing the user to correct any problems.
     * @return true if validation passes, false if it fails.
     */
    public boolean validateData()
    {
        // First make sure a password was entered...
        if (m_rdoYes.isSelected())
        {
            // Checking for required New key
            if ((String.valueOf(m_pwdNew.getPassword())).length() == 0)
            {
                // Checks run in order: empty New key, New key longer than 64 characters, empty
                // Confirm key, then mismatch; the first failure shows its message with the shared
                // title and returns false. Nothing is checked unless Yes is selected.
                String strMessage = m_bundle.getString("EncryptionPanel.Required.NewEncryptKey.txt");
                String strTitle = m_bundle.getString("EncryptionPanel.Confirm.Title.txt");
                MessageUtil.displayMessage(strMessage, strTitle, JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Checking for maxchars for New key
            if ((String.valueOf(m_pwdNew.getPassword())).length() > 64)
            {
                // Counts the characters of the password array, so a 64-character key passes and a
                // 65-character key fails.
                String strMessage = m_bundle.getString("EncryptionPanel.NewEncryptKey.MaxChars.txt");
                String strTitle = m_bundle.getString("EncryptionPanel.Confirm.Title.txt");
                MessageUtil.displayMessage(strMessage, strTitle, JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Checking for required Confirm key
            if ((String.valueOf(m_pwdConfirm.getPassword())).length() == 0)
            {
                String strMessage = m_bundle.getString("EncryptionPanel.Required.ConfirmEncryptKey.txt");
                String strTitle = m_bundle.getString("EncryptionPanel.Confirm.Title.txt");
                MessageUtil.displayMessage(strMessage, strTitle, JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Presenting warning dialog if the two passwords don't match
            if (!(String.valueOf(m_pwdNew.getPassword())).equals((String.valueOf(m_pwdConfirm.getPassword()))))
            {
                // The Confirm field has no length limit of its own; a Confirm value longer than a
                // valid New key cannot equal it and fails here.
                String strMessage = m_bundle.getString("EncryptionPanel.Confirm.Message.txt");
                String strTitle = m_bundle.getString("EncryptionPanel.Confirm.Title.txt");
                MessageUtil.displayMessage(strMessage, strTitle, JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return (true);
    }

    /**
     * Private method for enabling or disabling various fields based on the Yes
     * or No prompt selections.
     */
    private void enableFields()
    {
        // Check if user is unrestricted.  If not then they are readonly
        if (!Workspace.getWorkspace().isUnrestrictedUser())
        {
            // A restricted user gets the label and radios disabled; this method has no path that
            // turns them back on.
            m_lblEnable.setEnabled(false);
            m_rdoYes.setEnabled(false);
            m_rdoNo.setEnabled(false);
            if (m_library != null)
                m_rdoInherit.setEnabled(false);
        }

        // The key prompts, fields and warning are live only for an unrestricted user with Yes
        // selected; the password fields are made non-editable rather than disabled, so they still
        // show their contents.
        m_lblNew.setEnabled((Workspace.getWorkspace().isUnrestrictedUser()) && (m_rdoYes.isSelected()));
        m_pwdNew.setEditable((Workspace.getWorkspace().isUnrestrictedUser()) && (m_rdoYes.isSelected()));
        m_lblConfirm.setEnabled((Workspace.getWorkspace().isUnrestrictedUser()) && (m_rdoYes.isSelected()));
        m_pwdConfirm.setEditable((Workspace.getWorkspace().isUnrestrictedUser()) && (m_rdoYes.isSelected()));
        m_lblWarnIcon.setEnabled((Workspace.getWorkspace().isUnrestrictedUser()) && (m_rdoYes.isSelected()));
        m_lblWarning.setEnabled((Workspace.getWorkspace().isUnrestrictedUser()) && (m_rdoYes.isSelected()));
    }

    /**
     * Provide text to be displayed once the user clicks on the Finish
     * button in the wizard.  Provides information back to the user on the
     * data that was populated within the wizard panel.
     * @return formatted string value for all properties associated with
     * the panel.
     */
    public String createFinishString()
    {
        // Builds the enable label, a newline and a tab, then the label of the chosen radio and a
        // newline; if no branch matches, only the label, newline and tab are returned.
        String strFinish = m_bundle.getString("EncryptionPanel.EnableEncryption.txt") + "\n\t";
        if (m_rdoYes.isSelected())
            strFinish += m_bundle.getString("EncryptionPanel.Yes.txt") + "\n";
        else if (m_rdoNo.isSelected())
            strFinish  += m_bundle.getString("EncryptionPanel.No.txt") + "\n";
        else if ((m_library != null) && (m_rdoInherit.isSelected()))
            strFinish  += m_bundle.getString("EncryptionPanel.Inherit.txt") + "\n";
        return strFinish;
    }

    /**
     * Required method to initialize all widgets used throughout the panel.
     */
    protected void initialize()
    {
        // Only a server or a library gets a title; the title setup that follows needs one of the
        // two.
        if (m_server != null)
            m_lblTitle = new WATextArea(m_bundle.getString("EncryptionPanel.Server.Title.txt"));
        else if (m_library != null)
            m_lblTitle = new WATextArea(m_bundle.getString("EncryptionPanel.Library.Title.txt"));
        m_lblTitle.setFont(UIManager.getFont("Label.font"));
        m_lblTitle.setBehavior(1);
        m_lblTitle.setLineWrap(true);
        m_lblTitle.setWrapStyleWord(true);

        m_lblEnable = new JLabel (m_bundle.getString("EncryptionPanel.EnableEncryption.txt"));
        ButtonGroup grpRadio = new ButtonGroup();
        m_rdoYes = new JRadioButton(m_bundle.getString("EncryptionPanel.Yes.txt"));
        // Each radio's ChangeListener calls enableFields; change events also fire on rollover and
        // press, which does no harm because enableFields recomputes every state from the current
        // selection and user.
        m_rdoYes.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                enableFields();
            }
        });
        m_rdoNo = new JRadioButton(m_bundle.getString("EncryptionPanel.No.txt"));
        // No is the starting selection, which is what the tab shows until moveDataToView finds a
        // stored value.
        m_rdoNo.setSelected(true);
        m_rdoNo.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent evt)
            {
                enableFields();
            }
        });
        // Grouping makes the radios mutually exclusive, so selecting one clears the others.
        grpRadio.add(m_rdoYes);
        grpRadio.add(m_rdoNo);

        // Library has the inherit property
        if (m_library != null)
        {
            m_rdoInherit = new JRadioButton(m_bundle.getString("EncryptionPanel.Inherit.txt"));
            m_rdoInherit.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent evt)
                {
                    enableFields();
                }
            });
            grpRadio.add(m_rdoInherit);
        }

        m_lblNew = new JLabel(m_bundle.getString("EncryptionPanel.NewEncryptKey.txt"));
        m_pwdNew = new JPasswordField();
        m_pwdNew.setToolTipText(m_bundle.getString("EncryptionPanel.NewEncryptKey.tooltip.txt"));

        m_lblConfirm = new JLabel(m_bundle.getString("EncryptionPanel.ConfirmEncryptKey.txt"));
        m_pwdConfirm = new JPasswordField();
        m_pwdConfirm.setToolTipText(m_bundle.getString("EncryptionPanel.ConfirmEncryptKey.tooltip.txt"));

        // The icon name comes from the bundle and is passed with 32 to Resources.getImageIcon.
        m_lblWarnIcon = new JLabel(Resources.getImageIcon(
                m_bundle.getString("EncryptionPanel.Warning.Icon.image"), 32));
        m_lblWarning = new WATextArea(m_bundle.getString("EncryptionPanel.Warning.txt"));
        m_lblWarning.setFont(UIManager.getFont("Label.font"));
        m_lblWarning.setBehavior(1);
        m_lblWarning.setLineWrap(true);
        m_lblWarning.setWrapStyleWord(true);

        // Enable all prompts and fields
        enableFields();
    }

    /**
     * Required method to position all widgets within the wizard panel.
     */
    protected void layoutWidgets()
    {
        // Setting the main layout for the panel
        GridBagLayout gridBagLayout = new GridBagLayout();
        // Rows are laid out as 0 title, 1 enable label and radios, 2 new key, 3 confirm key, 4
        // warning, 5 filler; gridy is advanced after each row is added.
        setLayout(gridBagLayout);
        int gridy = 0;
        GridBagConstraints gbc = new GridBagConstraints();

        // Title label at top of panel
        gbc.gridx = 0;
        gbc.gridy = gridy;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // REMAINDER makes the title span every column of the grid.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 0, 0, 0);
        gridBagLayout.setConstraints(m_lblTitle, gbc);
        add(m_lblTitle);
        gridy += 1;

        // Enable encryption with two radios (3 for Hadoop lib)
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = gridy;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(12, 0, 0, 0);
        gridBagLayout.setConstraints(m_lblEnable, gbc);
        add(m_lblEnable);

        // Add Radio buttons to a panel
        JPanel pnlRadios = new JPanel();
        // The radios share a single cell in column 1 through a nested panel, so their number does
        // not change the grid.
        pnlRadios.add(m_rdoYes);
        pnlRadios.add(m_rdoNo);
        if (m_library != null)
            pnlRadios.add(m_rdoInherit);

        // A JPanel uses FlowLayout by default; left alignment keeps the radios next to the label
        // instead of centred in the cell.
        LayoutManager layout = pnlRadios.getLayout();
        if (layout instanceof FlowLayout)
            ((FlowLayout)layout).setAlignment(FlowLayout.LEFT);

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = gridy;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 12, 0, 0);
        gridBagLayout.setConstraints(pnlRadios, gbc);
        add(pnlRadios);
        gridy += 1;

        // New encryption key prompt/entry
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = gridy;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(12, 0, 0, 0);
        gridBagLayout.setConstraints(m_lblNew, gbc);
        add(m_lblNew);
        // Column 1 carries the horizontal weight, so the key fields stretch with the panel while
        // the labels keep their natural width.
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = gridy;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(12, 12, 0, 0);
        gridBagLayout.setConstraints(m_pwdNew, gbc);
        add(m_pwdNew);
        gridy += 1;

        // Confirm encryption key prompt/entry
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = gridy;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(12, 0, 0, 0);
        gridBagLayout.setConstraints(m_lblConfirm, gbc);
        add(m_lblConfirm);
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = gridy;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(12, 12, 0, 0);
        gridBagLayout.setConstraints(m_pwdConfirm, gbc);
        add(m_pwdConfirm);
        gridy += 1;

        // Warning panel
        JPanel pnlWarning = new JPanel();
        // Inside the warning panel the icon keeps its natural size in column 0, while the wrapped
        // text in column 1 fills the remaining width.
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        pnlWarning.setLayout(gbl);

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 0);
        gbl.setConstraints(m_lblWarnIcon, c);
        pnlWarning.add(m_lblWarnIcon);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(0, 12, 0, 0);
        gbl.setConstraints(m_lblWarning, c);
        pnlWarning.add(m_lblWarning);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = gridy;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 0, 0, 0);
        gridBagLayout.setConstraints(pnlWarning, gbc);
        add(pnlWarning);
        gridy += 1;

        // Eater panel fills the rest of the panel providing for consistent look
        JPanel eaterPanel = new JPanel();
        // The filler takes all the vertical weight, so extra height collects below the warning
        // instead of spreading the rows apart.
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = gridy;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        gridBagLayout.setConstraints(eaterPanel, gbc);
        add(eaterPanel);
    }
}

/*
 * A wizard page for a library's libref, its engine and, for a Base engine, its directory path. The
 * engine is the package's own, or when that is empty the "Engine" value of the prototype, taken
 * from the Library or else from the wizard data "Prototype". An empty or BASE engine counts as
 * Base: the path field is enabled and stored as a Directory among the package's using packages.
 * Any other engine marks the package as a DBMS libname, and validateData sets the condition state
 * "ISDBMSLIBNAME" instead of "NEXT". Only a SASLibrary package gets a libref and a directory;
 * other packages only get their engine.
 */
package com.ralnoro.workspace.mgmt.visuals;

import com.ralnoro.metadata.remote.DeployedDataPackage;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.workspace.MessageUtil;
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
 * Library page of the library wizard: the libref, the engine (from the prototype) and, for a
 * Base engine library, its directory. A library of another engine goes on to the DBMS page.
 */
public class LibraryPropertyView extends WsDescriptionWizardTab
{
    private static final long serialVersionUID = 1L;
    private static final WAdminResource bundle = WAdminResource.getBundle(LibraryPropertyView.class);

    protected Library m_library;
    protected JTextField m_txtLibref;
    protected JTextField m_txtEngine;
    protected JTextField m_txtPath;

    public LibraryPropertyView(Library library, int viewType)
    {
        super(bundle.getString("LibraryPropertyView.Title.txt"));
        m_library = library;
        initialize();
        layoutWidgets();
    }

    protected void initialize()
    {
        m_txtLibref = new JTextField(8);
        m_txtEngine = new JTextField(8);
        // The engine is shown but never typed; moveDataToStore writes back the value getEngine
        // derives.
        m_txtEngine.setEditable(false);
        m_txtPath = new JTextField(30);
    }

    protected void layoutWidgets()
    {
        setLayout(new GridBagLayout());
        // keys and fields are parallel arrays whose index also gives the grid row: libref in row
        // 0, engine in row 1, path in row 2, and the filler in row keys.length, which is 3.
        String[] keys = {"LibraryPropertyView.Libref.txt", "LibraryPropertyView.Engine.txt", "LibraryPropertyView.Path.txt"};
        JTextField[] fields = {m_txtLibref, m_txtEngine, m_txtPath};
        for (int i = 0; i < keys.length; i++)
        {
            JLabel label = new JLabel();
            MnemonicModel.setLabelTextAndMnemonic(label, bundle.getString(keys[i]));
            label.setLabelFor(fields[i]);
            add(label, GeneralPropertyView.cell(0, i, false));
            add(fields[i], GeneralPropertyView.cell(1, i, true));
        }
        GridBagConstraints filler = GeneralPropertyView.cell(0, keys.length, true);
        filler.weighty = 1.0;
        add(new JPanel(), filler);
    }

    /** The engine of the package, else that of the wizard's prototype. */
    protected String getEngine() throws MdException, RemoteException
    {
        String engine = m_library.getDeployedDataPackage().getEngine();
        Prototype prototype = m_library.getPrototype();
        // getTopLevelAncestor is only a wizard once the page is shown inside one; before that,
        // only the Library's own prototype can be used.
        WAWizardDialog wizard = (WAWizardDialog) getTopLevelAncestor();
        if (prototype == null && wizard != null)
            prototype = (Prototype) wizard.getWizardData("Prototype");
        if (engine.length() == 0 && prototype != null)
            engine = String.valueOf(ServerWizard.getPrototypeValue(prototype, "Engine"));
        return engine;
    }

    protected boolean isBaseEngine() throws MdException, RemoteException
    {
        String engine = getEngine();
        // The comparison ignores case and treats an empty engine as Base, so "base" and "" both
        // enable the path, while any other engine name disables it.
        return engine.equalsIgnoreCase("BASE") || engine.length() == 0;
    }

    public void moveDataToView() throws MdException, RemoteException
    {
        DeployedDataPackage ddp = m_library.getDeployedDataPackage();
        m_txtEngine.setText(getEngine());
        m_txtPath.setEnabled(isBaseEngine());
        // Only a SASLibrary has a libref and using packages; the path field shows the name of the
        // first using package.
        if (ddp instanceof SASLibrary)
        {
            m_txtLibref.setText(((SASLibrary) ddp).getLibref());
            List dirs = ((SASLibrary) ddp).getUsingPackages();
            if (!dirs.isEmpty())
                m_txtPath.setText(((Root) dirs.get(0)).getName());
        }
    }

    public void moveDataToStore() throws MdException, RemoteException
    {
        DeployedDataPackage ddp = m_library.getDeployedDataPackage();
        // The engine is written even for packages that are not a SASLibrary, so a new package
        // takes its engine from the prototype.
        ddp.setEngine(getEngine());
        if (!(ddp instanceof SASLibrary))
            return;
        SASLibrary library = (SASLibrary) ddp;
        // The libref is upper-cased on storing: "mylib" is saved as "MYLIB".
        library.setLibref(m_txtLibref.getText().trim().toUpperCase());
        // The flag is 0 for Base and 1 for any other engine.
        library.setIsDBMSLibname(isBaseEngine() ? 0 : 1);
        List dirs = library.getUsingPackages();
        String path = m_txtPath.getText().trim();
        // A non-Base library or a blank path leaves the existing directories as they are.
        if (!isBaseEngine() || path.length() == 0)
            return;
        // The first using package is reused as the directory, and a new one is made only when the
        // list is empty, so pressing Next again does not add a second directory. The new Directory
        // goes in the library's own store, under the part of the context after its first nine
        // characters.
        Root dir = dirs.isEmpty() ? null : (Root) dirs.get(0);
        if (dir == null)
        {
            dir = (Root) Workspace.getMdFactory().createComplexMetadataObject((MdObjectStore) library.getObjectStore(),
                null, path, "Directory", m_library.getContext().substring(9));
            dirs.add(dir);
        }
        // The name and the directory name are both set to the path, on a reused directory as well
        // as on a new one.
        dir.setName(path);
        ((com.ralnoro.metadata.remote.Directory) dir).setDirectoryName(path);
    }

    /** A libref is a name of one to eight letters, digits or underscores, not starting with a digit. */
    public boolean validateData()
    {
        String libref = m_txtLibref.getText().trim();
        // The first character must be a letter or underscore, followed by up to seven letters,
        // digits or underscores: "_a1" passes, while "1abc" and a nine-character name fail.
        if (!libref.matches("[A-Za-z_][A-Za-z0-9_]{0,7}"))
        {
            JOptionPane.showMessageDialog(getTopLevelAncestor(), bundle.getString("LibraryPropertyView.InvalidLibref.txt"),
                bundle.getString("Common.Error.txt"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try
        {
            // The condition state is set here, before the wizard moves on, and picks the next
            // page. If the engine cannot be read, the page cannot be left.
            setConditionState(isBaseEngine() ? "NEXT" : "ISDBMSLIBNAME");
        }
        catch (MdException e)
        {
            MessageUtil.displayMetadataExceptionMessage(e, "Reading");
            return false;
        }
        catch (RemoteException e)
        {
            Workspace.handleRemoteException(e);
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
        // The path line is added only while the path field is enabled, which is the Base case as
        // of the last moveDataToView.
        return MnemonicModel.getDisplayLabel(bundle.getString("LibraryPropertyView.Libref.txt")) + "\n   "
            + m_txtLibref.getText().trim().toUpperCase() + "\n"
            + MnemonicModel.getDisplayLabel(bundle.getString("LibraryPropertyView.Engine.txt")) + "\n   "
            + m_txtEngine.getText() + "\n"
            + (m_txtPath.isEnabled() ? MnemonicModel.getDisplayLabel(bundle.getString("LibraryPropertyView.Path.txt"))
                + "\n   " + m_txtPath.getText().trim() + "\n" : "");
    }
}

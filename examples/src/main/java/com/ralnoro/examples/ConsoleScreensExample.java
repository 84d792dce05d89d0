/*
 * Opens one management-console screen, picked by the command-line argument, against a local
 * metadata store and prints what the store holds once the screen closes. main creates the shared
 * LocalOmr and Workspace frame, seed fills s_store from a resource file, and run goes to the
 * branch for the screen. Most branches look up a seeded object with find, build any template
 * properties the panel needs with template, and hand object and panel to edit, which shows the
 * dialog, saves only on OK, and prints. print finds an object's association lists by reflection,
 * and printAll prints every object of a type.
 */
package com.ralnoro.examples;

import com.ralnoro.meta.SASOMI.LocalOmr;
import com.ralnoro.metadata.remote.AssociationList;
import com.ralnoro.metadata.remote.AssociationProperty;
import com.ralnoro.metadata.remote.CMetadata;
import com.ralnoro.metadata.remote.MdObjectStore;
import com.ralnoro.metadata.remote.MdObjectStoreImpl;
import com.ralnoro.metadata.remote.MdRepository;
import com.ralnoro.metadata.remote.Property;
import com.ralnoro.metadata.remote.PropertySet;
import com.ralnoro.metadata.remote.PropertyType;
import com.ralnoro.metadata.remote.Prototype;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SASClientConnection;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.metadata.remote.TextStore;
import com.ralnoro.stubs.metadata.LocalServer;
import com.ralnoro.svcs.metadata.mgmt.client.LocalMetadataRepositoryService;
import com.ralnoro.svcs.metadata.mgmt.client.ProjectRepository;
import com.ralnoro.workspace.Repository;
import com.ralnoro.workspace.WAPropertyDialog;
import com.ralnoro.workspace.WAStandardDialog;
import com.ralnoro.workspace.WAWizardDialog;
import com.ralnoro.workspace.Workspace;
import com.ralnoro.workspace.mgmt.visuals.AuthenticationDomainsEditorTab;
import com.ralnoro.workspace.mgmt.visuals.LibraryWizard;
import com.ralnoro.workspace.mgmt.visuals.NewProjectReposWizard;
import com.ralnoro.workspace.mgmt.visuals.NewReposWizard;
import com.ralnoro.workspace.mgmt.visuals.RegisterReposWizard;
import com.ralnoro.workspace.mgmt.visuals.SASAppServerComponentWizard;
import com.ralnoro.workspace.mgmt.visuals.customizers.dbms.SAPHANAConnectionPanel;
import com.ralnoro.workspace.mgmt.visuals.customizers.grid.GAOTemplate;
import com.ralnoro.workspace.mgmt.visuals.customizers.grid.GridServerPropertyPanel;
import com.ralnoro.workspace.mgmt.visuals.customizers.hadoop.EncryptionPanel;
import com.ralnoro.workspace.mgmt.visuals.customizers.hadoop.HadoopServerConnectionPanel;
import com.ralnoro.workspace.mgmt.visuals.customizers.hadoop.InstallLocPanel;
import com.ralnoro.workspace.mgmt.visuals.customizers.http.HTTPServerCustomizer;
import com.ralnoro.workspace.mgmt.visuals.customizers.http.HTTPServerPortCustomizer;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.AbstractServerCustomizer;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.IOMCustomizer;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.IOMPropertyList;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.ListProperty;
import com.ralnoro.workspace.mgmt.visuals.customizers.iom.ListPropertyDialogImpl;
import com.ralnoro.workspace.mgmt.visuals.customizers.lasr.DataProviderLibraryPanel;
import com.ralnoro.workspace.mgmt.visuals.customizers.lasr.SignerPanel;
import com.ralnoro.workspace.mgmt.visuals.customizers.proxy.ProxyCustomizer;
import com.ralnoro.workspace.mgmt.visuals.customizers.proxy.ProxyListCustomizer;
import com.ralnoro.workspace.mgmt.visuals.customizers.proxy.ProxyListMachineListCustomizer;
import com.ralnoro.workspace.mgmt.visuals.customizers.scheduler.HostTypePanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Example of the management-console screens (008 workspace.mgmt.visuals): starts the stand-in
 * console on the metadata stand-in as the administrator sasadm, seeds the objects the screens
 * edit (console-screens-seed.xml), opens the screen named by the argument in a window and, when
 * the window closes, prints the objects as the metadata now holds them.
 */
public class ConsoleScreensExample
{
    /**
     * Repository-qualified id built from a fixed prefix and the foundation id; find,
     * printAll(type) and most panels and wizards are scoped to it, so the seed objects must live
     * under it to be found.
     */
    static final String REPOS = "A0000001." + MdRepository.FOUNDATION_ID;

    /**
     * Accepted screen names, matched case-sensitively in main and again in run; a new screen needs
     * an entry here and a branch in run, or main rejects it or run opens nothing for it.
     */
    static final String[] SCREENS = {"authdomains", "newrepos", "newproject", "register", "initproject", "library",
        "appserver", "saphana", "grid", "hadoop", "encryption", "installloc", "http", "httpport", "iomoptions",
        "listproperty", "dataprovider", "signer", "proxy", "proxylist", "machinelist", "hosttype"};

    /**
     * Shared by every helper: s_omr and s_frame are set in main, s_store in seed, and all three
     * stay null until then, so seed and run must follow the assignments in main.
     */
    static LocalOmr s_omr;
    static Workspace s_frame;
    static MdObjectStore s_store;

    public static void main(String[] args) throws Exception
    {
        // Rejects a missing or unknown argument before any window or metadata is created; for
        // example "Grid" fails, because only "grid" is listed.
        if (args.length == 0 || !Arrays.asList(SCREENS).contains(args[0]))
        {
            System.out.println("Usage: ConsoleScreensExample <screen>, one of " + Arrays.toString(SCREENS));
            return;
        }
        s_omr = new LocalOmr("sasadm", "Unrestricted");
        // The frame is the owner of every dialog and wizard opened later, so it is started and
        // shown before seed and run.
        s_frame = Workspace.start(s_omr);
        s_frame.setSize(400, 100);
        s_frame.setVisible(true);
        // Seeding comes before run because nearly every branch calls find, which only finds
        // objects already loaded into s_store.
        seed();
        run(args[0]);
        s_frame.dispose();
        // The Swing frame and dialogs can keep the JVM running after dispose, so System.exit ends
        // the example explicitly once the screen's output is printed.
        System.exit(0);
    }

    /** Loads the seed file into the metadata stand-in. */
    static void seed() throws Exception
    {
        s_store = Workspace.getMdFactory().createObjectStore();
        InputStream in = ConsoleScreensExample.class.getClassLoader().getResourceAsStream("console-screens-seed.xml");
        // The "\A" delimiter makes the whole stream a single token, so next returns the entire
        // file; an empty resource has no token, and next throws NoSuchElementException.
        String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        Workspace.getMdFactory().getOMIUtil().populateStoreFromString(s_store, xml, 1, true);
        // The cast requires the factory's store to be an MdObjectStoreImpl; each loaded object is
        // then saved with updateMetadataAll, so the screens start from saved metadata.
        for (CMetadata o : ((MdObjectStoreImpl) s_store).getObjects())
            o.updateMetadataAll();
    }

    /**
     * Dispatches on the exact screen name; each branch builds and shows its screen, then prints
     * the affected objects whether or not the dialog was confirmed, except httpport and the
     * edit-based branches, which save only on Finish or OK.
     */
    static void run(String screen) throws Exception
    {
        // A single service instance per run, used by the repository wizards to create repositories
        // and by initproject directly.
        LocalMetadataRepositoryService service = new LocalMetadataRepositoryService();
        if (screen.equals("authdomains"))
        {
            AuthenticationDomainsEditorTab tab = new AuthenticationDomainsEditorTab(s_store, REPOS);
            // The return value of showPanel is ignored here, so the authentication domains are
            // printed whether the tab was closed with OK or not.
            showPanel("Authentication Domains", tab);
            printAll("AuthenticationDomain");
        }
        else if (screen.equals("newrepos"))
        {
            // s_omr fills both connection arguments of the wizard; afterwards the created
            // repository and the service's full repository list are printed.
            NewReposWizard wizard = new NewReposWizard(s_frame, s_omr, s_omr, "localhost", service);
            wizard.show();
            System.out.println(wizard.getRepository());
            System.out.println(service.getRepositories());
        }
        else if (screen.equals("newproject"))
        {
            NewProjectReposWizard wizard = new NewProjectReposWizard(s_frame, s_omr, s_omr, "localhost", service);
            wizard.show();
            System.out.println(wizard.getRepository());
        }
        else if (screen.equals("register"))
        {
            // Writes a description file with an id and a name into the "Archive" directory before
            // the wizard opens, so the register wizard has an existing repository to offer.
            File dir = LocalMetadataRepositoryService.directory("Archive");
            dir.mkdirs();
            Properties p = new Properties();
            p.setProperty("id", "A0000001.A5000100");
            p.setProperty("name", "Archive");
            OutputStream out = new FileOutputStream(new File(dir, LocalMetadataRepositoryService.DESCRIPTION_FILE));
            p.store(out, "repository of an earlier server");
            out.close();
            System.out.println("A repository to register is in " + dir);
            RegisterReposWizard wizard = new RegisterReposWizard(s_frame, s_omr, s_omr, "localhost", service);
            wizard.show();
            System.out.println(wizard.getRepository());
        }
        else if (screen.equals("initproject"))
        {
            ProjectRepository project = new ProjectRepository();
            project.setName("Project: sasdemo");
            // The millisecond suffix gives each run a fresh path, so a second run does not collide
            // with a project repository from an earlier run.
            project.setPath("Projects/sasdemo" + System.currentTimeMillis());
            project.setProjectOwner("sasdemo");
            project.setCreateRepositoryPath(true);
            // A null error message counts as success; any other result prints "failed", and the
            // loop below still runs.
            System.out.println(service.createRepository(project).getErrorMessage() == null ? "created " + project : "failed");
            // Only a registered repository whose FQID equals the project's id is initialized and
            // printed; if none matches, nothing is printed for it.
            for (Repository r : Repository.getRepositories(s_omr))
                if (r.getFQID().equals(project.getId()))
                {
                    System.out.println("initialized: " + NewProjectReposWizard.initializeProjectRepository(Workspace.getMdFactory(), r));
                    printAll(r.getFQID(), "AccessControlTemplate");
                    printAll(r.getFQID(), "TextStore");
                }
            // Prints each authorization entry of the local OMR as an array, showing what the
            // initialization granted.
            for (String[] a : s_omr.getAuthorizations())
                System.out.println(Arrays.toString(a));
        }
        else if (screen.equals("library"))
        {
            // The wizard gets REPOS and a title; afterwards every SASLibrary in REPOS and the
            // authorizations are listed.
            LibraryWizard wizard = new LibraryWizard(s_frame, REPOS, "New Library");
            wizard.show();
            printAll("SASLibrary");
            for (String[] a : s_omr.getAuthorizations())
                System.out.println(Arrays.toString(a));
        }
        else if (screen.equals("appserver"))
        {
            // Fails if the seed has no ServerContext named SASApp, because find throws on no
            // match; the context and each component using it are printed after the wizard.
            ServerContext context = (ServerContext) find("ServerContext", "SASApp");
            SASAppServerComponentWizard wizard = new SASAppServerComponentWizard(s_frame, REPOS, context);
            wizard.show();
            print(context);
            for (Object o : context.getUsingComponents())
                print((CMetadata) o);
        }
        else if (screen.equals("saphana"))
        {
            SASClientConnection conn = (SASClientConnection) find("SASClientConnection", "SAP HANA Connection");
            List<Property> prototypes = new ArrayList<Property>();
            // These template properties are created in s_store like any other object and passed to
            // the panel as the property prototypes it offers.
            prototypes.add(template("Connection.DBMS.Property.DSN.Name.xmlKey.txt", "DSN", "12", "", null));
            prototypes.add(template("Connection.DBMS.Property.NOPROMPT.Name.xmlKey.txt", "NOPROMPT", "12", "", null));
            edit(conn, new SAPHANAConnectionPanel(conn, REPOS, prototypes));
        }
        else if (screen.equals("grid"))
        {
            // Uses a new LocalServer rather than a seeded object; the chosen option sets, workload
            // and module are printed regardless of how the dialog closed.
            GridServerPropertyPanel panel = new GridServerPropertyPanel(new LocalServer());
            showPanel("Grid Server Options", panel);
            for (GAOTemplate t : panel.getTotalGaoTemplate())
                System.out.println("option set " + t.getName() + " grid=" + t.getGridOptions() + " resources="
                    + t.getRequiredResources());
            System.out.println("workload=" + panel.getWorkloadOption() + " module=" + panel.getModuleOption());
        }
        else if (screen.equals("hadoop"))
        {
            SASClientConnection conn = (SASClientConnection) find("SASClientConnection", "Hadoop Connection");
            edit(conn, new HadoopServerConnectionPanel(conn));
        }
        else if (screen.equals("encryption"))
        {
            ServerComponent server = (ServerComponent) find("ServerComponent", "Hadoop Server");
            edit(server, new EncryptionPanel(server, REPOS));
        }
        else if (screen.equals("installloc"))
        {
            SASClientConnection conn = (SASClientConnection) find("SASClientConnection", "Hadoop Connection");
            List<Property> prototypes = new ArrayList<Property>();
            prototypes.add(template("Connection.Hadoop.Property.InstallLocation.Name.xmlKey.txt", "INSTALL", "12", "/opt/hadoop", null));
            // Passes one prototype whose default install location is "/opt/hadoop".
            edit(conn, new InstallLocPanel(conn, REPOS, prototypes, 1));
        }
        else if (screen.equals("http") || screen.equals("httpport"))
        {
            ServerComponent server = (ServerComponent) find("ServerComponent", "HTTP Server");
            List<Property> props = new ArrayList<Property>();
            // The SubType property gets an owning PropertyType whose stored configuration is a
            // TextStore with the values Standard, DatafluxDMS and POServer.
            Property subType = template("Sub type", "SubType", "12", "", null);
            PropertyType type = (PropertyType) Workspace.getMdFactory().createComplexMetadataObject(s_store, null, "SubTypes", "PropertyType", MdRepository.FOUNDATION_ID);
            TextStore values = (TextStore) Workspace.getMdFactory().createComplexMetadataObject(s_store, null, "SubTypes", "TextStore", MdRepository.FOUNDATION_ID);
            values.setStoredText("<Value>Standard</Value><Value>DatafluxDMS</Value><Value>POServer</Value>");
            type.setStoredConfiguration(values);
            subType.setOwningType(type);
            props.add(subType);
            props.add(template("SOAP capable", "SoapCapable", "-7", "false", null));
            props.add(template("Port", "Port", "4", "80", null));
            // "http" edits the seeded HTTP Server with all three properties; "httpport" builds a
            // new server and shows only the port page in a wizard.
            if (screen.equals("http"))
                edit(server, new HTTPServerCustomizer(server, props, 1));
            else
            {
                ServerComponent newServer = (ServerComponent) Workspace.getMdFactory().createComplexMetadataObject(s_store, null,
                    "New HTTP Server", "ServerComponent", MdRepository.FOUNDATION_ID);
                // The new server carries its own SubType property preset to DatafluxDMS, separate
                // from the template in props.
                newServer.getProperties().add(template("Sub type", "SubType", "12", "DatafluxDMS", null));
                // subList(2, 3) of [SubType, SoapCapable, Port] is [Port], so only the port
                // property reaches the customizer; it is a view backed by props.
                HTTPServerPortCustomizer panel = new HTTPServerPortCustomizer(newServer, props.subList(2, 3), 0);
                // The new server is saved only when the wizard ends with Finish and is printed
                // either way.
                if (showInWizard("New HTTP Server", panel, newServer))
                    newServer.updateMetadataAll();
                print(newServer);
            }
        }
        else if (screen.equals("iomoptions"))
        {
            ServerComponent server = (ServerComponent) find("ServerComponent", "Workspace Server");
            List<Property> props = new ArrayList<Property>();
            // A null role leaves the role unset in template, while "" here sets an empty role; the
            // two log properties share the role "Logging".
            props.add(template("Maximum clients", "MaxClients", "4", "10", ""));
            props.add(template("Log directory", "LogDir", "12", "/var/log/sas", "Logging"));
            props.add(template("Log level", "LogLevel", "12", "INFO", "Logging"));
            // The anonymous subclass supplies the button text, mnemonic and dialog title that
            // AbstractServerCustomizer asks its subclasses for.
            AbstractServerCustomizer panel = new AbstractServerCustomizer(server, props, 1)
            {
                private static final long serialVersionUID = 1L;

                protected String getButtonText()
                {
                    return "Advanced Options...";
                }

                protected void setButtonMnemonic(javax.swing.JButton btn)
                {
                    btn.setMnemonic('A');
                }

                protected String getDialogTitle()
                {
                    return "Workspace Server Options";
                }
            };
            edit(server, panel);
        }
        else if (screen.equals("listproperty"))
        {
            final ServerComponent server = (ServerComponent) find("ServerComponent", "Workspace Server");
            final Property allowed = template("Allowed hosts", "AllowedHosts", "12", "", null);
            IOMCustomizer panel = new IOMCustomizer(server, Arrays.asList(allowed), 1)
            {
                private static final long serialVersionUID = 1L;

                // Replaces the default setup with a single ListProperty for the first, and only,
                // element of m_propList, using the inherited m_root and m_viewType.
                protected void initialize()
                {
                    m_iomProps = new IOMPropertyList();
                    ListProperty list = new ListProperty(m_root, (Property) m_propList.get(0), m_viewType);
                    // One TextDialog serves both the New and Edit buttons, so both read from the
                    // same text field.
                    TextDialog dialog = new TextDialog();
                    list.setButtonDialog(ListProperty.NEW_BUTTON, dialog);
                    list.setButtonDialog(ListProperty.EDIT_BUTTON, dialog);
                    m_iomProps.add(list);
                }
            };
            edit(server, panel);
        }
        else if (screen.equals("dataprovider"))
        {
            SASLibrary library = (SASLibrary) find("SASLibrary", "LASR Library");
            edit(library, new DataProviderLibraryPanel(library, REPOS));
        }
        else if (screen.equals("signer"))
        {
            SASClientConnection conn = (SASClientConnection) find("SASClientConnection", "LASR Connection");
            List<Property> prototypes = new ArrayList<Property>();
            prototypes.add(template("Signer", "SIGNER", "12", "", null));
            edit(conn, new SignerPanel(conn, REPOS, prototypes));
        }
        else if (screen.equals("proxy"))
        {
            TCPIPConnection conn = (TCPIPConnection) find("TCPIPConnection", "Proxy");
            edit(conn, new ProxyCustomizer(conn, Arrays.asList(template("Proxy URI", "ProxyURI", "12", "", null)), 1));
        }
        else if (screen.equals("proxylist") || screen.equals("machinelist"))
        {
            ServerComponent proxyList = (ServerComponent) find("ServerComponent", "Proxy List");
            // The association and its property group are named by screen: "Proxy URIs" and
            // "Proxies" for proxylist, "Machines" for both in machinelist; both associate
            // TCPIPConnection objects.
            AssociationProperty assoc = (AssociationProperty) Workspace.getMdFactory().createComplexMetadataObject(s_store, null,
                screen.equals("proxylist") ? "Proxy URIs" : "Machines", "AssociationProperty", MdRepository.FOUNDATION_ID);
            PropertySet group = (PropertySet) Workspace.getMdFactory().createComplexMetadataObject(s_store, null,
                screen.equals("proxylist") ? "Proxies" : "Machines", "PropertySet", MdRepository.FOUNDATION_ID);
            assoc.setAssociatedPropertyGroup(group);
            assoc.setMetadataType("TCPIPConnection");
            if (screen.equals("proxylist"))
            {
                assoc.setAssociationName("SourceConnections");
                // Only proxylist gets a prototype, also of type TCPIPConnection, attached to the
                // association; machinelist uses ImplementedObjects with no prototype.
                Prototype proto = (Prototype) Workspace.getMdFactory().createComplexMetadataObject(s_store, null, "Proxy",
                    "Prototype", MdRepository.FOUNDATION_ID);
                proto.setMetadataType("TCPIPConnection");
                assoc.getAssociatedPrototypes().add(proto);
                edit(proxyList, new ProxyListCustomizer(proxyList, Arrays.asList(assoc), 1));
            }
            else
            {
                assoc.setAssociationName("ImplementedObjects");
                edit(proxyList, new ProxyListMachineListCustomizer(proxyList, Arrays.asList(assoc), 1));
            }
        }
        else if (screen.equals("hosttype"))
        {
            ServerComponent server = (ServerComponent) find("ServerComponent", "Java Batch Server");
            edit(server, new HostTypePanel(server));
        }
    }

    /** Makes a template property, as the server templates hold them. */
    static Property template(String name, String propertyName, String sqlType, String value, String role) throws Exception
    {
        // Each call creates a new Property in s_store under the foundation repository; the
        // property name, SQL type and default value are always set.
        Property p = (Property) Workspace.getMdFactory().createComplexMetadataObject(s_store, null, name, "Property",
            MdRepository.FOUNDATION_ID);
        p.setPropertyName(propertyName);
        p.setSQLType(sqlType);
        p.setDefaultValue(value);
        // A null role leaves the property's role untouched; any other value, including "", is set.
        if (role != null)
            p.setPropertyRole(role);
        return p;
    }

    static CMetadata find(String type, String name) throws Exception
    {
        // Searches REPOS for objects of the given type whose Name equals name, for example
        // *[@Name='HTTP Server'] for find("ServerComponent", "HTTP Server").
        List found = Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(s_store, REPOS, type, 0,
            "<XMLSELECT search=\"*[@Name='" + name + "']\"/>");
        // Returns the first match only, so duplicate names resolve to whichever object comes
        // first; an empty result makes get(0) throw IndexOutOfBoundsException.
        return (CMetadata) found.get(0);
    }

    /** Shows a panel in a property dialog; true when it was closed with OK. */
    static boolean showPanel(String title, JComponent panel)
    {
        WAPropertyDialog dialog = new WAPropertyDialog(s_frame, title, true);
        dialog.setMainPanel(panel);
        dialog.pack();
        dialog.setVisible(true);
        // Any way of closing other than OK yields false.
        return dialog.getReturnValue() == WAStandardDialog.OK;
    }

    /** Shows a panel as the one page of a wizard about a new component; true on Finish. */
    static boolean showInWizard(String title, JComponent panel, CMetadata component)
    {
        WAWizardDialog wizard = new WAWizardDialog(s_frame, true, s_store);
        wizard.setTitle(title);
        // The component is registered under the wizard-data key "DeployedComponent" before the
        // single page is added, so the page can read it.
        wizard.addWizardData("DeployedComponent", component);
        wizard.addTab(title, "Page", panel, null, null, true);
        wizard.setVisible(true);
        // Only Finish counts; cancelling or closing the wizard returns false.
        return wizard.getReturnValue() == WAWizardDialog.FINISH;
    }

    /** Edits an object in a property dialog; OK saves it. Prints it either way. */
    static void edit(CMetadata object, JComponent panel) throws Exception
    {
        // The dialog title is the object's name; without OK, updateMetadataAll is skipped, so the
        // panel's changes are not saved, but print still shows the object.
        if (showPanel(object.getName(), panel))
            object.updateMetadataAll();
        print(object);
    }

    static void printAll(String type) throws Exception
    {
        printAll(REPOS, type);
    }

    static void printAll(String repos, String type) throws Exception
    {
        // An empty filter string lists every object of the type in the given repository.
        for (Object o : Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(s_store, repos, type, 0, ""))
            print((CMetadata) o);
    }

    /** Prints an object and the objects of its associations. */
    static void print(CMetadata object) throws Exception
    {
        System.out.println(object);
        // Every public method with no parameters that returns an AssociationList, or a subtype of
        // it, is called; its result is cast to List and each element is printed.
        for (Method m : object.getClass().getMethods())
        {
            if (m.getParameterTypes().length == 0 && AssociationList.class.isAssignableFrom(m.getReturnType()))
                for (Object related : (List) m.invoke(object))
                    System.out.println("    " + m.getName().substring(3) + ": " + related);
        }
    }

    /** Asks for one item of a list property. */
    static class TextDialog extends ListPropertyDialogImpl
    {
        /**
         * A single text field reused by every dialog this instance creates, so text typed for one
         * item remains until Reset clears it.
         */
        private final JTextField m_text = new JTextField(30);

        public WAStandardDialog getDialog(Dialog owner, int button)
        {
            // Each call builds a new dialog, stores it in the inherited m_dialog and moves the
            // shared text field into the new dialog's content pane.
            m_dialog = new WAStandardDialog(owner, "Item", true)
            {
                private static final long serialVersionUID = 1L;

                public void initialize()
                {
                    getContentPane().add(m_text, BorderLayout.CENTER);
                }
            };
            return m_dialog;
        }

        public Object getValue()
        {
            // Trims the typed text, so "  host1 " becomes "host1".
            return m_text.getText().trim();
        }

        public void Reset()
        {
            // Clears the shared field so the next item starts from empty text.
            m_text.setText("");
        }

        public void setInitialValue(Object value)
        {
        }
    }
}

/*
 * Each test seeds a Prototype for the wizard to offer, steps through the pages with next, fills
 * the page views it finds in the main panel, finishes, and checks the saved objects. Two tests run
 * the library wizard, one for the BASE engine and one for SASIOLA. The SASIOLA test also seeds the
 * administrators group when it is missing and checks the authorization that m_omr recorded. The
 * third test runs the application-server component wizard on the SASApp context and checks the
 * logical server, its server and that server's connection.
 */
package com.ralnoro.workspace.mgmt.visuals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.metadata.remote.Directory;
import com.ralnoro.metadata.remote.LogicalServer;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.ServerComponent;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.metadata.remote.TCPIPConnection;
import com.ralnoro.metadata.remote.Tree;
import com.ralnoro.workspace.Workspace;

import javax.swing.JList;

import org.junit.Test;

/**
 * The library wizard defines a Base library in a folder; the application-server component
 * wizard adds a logical server with its server and connection to a context.
 */
public class ServerAndLibraryWizardsTest extends ScreenTestSupport
{
    @Test
    public void libraryWizardDefinesBaseLibrary() throws Exception
    {
        String folder = unique("Folder");
        // Seeds a SASLibrary prototype whose Engine is BASE, matching the engine the wizard is
        // opened with, and a Tree for the folder page to list.
        seed("<Prototype Name=\"Base library\" MetadataType=\"SASLibrary\"><PrototypeProperties>"
            + "<Property PropertyName=\"Engine\" DefaultValue=\"BASE\"/></PrototypeProperties></Prototype>"
            + "<Tree Name=\"" + folder + "\"/>");
        LibraryWizard wizard = new LibraryWizard(Workspace.getWorkspace(), REPOS, "New Library", "BASE");
        String name = unique("Library");
        wizard.getCurrentTab();
        component(wizard.getMainPanel(), GeneralPropertyView.class).m_txtName.setText(name);
        wizard.next();
        AssignLibraryView assign = component(wizard.getMainPanel(), AssignLibraryView.class);
        // Folders are listed as paths with a leading slash, so the value selected must be "/" plus
        // the Tree name.
        assign.m_lstFolders.setSelectedValue("/" + folder, false);
        wizard.next();
        LibraryPropertyView library = component(wizard.getMainPanel(), LibraryPropertyView.class);
        library.m_txtLibref.setText("mylib");
        library.m_txtPath.setText("/data/mylib");
        wizard.next();
        wizard.finish();

        SASLibrary saved = (SASLibrary) find("SASLibrary", name).get(0);
        // The libref typed as mylib is saved upper-cased as MYLIB, and the path becomes a
        // Directory among the library's using packages.
        assertEquals("MYLIB", saved.getLibref());
        assertEquals("BASE", saved.getEngine());
        assertEquals("/data/mylib", ((Directory) saved.getUsingPackages().get(0)).getDirectoryName());
        assertEquals(folder, ((Tree) saved.getTrees().get(0)).getName());
    }

    @Test
    public void lasrLibraryGetsItsAdministrators() throws Exception
    {
        String folder = unique("Folder");
        String group = "Visual Analytics Data Administrators";
        seed("<Prototype Name=\"LASR library\" MetadataType=\"SASLibrary\"><PrototypeProperties>"
            + "<Property PropertyName=\"Engine\" DefaultValue=\"SASIOLA\"/></PrototypeProperties><Properties>"
            + "<Property Name=\"Server tag\" PropertyName=\"TAG\" SQLType=\"12\" DefaultValue=\"hps\"/></Properties></Prototype>"
            + "<Tree Name=\"" + folder + "\"/>" + (find("IdentityGroup", group).isEmpty()
            ? "<IdentityGroup Name=\"" + group + "\" PublicType=\"UserGroup\"/>" : ""));
        LibraryWizard wizard = new LibraryWizard(Workspace.getWorkspace(), REPOS, "New Library", "SASIOLA");
        String name = unique("Lasr");
        wizard.getCurrentTab();
        component(wizard.getMainPanel(), GeneralPropertyView.class).m_txtName.setText(name);
        wizard.next();
        component(wizard.getMainPanel(), AssignLibraryView.class).m_lstFolders.setSelectedValue("/" + folder, false);
        wizard.next();
        component(wizard.getMainPanel(), LibraryPropertyView.class).m_txtLibref.setText("lasr");
        wizard.next();
        wizard.next();
        // Two next calls after the properties page must land on the Authorization page for a
        // SASIOLA library.
        assertEquals("Authorization", wizard.getCurrentTab().getKey());
        wizard.finish();

        SASLibrary saved = (SASLibrary) find("SASLibrary", name).get(0);
        // The prototype's TAG property, with its default hps, is expected as the saved library's
        // first property.
        assertEquals("hps", ((com.ralnoro.metadata.remote.Property) saved.getProperties().get(0)).getDefaultValue());
        boolean granted = false;
        for (String[] entry : m_omr.getAuthorizations())
            granted |= entry[0].equals("OMSOBJ:SASLibrary/" + saved.getFQID()) && entry[2].equals(group)
                && entry[4].equals("Administer");
        assertTrue(granted);
    }

    @Test
    public void componentWizardAddsLogicalServer() throws Exception
    {
        String classId = unique("olap");
        seed("<Prototype Name=\"Logical OLAP Server\" MetadataType=\"LogicalServer\"><PrototypeProperties>"
            + "<Property PropertyName=\"ClassIdentifier\" DefaultValue=\"" + classId + "\"/>"
            + "<Property PropertyName=\"Port\" DefaultValue=\"5451\"/></PrototypeProperties></Prototype>");
        // the stand-in's seeded context, as README's screen edits it
        ServerContext context = (ServerContext) find("ServerContext", "SASApp").get(0);
        SASAppServerComponentWizard wizard = new SASAppServerComponentWizard(Workspace.getWorkspace(), REPOS, context);
        wizard.next();
        SASAppServerTypeView type = component(wizard.getMainPanel(), SASAppServerTypeView.class);
        JList kinds = type.m_lstTypes;
        // Selecting by display name picks the seeded prototype; its ClassIdentifier, new on each
        // run, then identifies the new logical server among the context's components.
        kinds.setSelectedValue("Logical OLAP Server", false);
        wizard.next();
        wizard.next();
        wizard.finish();

        LogicalServer logical = null;
        for (Object o : context.getUsingComponents())
            if (((LogicalServer) o).getClassIdentifier().equals(classId))
                logical = (LogicalServer) o;
        // The logical server and its server component must both have ids with no '$'; the server
        // is named SASApp - OLAP Server, and its connection takes port 5451 from the prototype.
        assertTrue(logical.getId().indexOf('$') < 0);
        ServerComponent server = (ServerComponent) logical.getUsingComponents().get(0);
        assertTrue(server.getId().indexOf('$') < 0);
        assertEquals("SASApp - OLAP Server", server.getName());
        assertEquals(5451, ((TCPIPConnection) server.getSourceConnections().get(0)).getPort());
    }
}

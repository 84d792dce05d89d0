/*
 * Drives the repository wizards with next, back and finish calls, while the base class's answerer
 * presses the named button in any message box that opens. Created repositories are checked on disk
 * through the description file the service writes. Project-repository initialisation is called
 * statically, first as the administrator and then after restarting the workspace as an ordinary
 * user. Each test instance has its own local repository service in m_service, which it hands to
 * the wizards it builds.
 */
package com.ralnoro.workspace.mgmt.visuals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralnoro.meta.SASOMI.LocalOmr;
import com.ralnoro.svcs.metadata.mgmt.client.LocalMetadataRepositoryService;
import com.ralnoro.svcs.metadata.mgmt.client.ProjectRepository;
import com.ralnoro.svcs.metadata.mgmt.client.Repository;
import com.ralnoro.workspace.Workspace;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JComboBox;

import org.junit.Test;

/**
 * Repository wizards: a custom repository made through the pages, the project repository's
 * initialisation without a window, and a failed creation reported as a failure.
 */
public class RepositoryWizardsTest extends ScreenTestSupport
{
    private final LocalMetadataRepositoryService m_service = new LocalMetadataRepositoryService();

    @Test
    public void newRepositoryCreatesItsDirectory() throws Exception
    {
        File dir = new File(Files.createTempDirectory("repos").toFile(), "Custom1");
        NewReposWizard wizard = new NewReposWizard(Workspace.getWorkspace(), m_omr, m_omr, "localhost", m_service);
        String name = unique("Custom");
        wizard.nameDescTab.m_txtName.setText(name);
        wizard.next();
        wizard.pathOptionsTab.putPath(dir.getPath());
        // Message boxes opened while leaving the path page get Yes; the answer then changes to OK
        // for boxes opened during finish.
        answerWith("Yes");
        wizard.next();
        answerWith("OK");
        wizard.finish();
        Repository created = wizard.getRepository();
        assertNotNull(created);
        assertEquals(name, created.getName());
        // The description file in the chosen directory shows that the repository was written to
        // disk.
        assertTrue(new File(dir, LocalMetadataRepositoryService.DESCRIPTION_FILE).isFile());
    }

    @Test
    public void pathPageEnteredAgainHasOneAccessBox() throws Exception
    {
        NewReposWizard wizard = new NewReposWizard(Workspace.getWorkspace(), m_omr, m_omr, "localhost", m_service);
        wizard.nameDescTab.m_txtName.setText(unique("Custom"));
        wizard.next();
        // Going back and then forward again re-enters the path page; counting its direct JComboBox
        // children checks that it did not gain a second access box.
        wizard.back();
        wizard.next();
        int boxes = 0;
        for (Component c : wizard.pathOptionsTab.getComponents())
            if (c instanceof JComboBox)
                boxes++;
        assertEquals(1, boxes);
    }

    @Test
    public void registerFindsARepositoryAndRefusesAMissingPath() throws Exception
    {
        File dir = Files.createTempDirectory("archive").toFile();
        // A description file with an id line makes the directory look like an existing repository
        // that can be registered.
        Files.write(new File(dir, LocalMetadataRepositoryService.DESCRIPTION_FILE).toPath(), "id=A0000001.A5000100\n".getBytes());
        RegisterReposWizard wizard = new RegisterReposWizard(Workspace.getWorkspace(), m_omr, m_omr, "localhost", m_service);
        wizard.next();
        wizard.nameDescTab.m_txtName.setText(unique("Archive"));
        wizard.next();
        wizard.pathOptionsTab.putPath(new File(dir, "missing").getPath());
        // A missing path must keep the wizard on BaseEngineTab; only the real directory lets next
        // reach SummaryTab.
        wizard.next();
        assertEquals("BaseEngineTab", wizard.getCurrentTab().getKey());
        wizard.pathOptionsTab.putPath(dir.getPath());
        wizard.next();
        assertEquals("SummaryTab", wizard.getCurrentTab().getKey());
    }

    @Test
    public void projectWithoutOwnerIsRefusedNamingTheOwner() throws Exception
    {
        NewProjectReposWizard wizard = new NewProjectReposWizard(Workspace.getWorkspace(), m_omr, m_omr, "localhost", m_service);
        wizard.identityTab.m_list.clearSelection();
        wizard.next();
        // With no owner selected, next must refuse, and the only message the answerer records must
        // be exactly Owner.
        assertEquals(Arrays.asList("Owner"), m_messages);
    }

    @Test
    public void projectRepositoryIsInitialisedOnlyByAnAdministrator() throws Exception
    {
        ProjectRepository project = new ProjectRepository();
        project.setName(unique("Project"));
        project.setPath(Files.createTempDirectory("project").toString());
        // A null error message means creation succeeded; the loop then picks the workspace
        // repository whose FQID equals the new project's id.
        assertEquals(null, m_service.createRepository(project).getErrorMessage());
        com.ralnoro.workspace.Repository repos = null;
        for (com.ralnoro.workspace.Repository r : com.ralnoro.workspace.Repository.getRepositories(m_omr))
            if (r.getFQID().equals(project.getId()))
                repos = r;
        assertTrue(NewProjectReposWizard.initializeProjectRepository(Workspace.getMdFactory(), repos));
        // Initialisation as sasadm must leave at least one AccessControlTemplate in the project
        // repository.
        assertFalse(Workspace.getMdFactory().getOMIUtil().getMetadataObjectsSubset(m_store, project.getId(),
            "AccessControlTemplate", 0, "").isEmpty());

        // After a restart with the User-level identity sasdemo, the same call must return false.
        Workspace.start(new LocalOmr("sasdemo", "User"));
        assertFalse(NewProjectReposWizard.initializeProjectRepository(Workspace.getMdFactory(), repos));
    }

    @Test
    public void failedProjectCreationIsAnError() throws Exception
    {
        NewProjectReposWizard wizard = new NewProjectReposWizard(Workspace.getWorkspace(), m_omr, m_omr, "localhost", m_service);
        NewProjectReposWizard.ReturnCode rc = wizard.new ReturnCode();
        // Running the creation task directly on an empty ProjectRepository, with no name or path,
        // must set the return code to ERROR.
        wizard.new ReposCreationRunnable(new ProjectRepository(), rc).run();
        assertEquals(NewProjectReposWizard.ReturnCode.ERROR, rc.getReturnCode());
    }
}

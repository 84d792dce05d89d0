/*
 * Brackets an import step by keeping the project's importing state in step with the step's life.
 * beforeStep loads the project named by the projectId job parameter, resolves the logical
 * workspace server for its library, and stores that name in the job execution context. It also
 * marks the project as importing when an ECC project path is set. afterStep clears the flag once
 * the step reaches a final status, records failure exceptions as error messages, and sets
 * HAS_ERRORS. Both run transactionally and save the project.
 */
package com.ralnoro.ta.batch;

import com.ralnoro.svcs.commons.ObjectIdentity;
import com.ralnoro.svcs.content.platform.di.client.Library;
import com.ralnoro.svcs.content.platform.di.client.LibraryService;
import com.ralnoro.svcs.resource.platform.serverdata.client.ServerDataService;
import com.ralnoro.ta.dao.ProjectDAO;
import com.ralnoro.ta.model.Message;
import com.ralnoro.ta.model.Project;
import com.ralnoro.ta.model.Property;
import com.ralnoro.ta.resource.ResourceBundle;
import com.ralnoro.ta.service.util.ServiceUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.listener.StepExecutionListenerSupport;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

public class ImportEccListener extends StepExecutionListenerSupport implements InitializingBean {
    private ProjectDAO projectDAO;

    private LibraryService libraryService;

    private ServerDataService serverDataService;

    private final static Logger logger = Logger.getLogger(ImportEccListener.class);

    @Transactional
    @Override
    public void beforeStep(StepExecution stepExecution) {
        logger.log(Level.INFO, "In beforeStep() of ImportEccListener.");

        String projectId = stepExecution.getJobExecution().getJobParameters().getString("projectId");
        Project project = projectDAO.getById(projectId);

        Library projectLibrary = libraryService.getLibraryById(new ObjectIdentity(
                31L, project.getLibraryId()));

        ExecutionContext executionContext = stepExecution.getJobExecution().getExecutionContext();
        String projectLibraryLogicalWorkspaceServerName = ServiceUtils.getLogicalWorkspaceServerNameForLibrary(
                serverDataService, projectLibrary);
        // This is stored on the job's context rather than the step's, so later steps of the same
        // job can read it.
        executionContext.putString("projectLibraryLogicalWorkspaceServerName",
                projectLibraryLogicalWorkspaceServerName);
        
        String eccProjectPath = project.getProperty(Property.ECC_PROJECT_FILE_PATH);
        // A null or empty path leaves the importing flag as it is, but the project is still saved.
        if (eccProjectPath != null && !eccProjectPath.isEmpty()) {
            project.setImporting(true);
        }

        projectDAO.save(project);
    }

    @Transactional
    @Override
    public ExitStatus afterStep(StepExecution stepExecution) {
        logger.log(Level.INFO, "In afterStep() of ImportEccListener");

        BatchStatus status = stepExecution.getStatus();

        // For any other status, such as STARTED or UNKNOWN, the project is not loaded or changed.
        if (status == BatchStatus.COMPLETED || status == BatchStatus.ABANDONED || status == BatchStatus.FAILED
                || status == BatchStatus.STOPPED) {
            String projectId = stepExecution.getJobExecution().getJobParameters().getString("projectId");
            Project project = projectDAO.getById(projectId);

            project.setImporting(false);

            if (status == BatchStatus.ABANDONED || status == BatchStatus.FAILED || status == BatchStatus.STOPPED) {
                // One ERROR message is added per failure exception, carrying that exception's
                // message text.
                for (Throwable exception : stepExecution.getFailureExceptions()) {
                    project.addMessage(new Message(project, Message.Type.ERROR, ResourceBundle
                            .getString("task.import.name.txt"), exception.getMessage()));
                }

                // Only FAILED sets HAS_ERRORS to true. STOPPED and ABANDONED set it to false even
                // when messages were added above.
                if (status != BatchStatus.FAILED) {
                    project.setBooleanProperty(Property.HAS_ERRORS, false);
                } else {
                    project.setBooleanProperty(Property.HAS_ERRORS, true);
                }
            }

            projectDAO.save(project);
        }

        // The superclass returns null, which leaves the step's exit status unchanged.
        return super.afterStep(stepExecution);
    }

    public void setProjectDAO(ProjectDAO projectDAO) {
        this.projectDAO = projectDAO;
    }

    public void setServerDataService(ServerDataService serverDataService) {
        this.serverDataService = serverDataService;
    }

    public void setLibraryService(LibraryService libraryService) {
        this.libraryService = libraryService;
    }

    /**
     * projectId is not asserted because it is read from the job parameters at run time.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(projectDAO);
        Assert.notNull(serverDataService);
        Assert.notNull(libraryService);
    }
}
